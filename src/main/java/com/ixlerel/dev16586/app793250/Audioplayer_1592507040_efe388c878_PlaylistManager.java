/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onStartCommand sees every intent first, on the
 * main thread, so a cancel can flag the running loader or expander straight away. onHandleIntent
 * then dispatches by action to loadPlaylist, the expander or savePlaylist. Each step goes through
 * setStatus, which keeps the status in a field and commits it to shared preferences, so readStatus
 * can query it from other components. The static current playlist is the shared handoff: the load
 * and expand broadcasts set it, and the expand and save actions read it.
 */
package com.ixlerel.dev16586.app793250;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists on a separate
 * handler thread and reports the results through local broadcasts.
 */
public class Audioplayer_1592507040_efe388c878_PlaylistManager extends IntentService {

    /**
     * Process-wide playlist shared with other components; broadcastLoaded and broadcastExpanded
     * set it before sending, and the expand and save actions take it as their input.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Holds the loader of the latest load or save, and savePlaylist replaces it too;
     * onStartCommand and onDestroy read it on the main thread while the worker thread uses it,
     * hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;
    /**
     * Last status given to setStatus; the error and not-loaded broadcasts send its name, so it
     * must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by a cancel intent and not cleared anywhere in this class, so it stays true for the rest
     * of this service instance; it is checked after a load and before an expand.
     */
    private volatile boolean cancelled;

    public Audioplayer_1592507040_efe388c878_PlaylistManager() {
        super("Audioplayer_1592507040_efe388c878_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1592507040_efe388c878_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this manager, and onCreate runs before any intent reaches
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is running its loader is left alone, so stopping the service does not mark
        // the save as cancelled; a load that is running or finished is flagged cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isLoaded()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isDone()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        final String action = intent.getAction();

        // This runs as soon as the intent arrives, not after queued work, so the loader and
        // expander on the worker thread see the cancel in the middle of a job.
        if (ACTION_CANCEL.equals(action)) {

            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // Every intent, the cancel included, is passed on and queued for onHandleIntent, which
        // ignores a cancel.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
                // The default maximum age is one day.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_KEY_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A missing or empty filename fails at once with ERROR_LOADING and no file access.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist p = loadPlaylist(filename, maxAgeMillis);

                    // The cancel checks come first because loadPlaylist also returns null for a
                    // cancelled read; otherwise a null result means STALE, NOT_FOUND or
                    // ERROR_LOADING, and broadcastNotLoaded carries that status name.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p != null) {

                        broadcastLoaded(p, filename);

                    } else {
                        broadcastNotLoaded(filename);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the playlist last published by a load or expand; with none it
                // fails with ERROR_EXPANDING and no id.
                final Playlist p = currentPlaylist;
                if (p != null) {
                    final String id = p.id;
                    Playlist result = null;

                    // Each resource id must name a string array, because with the default 0
                    // Resources.getStringArray throws NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_KEY_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_KEY_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_KEY_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_KEY_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
                    // A null filename still passes this check, so a requested save then ends in
                    // ERROR_SAVING from savePlaylist, after the EXPANDED broadcast has gone out.
                    final boolean save = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_KEY_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                    } else {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(p.id, p.name);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Copying the source metadata lets the built playlist keep p's
                                // timestamp, path, name and cache key.
                                expander.lastModified = p.lastModified;
                                expander.path = p.path;
                                expander.playlistName = p.name;
                                expander.cacheKey = p.cacheKey;

                                result = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // The cancel is checked before the result, so a cancelled expansion is
                    // reported as cancelled even when a result was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (result != null) {

                        // AudioService is told first, then the broadcast publishes the result as
                        // the current playlist, and only then is it saved, so a failed save does
                        // not undo the expansion.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(result);

                        broadcastExpanded(result);
                        if (save) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist p = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
                // Saves whatever playlist is current; a null playlist or null or empty filename
                // ends in ERROR_SAVING.
                savePlaylist(p, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Reads the file through a new PlaylistLoader and returns a playlist only when the file is
     * fresh enough. Null covers cancel, failure, staleness and a missing file, and the status it
     * leaves tells them apart.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist p = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the read, so a slow read does not add to the measured
                // age.
                final long nowMillis = System.currentTimeMillis();
                loader.load(this, filename);

                // A cancelled read returns null without a new status, and the caller reports the
                // cancel; a failed one returns null with ERROR_LOADING.
                if (loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return p;
                }

                final long ageMillis = nowMillis - loader.lastModified;

                // A maxAgeMillis of 0 or less turns the check off, as createLoadIntent does.
                // Otherwise a timestamp in the future or one older than the limit is STALE: with a
                // limit of 86,400,000, a file written 90,000,000 ms ago is STALE and the method
                // returns null.
                if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Only a fresh file is converted and passed to AudioService.
                    p = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(p);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so it is caught first to report
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Writes p through a loader that wraps it. Only a completed save reaches SAVED and its
     * broadcast; every other path falls through to ERROR_SAVING and an error broadcast with the
     * filename.
     */
    private void savePlaylist(final Playlist p, final String filename) {
        if (p != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Kept in the loader field, where onDestroy sees it but skips cancelling while the
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(p);

            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Both copies are needed: the field feeds this instance's broadcasts, and the stored value
     * lets readStatus answer elsewhere.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(KEY_STATUS, status);
    }

    /**
     * Store a new PlaylistStatus value in SharedPreferences.
     *
     * @param key   The identifier in which to store the new PlaylistStatus value as a String.
     * @param value The new PlaylistStatus value to store in SharedPreferences.
     */
    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows.
                ed.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored; a stored name is mapped back with valueOf.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = cw.getSharedPreferences(SP_NAME, MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(KEY_STATUS)) {
                String s = sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(s);
            }
        }
        return result;
    }

    static boolean isExpanding(final ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus s = readStatus(cw);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus s = readStatus(cw);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds a load request with a maximum age of 0, which turns off the staleness check in
     * loadPlaylist.
     */
    static Intent createLoadIntent(final Context c, final String filename) {
        final Intent i = new Intent(ACTION_LOAD, null, c,
                Audioplayer_1592507040_efe388c878_PlaylistManager.class);
        i.putExtra(EXTRA_KEY_FILENAME, filename);
        i.putExtra(EXTRA_KEY_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Sends an Intent to broadcast that a Playlist has been saved.
     */
    private void broadcastSaved(final String filename) {
        final Intent i = new Intent();
        i.setAction(ACTION_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_KEY_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Sends an Intent to broadcast that a Playlist has been loaded.
     */
    private void broadcastLoaded(final Playlist p, final String filename) {
        final Intent i = new Intent();
        i.setAction(ACTION_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is published before sending, so a receiver that calls getCurrentPlaylist
        // sees it.
        setCurrentPlaylist(p);
        i.putExtra(EXTRA_KEY_FILENAME, filename);
        i.putExtra(EXTRA_KEY_PLAYLIST_ID, p.id);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Sends an Intent to broadcast that a Playlist has been expanded.
     */
    private void broadcastExpanded(final Playlist p) {
        final Intent i = new Intent();
        i.setAction(ACTION_EXPANDED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(p);
        i.putExtra(EXTRA_KEY_PLAYLIST_ID, p.id);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Sends an Intent to broadcast that a Playlist has not been loaded.
     */
    private void broadcastNotLoaded(final String filename) {
        final Intent i = new Intent();
        i.setAction(ACTION_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_KEY_STATUS, status.name());
        i.putExtra(EXTRA_KEY_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Reports any failure or cancel with the current status name; the filename and playlist id are
     * added only when non-null, so receivers must handle either one being absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent i = new Intent();
        i.setAction(ACTION_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_KEY_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_KEY_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_KEY_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    public final static String ACTION_PREFIX = "com.ixlerel.dev16586.app793250.Audioplayer_1592507040_efe388c878.PlaylistManager.";
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    public final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private final static String ACTION_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private final static String ACTION_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private final static String ACTION_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private final static String ACTION_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public final static String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private final static String EXTRA_PREFIX = "com.ixlerel.dev16586.app793250.PlaylistManager.";

    public final static String EXTRA_KEY_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public final static String EXTRA_KEY_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public final static String EXTRA_KEY_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private final static String EXTRA_KEY_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    private final static String EXTRA_KEY_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private final static String EXTRA_KEY_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private final static String EXTRA_KEY_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_KEY_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_KEY_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * The action prefix without its trailing dot names the preferences file shared by storeStatus
     * and readStatus.
     */
    private final static String SP_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.lastIndexOf('.'));
    private final static String KEY_STATUS = "STATUS";
}
