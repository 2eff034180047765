/*
 * Holds one MediaPlayer per track. playCurrent releases the old player, builds a new one, and
 * prepares it asynchronously. onPrepared seeks to startPosition and starts playback, and
 * onCompletion moves the playlist on or stops. A PLAY that names a playlist the service does not
 * hold records the id and index, and sends the PendingIntent the PLAY carries. The manager then
 * calls the static onPlaylistLoaded, which finds the service through instance and posts the
 * hand-over to the main thread. Every state change goes through setState, which copies the state
 * into playlist.playerState and broadcasts it together with playerType.
 */
package com.ixlerel.dev16586.app793250;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of the playlist handed to it with MediaPlayer, one at a time, moving on at the
 * end of a track by the playlist's modes, and tells the players what it does through local
 * broadcasts. Started with the five actions and bound by the players, which call it directly.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Broadcast by name; the players read it back with valueOf.
     */
    public enum State {
        /**
         * Players read these names back with valueOf, so renaming a constant breaks them.
         */
        Playing, Paused, Stopped, Preparing
    }

    /**
     * The running service, to which a manager hands the playlist that the service waits for.
     */
    private static volatile AudioService instance;

    /**
     * Where the next prepared track starts, in ms.
     */
    public int startPosition;
    /**
     * Set by a pause: a PLAY of the paused track then resumes it rather than starting it again.
     */
    private boolean resumeRequested;

    private final ServiceBinder<AudioService> binder = new ServiceBinder<>(this);
    /**
     * Tied to the main looper, so a playlist loaded on a worker thread is swapped in on the same
     * thread that handles start commands.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcastManager;
    private MediaPlayer mediaPlayer;
    private Playlist playlist;
    private AudioItem currentItem;
    private State state = State.Stopped;
    private String nowPlayingText = "";
    /**
     * Updated by any bind or start that carries the extra, and kept otherwise; it goes out with
     * every STATE_CHANGED broadcast.
     */
    private int playerType;
    /**
     * The playlist that a PLAY named and a manager is loading, and the track to play from it.
     */
    private String waitingPlaylistId;
    /**
     * -1 means no track was named, so play falls back to the current or first track.
     */
    private int waitingTrackIndex = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Set here and cleared in onDestroy, so managers reach only a live service.
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra("com.ixlerel.dev16586.app793250.extra.PLAYER_TYPE", playerType);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            playerType = intent.getIntExtra("com.ixlerel.dev16586.app793250.extra.PLAYER_TYPE", playerType);
            // A PLAY without a playlist id plays from the playlist already held; if no playlist is
            // held, play returns without doing anything.
            if (getPlayAction().equals(action)) {
                final int index = intent.getIntExtra("com.ixlerel.dev16586.app793250.extra.TRACK_INDEX", -1);
                final String playlistId = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.PLAYLIST_ID");
                if ((playlistId != null) && ((playlist == null) || !playlistId.equals(playlist.id))) {
                    waitForPlaylist(playlistId, index, intent);
                } else {
                    play(index);
                }
            } else if (getPauseAction().equals(action)) {
                pause();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getNextAction().equals(action)) {
                // The Playlist decides from the trigger whether there is a next track; if there is
                // none, nothing happens.
                if ((playlist != null) && playlist.moveToNext(Playlist.Trigger.MANUAL)) {
                    playCurrent();
                }
            } else if (getPreviousAction().equals(action)) {
                if ((playlist != null) && playlist.moveToPrevious()) {
                    playCurrent();
                }
            }
        }
        // After the system kills the service it is not recreated on its own, which is why a null
        // intent is tolerated above but not relied on.
        return START_NOT_STICKY;
    }

    /**
     * Asks the manager for the playlist through the PendingIntent the PLAY carries; the
     * manager's onPlaylistLoaded hands it over.
     */
    private void waitForPlaylist(String playlistId, int index, Intent intent) {
        // The id is recorded before the load is requested, so the reply can be matched against it.
        waitingPlaylistId = playlistId;
        waitingTrackIndex = index;
        final String title = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.TITLE");
        if (title != null) {
            setNowPlayingText(title);
        }
        final PendingIntent loadIntent = intent.getParcelableExtra("com.ixlerel.dev16586.app793250.extra.PLAYLIST_LOAD_INTENT");
        try {
            loadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // Clearing the id makes onPlaylistLoaded ignore a playlist that arrives late.
            waitingPlaylistId = null;
            error(getString(R.string.error_no_playlist));
        }
    }

    /**
     * Called by a playlist manager, on its worker thread, with a playlist it loaded.
     */
    static void onPlaylistLoaded(final Playlist playlist) {
        // instance is read once, because onDestroy on the main thread can clear it at any time.
        final AudioService service = instance;
        if ((service != null) && (playlist != null)) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    // A stop, a later play, or a PLAY for another id changes or clears
                    // waitingPlaylistId; e.g. PLAY "a" then PLAY "b" leaves "b" waiting, so a load
                    // of "a" is dropped.
                    if ((service.waitingPlaylistId != null) && service.waitingPlaylistId.equals(playlist.id)) {
                        service.playlist = playlist;
                        service.play(service.waitingTrackIndex);
                    }
                }
            });
        }
    }

    /**
     * An expanded playlist follows the same rule: it plays only if its id is still awaited.
     */
    static void onPlaylistExpanded(Playlist playlist) {
        onPlaylistLoaded(playlist);
    }

    /**
     * Plays the track at index (or the current one, or the first, for an index outside the
     * list); resumes it when it is the paused track.
     */
    private void play(int index) {
        // Cleared so that a pending load cannot restart playback after this explicit play.
        waitingPlaylistId = null;
        if (playlist == null) {
            return;
        }
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        } else if (playlist.getCurrentItem() == null) {
            playlist.moveToNext(Playlist.Trigger.MANUAL);
        }
        // Resuming needs all three conditions; setResumeRequested lets a bound player set the flag
        // directly.
        if ((state == State.Paused) && resumeRequested && AudioItem.isSame(currentItem, playlist.getCurrentItem())) {
            resumeRequested = false;
            mediaPlayer.start();
            setState(State.Playing);
        } else {
            playCurrent();
        }
    }

    private void playCurrent() {
        // The previous track's player is released before the next one is built, so only one
        // MediaPlayer ever exists at a time.
        release();
        currentItem = playlist.getCurrentItem();
        if (currentItem == null) {
            setState(State.Stopped);
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            if (currentItem.isAsset()) {
                final AssetFileDescriptor afd = getAssets().openFd(currentItem.getAssetPath(playlist.assetFolder));
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // MediaPlayer allows the descriptor to be closed once setDataSource has
                    // returned.
                    afd.close();
                }
            } else {
                mediaPlayer.setDataSource(currentItem.uri);
            }
            setNowPlayingText(currentItem.title);
            // The title and TRACK_CHANGED go out before Preparing; prepareAsync returns at once,
            // and playback begins in onPrepared.
            send(new Intent("com.ixlerel.dev16586.app793250.broadcast.TRACK_CHANGED"));
            setState(State.Preparing);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // currentItem stays set after this error, so the players can still show which track
            // failed.
            error(getString(R.string.unable_to_play, currentItem.title));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (startPosition > 0) {
            mp.seekTo(startPosition);
            // startPosition is used once and then reset, so the next track starts from 0.
            startPosition = 0;
        }
        mp.start();
        setState(State.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist.moveToNext(Playlist.Trigger.COMPLETION)) {
            playCurrent();
        } else {
            // stop also stops the service once the last track ends with nowhere left to go.
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        error(getString(R.string.unable_to_play, currentItem.title));
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    private void pause() {
        // A pause while Preparing is ignored, so the track still starts once it is prepared.
        if (state == State.Playing) {
            mediaPlayer.pause();
            resumeRequested = true;
            setState(State.Paused);
        }
    }

    private void stop() {
        waitingPlaylistId = null;
        release();
        setState(State.Stopped);
        // stopSelf destroys the service only once no client is bound to it.
        stopSelf();
    }

    /**
     * Stopped is told before the message, so that the player keeps the message on show.
     */
    private void error(String message) {
        release();
        setState(State.Stopped);
        send(new Intent("com.ixlerel.dev16586.app793250.broadcast.ERROR")
                .putExtra("com.ixlerel.dev16586.app793250.extra.ERROR_MESSAGE", message));
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(State state) {
        this.state = state;
        if (playlist != null) {
            // The playlist keeps a copy of the state, so it reflects the service's state even when
            // a player reads it from the playlist.
            playlist.playerState = state;
        }
        send(new Intent("com.ixlerel.dev16586.app793250.broadcast.STATE_CHANGED")
                .putExtra("com.ixlerel.dev16586.app793250.extra.STATE", state.name())
                .putExtra("com.ixlerel.dev16586.app793250.extra.PLAYER_TYPE", playerType));
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        send(new Intent("com.ixlerel.dev16586.app793250.broadcast.NOW_PLAYING_TEXT_CHANGED")
                .putExtra("com.ixlerel.dev16586.app793250.extra.NOW_PLAYING_TEXT", text));
    }

    private void send(Intent intent) {
        // Every broadcast carries CATEGORY_DEFAULT, so a receiver's IntentFilter has to list that
        // category for LocalBroadcastManager to deliver to it.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setResumeRequested(boolean resumeRequested) {
        this.resumeRequested = resumeRequested;
    }

    public State getState() {
        return state;
    }

    public boolean isStopped() {
        return state == State.Stopped;
    }

    public boolean isPaused() {
        return state == State.Paused;
    }

    public boolean isPlaying() {
        return state == State.Playing;
    }

    /**
     * Playing from the network rather than from the app's assets.
     */
    public boolean isStreaming() {
        // hasTrack is true as soon as a player is built, even while it is still preparing.
        return hasTrack() && !currentItem.isAsset();
    }

    public boolean hasTrack() {
        return mediaPlayer != null;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Preparing is left out because MediaPlayer reports no valid position or duration until it is
     * prepared.
     */
    private boolean isPrepared() {
        return (state == State.Playing) || (state == State.Paused);
    }

    /**
     * -1 while no track is prepared.
     */
    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : -1;
    }

    public void seekTo(int position) {
        if (isPrepared()) {
            mediaPlayer.seekTo(position);
            // POSITION_CHANGED is sent only when a seek was actually made.
            send(new Intent("com.ixlerel.dev16586.app793250.broadcast.POSITION_CHANGED")
                    .putExtra("com.ixlerel.dev16586.app793250.extra.SEEK_POSITION", position));
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        // Without a playlist this reports OFF, and setRepeatMode does nothing.
        return (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.PlaylistMode getPlaylistMode() {
        return (playlist != null) ? playlist.playlistMode : Playlist.PlaylistMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        // These strings are compared against the intent's action in onStartCommand, so the senders
        // have to use exactly these values.
        return "com.ixlerel.dev16586.app793250.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.ixlerel.dev16586.app793250.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.ixlerel.dev16586.app793250.audio.action.STOP";
    }

    public String getNextAction() {
        return "com.ixlerel.dev16586.app793250.audio.action.NEXT";
    }

    public String getPreviousAction() {
        return "com.ixlerel.dev16586.app793250.audio.action.PREVIOUS";
    }
}
