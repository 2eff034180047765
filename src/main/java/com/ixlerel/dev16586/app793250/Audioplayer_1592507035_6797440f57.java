/*
 * Runs one audio player screen: it shows a playlist in a RecyclerView, plays it through a bound
 * AudioService, and keeps the play and pause buttons, seek bar, times, title and shuffle and
 * repeat indicators in step with the service's local broadcasts. A plain playlist is built at
 * creation from this player's resource arrays. An expandable one is loaded, expanded and saved by
 * a playlist manager service, which answers with broadcasts that PlaylistManagerReceiver turns
 * into a new currentPlaylist. onStart binds the service and registers the receivers, and onStop
 * undoes both, so playback events reach the screen only while it is started. A row's context menu
 * offers track info (fetched in the background and shown in managed dialogs), sharing, and setting
 * the track as a ringtone, notification or alarm sound after a chain of permission steps; shuffle
 * and repeat choices persist in shared preferences, and the list's scroll row in the activity's
 * own preferences.
 */
package com.ixlerel.dev16586.app793250;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for the control buttons and as both listeners PlaylistAdapter
 * takes, so row taps arrive in onItemClick and context menus in onCreateItemContextMenu and
 * onContextItemSelected. Lifecycle, click, menu and receiver callbacks run on the main thread.
 * CacheSyncTask reads the fields below from a worker thread, and showTrackInfo posts its view work
 * through handler.
 */
public class Audioplayer_1592507035_6797440f57 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {

    private static boolean enabled = true;
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * LocalBroadcastManager delivers only within this process. The three receivers below are
     * non-null exactly while registered with it: onStart registers each one only when its field is
     * null, and onStop unregisters it and clears the field.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * The list the RecyclerView shows. It is replaced by the playlist manager's list when a load
     * or expansion arrives. It is also replaced by the service's own instance when the service
     * connects holding the same list, so that both then share one object and one current index.
     */
    private Playlist currentPlaylist;
    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy. It is null before the
     * first connection, so callers check it before use. A disconnect clears only serviceBound, so
     * this reference stays set after it.
     */
    private AudioService audioService;
    /**
     * Set only through cacheConnection. When it is null, the download and delete actions send
     * intents to AudioCacheService instead, while cancelling a download and resetting a stored
     * position are skipped.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheManager cacheManager;
    /**
     * True from onServiceConnected until a disconnect or onStop. playTrack checks it to decide
     * between binding again and just redrawing the controls.
     */
    private boolean serviceBound;
    /**
     * -1 means not yet resolved. onCreate fills it from AppInfo, and it is later passed to
     * AppInfo.getAppName for the fallback share text.
     */
    int themeId = -1;
    /**
     * Texts of the track info dialog. showTrackInfo fills them and onPrepareDialog copies them
     * into the dialog. They are written to and read back from the saved instance state, so the
     * dialog shows the same content after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's scroll view. It is saved only while that dialog
     * is showing, and is reapplied through a posted scrollTo once the description text is laid
     * out.
     */
    int trackInfoScrollY;
    /**
     * True from onRetainCustomNonConfigurationInstance, which the framework calls during a
     * configuration change, until the next onPause.
     */
    private boolean retained;
    /**
     * The context-menu group (1, 2 or 3) and the row position waiting on a permission. -1 in both
     * means nothing is pending. Each end of the permission chain, whether granted, denied or
     * cancelled, puts them back to -1.
     */
    private int pendingType = -1;
    private int pendingTrack = -1;
    /**
     * The text last passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation, and it decides whether refreshPlaybackUi and the receivers overwrite the
     * title.
     */
    private String statusText;
    /**
     * Tints for the control icons and time texts. These start values hold only until applyTheme
     * resolves colours from the toolbar theme or the palette swatch.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;
    /**
     * Background colour given to the music controls when a palette swatch arrives.
     */
    private int swatchColor;
    /**
     * Set when the refresh spinner is asked for before the menu exists; onCreateOptionsMenu starts
     * the spinner once refreshItem is found. It is saved in the instance state so a spinner that
     * is still running survives rotation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. It is set from the expandable flag.
     */
    private boolean needRefreshAction;
    /**
     * Whether Playlist.isExpandable reports that the resource arrays need the playlist manager. It
     * decides between building the list directly and going through load, expand and save.
     */
    private boolean playlistExpandable;
    /**
     * Playback mode read from PodcastPreferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * When true, the next adapter refresh or service connection plays track 0, provided the
     * service is stopped or paused on another list.
     */
    private boolean needsAutoPlay;
    /**
     * Set when bindService is called and cleared only in onStop together with unbindService. This
     * keeps a bind from being requested twice while its connection is pending, and keeps it from
     * being left unreleased.
     */
    private boolean bindRequested = false;
    private boolean cacheBound = false;
    /**
     * Switches for the context-menu and options-menu entries. The ringtone entry also needs a
     * device that can ring.
     */
    private boolean showRingtone = true;
    private boolean showNotificationSound = true;
    private boolean showAlarmSound = true;
    private boolean showShare = true;
    private boolean showShareAction = true;
    /**
     * Phase of the pause blink. The blinker runnable shows the time when this is true and hides it
     * when false, then flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Track index from the starting intent's AutoPlayTrack extra, or -1. It is consumed once, by
     * refreshAdapter or by the service connection, whichever first has both a list and a service.
     */
    private int autoPlayIndex = -1;
    /**
     * Display rotation at creation, read from the default display.
     */
    private int displayRotation = -1;
    /**
     * Background reconciliation of cache records. onStop cancels it with interruption and drops
     * the reference.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Created during activity construction on the main thread, so it posts to the main looper.
     * Background metadata callbacks use it to reach dialogs and toasts.
     */
    private final Handler handler = new Handler();

    // views
    private TextView currentTimeView;
    /**
     * These views are looked up lazily by the setters below. onStop clears trackTitleView and
     * seekBar so that the next redraw looks them up again and rewrites the title.
     */
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    protected RecyclerView recyclerView;
    /**
     * Non-null only while the options menu holds a refresh item. startRefreshAnimation and
     * stopRefreshAnimation expand and collapse its action view.
     */
    private MenuItem refreshItem;
    protected LinearLayoutManager layoutManager;

    // internal state
    volatile String lastBadHtml;
    /**
     * The item whose info is being fetched. It is set before dialog 3 is shown and cleared when
     * the result arrives or the fetch is cancelled. A non-null value is saved as a parcelable, and
     * restoring one makes onCreate load the playlist at any age.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running fetch, kept so that the progress dialog's cancel and onDestroy can cancel it.
     */
    MetadataFetchTask metadataTask;
    /**
     * True while the info dialog should be shown. It is cleared by the dialog's OK button and by
     * cancelling the dialog.
     */
    boolean showingTrackInfo;

    // This screen's own data; the other players set their own.
    String playerName = "Audioplayer_1592507035_6797440f57";
    /**
     * Resource ids of this player's title and its track arrays (files, titles, descriptions and
     * types). Playlist.isExpandable and PlaylistExpander.addTracks read these arrays together, and
     * their ids are passed on to the manager for expansion.
     */
    int titleId = R.string.Audioplayer_1592507035_6797440f57_activity_title;
    int trackFilesId = R.array.Audioplayer_1592507035_6797440f57_track_files;
    int trackTitlesId = R.array.Audioplayer_1592507035_6797440f57_track_titles;
    int trackDescriptionsId = R.array.Audioplayer_1592507035_6797440f57_track_descriptions;
    int trackTypesId = R.array.Audioplayer_1592507035_6797440f57_track_types;

    // This screen's ties to its own playlist manager; the other players override them with their own manager's.
    String playlistManagerPrefix() {
        // Prefix of the manager's action and broadcast names. onStart builds the receiver's filter
        // from it, and the load, expand and save intents use it too, so both ends agree on the
        // same names.
        return Audioplayer_1592507035_6797440f57_PlaylistManager.getActionPrefix();
    }

    /**
     * Component class of the manager service, used as the target of its start intents.
     */
    Class<?> playlistManagerClass() {
        return Audioplayer_1592507035_6797440f57_PlaylistManager.class;
    }

    /**
     * Intent that reloads the named playlist file. Case 11 of the context menu wraps it in a
     * PendingIntent that goes along with the play request.
     */
    Intent playlistLoadIntent(String filename) {
        return Audioplayer_1592507035_6797440f57_PlaylistManager.createLoadIntent(this, filename);
    }

    /**
     * The manager keeps its current playlist statically, so this screen and the manager service
     * share it. The receiver reads the loaded or expanded list from here after each broadcast, and
     * this screen places a list here before asking for a save or an expansion.
     */
    Playlist managerPlaylist() {
        return Audioplayer_1592507035_6797440f57_PlaylistManager.getCurrentPlaylist();
    }

    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1592507035_6797440f57_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * The manager's last recorded status. onRestart reads it to choose between expanding again and
     * reloading the saved file.
     */
    PlaylistStatus playlistStatus() {
        return Audioplayer_1592507035_6797440f57_PlaylistManager.readStatus(this);
    }

    /**
     * Used by onCreate to restart the spinner when an expansion is already under way.
     */
    boolean isManagerExpanding() {
        return Audioplayer_1592507035_6797440f57_PlaylistManager.isExpanding(this);
    }

    /**
     * onStop skips its save while the manager is busy with a save or an expansion.
     */
    boolean isManagerSavingOrExpanding() {
        return Audioplayer_1592507035_6797440f57_PlaylistManager.isSavingOrExpanding(this);
    }

    /**
     * Asks the shared static checker, under the "material" label, whether a parent screen can be
     * reached.
     */
    @Override
    protected boolean isParentReachable() {
        return Audioplayer_1592507035_6797440f57.parentChecker.isReachable(this, "material");
    }

    /**
     * Class names of the possible parent screens, read from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onUserLeaveHint() {
        // do not call AndromoActivity#onUserLeaveHint()
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * The analytics title is the same string as the toolbar title.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(this.titleId);
    }

    /**
     * The layout must supply the ids looked up in onCreate. That includes the recycler view, which
     * onCreate uses without a null check.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Builds the screen in order: inflates the music controls, wires the buttons, sets up the
     * list, restores the saved state, reads the auto-play extra, then gets a playlist. A list the
     * manager already holds is shown at once. Otherwise an expandable list is requested from the
     * manager and arrives later through PlaylistManagerReceiver, while a plain list is built here
     * from the resource arrays. The theme colours are applied last, once all views exist.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(this.titleId);
        // The music controls are inflated from a stub. With View.NO_ID as the inflated id, the
        // inflated root keeps whatever id its own layout gives it instead of taking one from the
        // stub.
        ViewStub v = (ViewStub) this.findViewById(R.id.music_controls);
        if (v != null) {
            v.setLayoutResource(R.layout.music_controls);
            v.setInflatedId(View.NO_ID);
            View inflate = v.inflate();
            if (inflate == null) {
                v.setVisibility(View.GONE);
            }
        }
        // Each button field is filled only if it is still null, and each button found is routed to
        // onClick. A missing button is simply left unwired.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton b = (ImageButton) this.findViewById(R.id.prev);
        if (b != null) {
            b.setOnClickListener(this);
        }
        b = (ImageButton) this.findViewById(R.id.next);
        if (b != null) {
            b.setOnClickListener(this);
        }
        b = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (b != null) {
            b.setOnClickListener(this);
        }
        b = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (b != null) {
            b.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        // One vertical LinearLayoutManager is shared with restoreListIndex and savePlaybackState,
        // which scroll to and read the first visible row.
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeId == -1) {
            themeId = AppInfo.getThemeId(this);
        }
        // When an open info dialog or an unfinished info fetch is being restored, the playlist is
        // loaded with a maximum age of 0 instead of one day.
        boolean loadAnyAge = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            loadAnyAge = showingTrackInfo;
            // These keys match the ones written in onSaveInstanceState. A missing key gives null,
            // false, or the stated default.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                loadAnyAge = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A saved status text is shown again at once, before the service connects.
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction", false);
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
        }
        Intent startedIntent = this.getIntent();
        if (startedIntent != null) {
            // -1 when the extra is absent. A value of 0 or more asks for that track to be played
            // once a list and a service are both present.
            autoPlayIndex = startedIntent.getIntExtra("AutoPlayTrack", -1);
            startedIntent.getBooleanExtra("fromNotification", false);
        }
        needsAutoPlay = false;
        // The manager holds no playlist, as on a first start.
        if (managerPlaylist() == null) {
            playlistExpandable = Playlist.isExpandable(this, this.trackTypesId, this.trackFilesId);
            if (playlistExpandable) {
                this.needRefreshAction = true;
                // The loaded list comes back as a PLAYLIST_LOADED broadcast. If the manager has no
                // list fresh enough, PLAYLIST_NOT_LOADED makes the receiver expand it instead.
                this.loadPlaylist(loadAnyAge ? 0L : DateUtils.DAY_IN_MILLIS);
            } else {
                // A plain list is built synchronously from the resource arrays under the name
                // playerName + "/playlist_0", with the stored shuffle and repeat modes, and is
                // shown at once.
                Playlist.PlaylistExpander expanderTask = new Playlist.PlaylistExpander(this);
                expanderTask.playlistName = this.playerName + "/playlist_0";
                Playlist.PlaylistExpander tracksExpander = expanderTask.addTracks(this, this.trackFilesId,
                        this.trackTitlesId, this.trackDescriptionsId,
                        this.trackTypesId);
                tracksExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracksExpander.playlistMode = this.playlistMode();
                tracksExpander.repeatMode = this.repeatMode();
                tracksExpander.ownerClassName = this.getClass().getName();
                currentPlaylist = tracksExpander.build();
                refreshAdapter();
            }
        } else {
            // The playlist the manager holds is the one shown, as when it has just loaded it.
            currentPlaylist = managerPlaylist();
            refreshAdapter();
            // The expandable flags are computed here only on a fresh start. After recreation they
            // were already restored from the bundle above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, this.trackTypesId, this.trackFilesId);
                needRefreshAction = playlistExpandable;
            }
            // The manager is still expanding, so the spinner is shown again. It stops when
            // PLAYLIST_EXPANDED or an expansion error arrives.
            if (isManagerExpanding()) {
                startRefreshAnimation();
            }
        }
        // The volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display d = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
        // -1 asks applyTheme for the toolbar theme's colours. The palette swatch can replace them
        // later.
        this.applyTheme(-1);
    }

    /**
     * Resolves the primary tint, derives the secondary tint from it, then tints the controls. -1
     * means take the primary from the toolbar theme and any other value is used as the colour, so
     * opaque white, whose int value is -1, cannot be passed as a colour. If the theme attribute
     * resolves to 0, the primary keeps its previous value and the secondary equals it. Play,
     * pause, previous, next, the title and both times get the primary; the shuffle and repeat
     * indicators get the secondary.
     */
    private void applyTheme(int primarySwatchColor) {
        if (primarySwatchColor == -1) {
            int attr = ThemeUtils.resolveThemeResource(this, R.attr.toolbar_theme);
            if (attr != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemeColors(this, attr));
            }
        } else {
            primaryColor = primarySwatchColor;
        }
        secondaryColor = primaryColor;
        int attr = ThemeUtils.resolveThemeResource(this, R.attr.toolbar_theme);
        if (attr != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemeColors(this, attr), primaryColor);
        }
        ImageView imageView = (ImageView) this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) this.findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) this.findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView) this.findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) this.findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) this.findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * Called with the toolbar's palette result. A swatch of -1 leaves the controls' background
     * alone. The primary swatch colour is passed on to applyTheme, where -1 again means the
     * theme's own colour.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int primarySwatchColor) {
        if (swatch != -1) {
            this.swatchColor = swatch;
            LinearLayout controls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.swatchColor);
            }
        }
        this.applyTheme(primarySwatchColor);
    }

    /**
     * Lower-cases "Audio", giving "audio_event".
     */
    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Reads the playback mode, binds the audio service once, registers the three receivers, and
     * redraws the controls from the service's current state. The bind's result arrives later in
     * playerConnection, which redraws again.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        // Both flags are checked, so a bind whose connection has not yet arrived is not requested
        // a second time.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The START action and player type 0 go with the bind intent. BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent startIntent = new Intent("com.ixlerel.dev16586.app793250.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev16586.app793250.extra.PLAYER_TYPE", 0);
            this.bindService(startIntent, this.playerConnection, BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            // Playback events from the service. AudioServiceReceiver drops them unless the service
            // is playing this screen's list.
            IntentFilter ifAudio = new IntentFilter("com.ixlerel.dev16586.app793250.broadcast.STATE_CHANGED");
            ifAudio.addAction("com.ixlerel.dev16586.app793250.broadcast.NOW_PLAYING_TEXT_CHANGED");
            ifAudio.addAction("com.ixlerel.dev16586.app793250.broadcast.POSITION_CHANGED");
            ifAudio.addAction("com.ixlerel.dev16586.app793250.broadcast.TRACK_CHANGED");
            ifAudio.addAction("com.ixlerel.dev16586.app793250.broadcast.ERROR");
            ifAudio.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, ifAudio);
            }
        }
        if (this.ringtoneReceiver == null) {
            // Results reported by SetRingtoneService.
            IntentFilter ifRingtone = new IntentFilter("com.ixlerel.dev16586.app793250.SetRingtoneService.RINGTONE_SET");
            ifRingtone.addAction("com.ixlerel.dev16586.app793250.SetRingtoneService.ERROR");
            ifRingtone.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, ifRingtone);
            }
        }
        if (this.playlistReceiver == null) {
            // These names are built from this player's manager prefix, so only its own manager's
            // broadcasts arrive here.
            IntentFilter ifPlaylist = new IntentFilter(playlistManagerPrefix() + "broadcast.PLAYLIST_LOADED");
            ifPlaylist.addAction(playlistManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
            ifPlaylist.addAction(playlistManagerPrefix() + "broadcast.PLAYLIST_SAVED");
            ifPlaylist.addAction(playlistManagerPrefix() + "broadcast.PLAYLIST_EXPANDED");
            ifPlaylist.addAction(playlistManagerPrefix() + "broadcast.ERROR");
            ifPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, ifPlaylist);
            }
        }
        this.refreshPlaybackUi();
    }

    /**
     * Coming back from a stop, an expandable list is refreshed from the manager. An EXPANDED
     * status expands again, SAVED reloads the file with a one-day maximum age, and any other
     * status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus ps = playlistStatus();
            if (ps == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (ps == PlaylistStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stores the list's scroll row, player state and current track before leaving, and clears
     * retained.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.savePlaybackState();
        this.retained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Tears down what onStart set up. The expandable list is saved first, unless the manager is
     * busy saving or expanding. Then the cache sync is cancelled, the service unbound, the
     * receivers unregistered, the cached title and seek bar views dropped, and the spinner
     * collapsed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !isManagerSavingOrExpanding()) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // bindRequested is cleared only together with an actual unbind, which also releases a bind
        // that is still waiting for its connection or whose service has disconnected.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Dropping these makes the next refreshPlaybackUi look them up again and rewrite the
        // title, because it rewrites the title whenever trackTitleView is null.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    /**
     * Cancels a running info fetch so its result is not shown, and drops the item and service
     * references before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.gettingTrackInfo = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes what onCreate reads back: the info-dialog state and texts, the spinner and refresh
     * flags, expandability and the status text. GettingTrackInfo is written only when non-null, so
     * a missing key reads back as null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (this.gettingTrackInfo != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
        }
        savedInstanceState.putString("LastBad7Html", this.lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise no
        // offset is saved, and onCreate restores 0.
        if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            View info = this.trackInfoView.findViewById(R.id.scrollview);
            if (info != null) {
                this.trackInfoScrollY = info.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Starts a fresh expansion through the manager. A new list named playerName + "/playlist_0",
     * with the stored modes, is placed in the manager as its current playlist; the resource tracks
     * are not added here. The resource ids, the file name and SAVE_AFTER_EXPANDING travel in the
     * EXPAND intent. The spinner runs until PLAYLIST_EXPANDED or an expansion error arrives.
     */
    private void expandPlaylist() {
        Intent starter = new Intent(playlistManagerPrefix() + "action.EXPAND", null,
                this.getApplicationContext(), playlistManagerClass());
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.playlistName = this.playerName + "/playlist_0";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.playlistMode = playlistMode();
        expander.repeatMode = repeatMode();
        expander.ownerClassName = getClass().getName();
        final Playlist playlist = expander.build();
        setManagerPlaylist(playlist);
        starter.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILES_RES_ID", this.trackFilesId);
        starter.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.TITLES_RES_ID", this.trackTitlesId);
        starter.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.DESCRIPTIONS_RES_ID", this.trackDescriptionsId);
        starter.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.TRACK_TYPES_RES_ID", this.trackTypesId);
        // The same file name that loadPlaylist and savePlaylist use, so a saved expansion is what
        // the next load reads.
        starter.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", this.playerName + "_playlist.json");
        starter.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(starter);
        this.startRefreshAnimation();
    }

    /**
     * Shows currentPlaylist. The first call creates the adapter with this activity as its
     * listeners; later calls only swap the list. It then scrolls to the saved row and, once a
     * service is bound, may start playback. An auto-play index takes priority over needsAutoPlay,
     * and either one plays only when the service is stopped, or paused on a different list. For
     * example, with autoPlayIndex 3 and the service paused on this same list, nothing starts, yet
     * the index is still reset to -1.
     */
    private void refreshAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.currentPlaylist,
                    R.layout.audio_list_row_audioplayer_1592507035_6797440f57));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.currentPlaylist);
            }
        }
        // The saved row is restored on every refresh, so a reloaded list keeps its scroll place.
        this.restoreListIndex();
        if ((this.currentPlaylist != null) && (this.audioService != null)) {
            if (this.autoPlayIndex >= 0) {
                boolean sameList = this.currentPlaylist.isSame(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
                    this.playTrack(this.autoPlayIndex);
                }
                this.autoPlayIndex = -1;
            } else {
                // Without a pending auto-play the method ends here and leaves needsAutoPlay as it
                // is.
                if (!this.needsAutoPlay) {
                    return;
                }
                boolean sameList = this.currentPlaylist.isSame(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
                    this.playTrack(0);
                }
            }
            this.needsAutoPlay = false;
        }
    }

    /**
     * Plays the tapped row. A negative position, such as RecyclerView.NO_POSITION, is ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        eventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Selects the track in the shown list, then hands the whole list to the service and sends a
     * play request for that index, starting at 0 with no resume. The item comes from the adapter,
     * so a position with no item, or a missing service, stops after the selection. The play intent
     * doubles as the bind intent when the service is not bound; otherwise the controls are redrawn
     * at once. trackTitleView is cleared so that the next redraw rewrites the title.
     */
    private void playTrack(int position) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.setCurrentIndex(position);
        }
        // recyclerView must already be set, as onCreate does.
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(position) : null;
        if ((item != null) && (this.audioService != null)) {
            this.audioService.setPlaylist(this.currentPlaylist);
            this.audioService.startPosition = 0;
            this.audioService.setResumeRequested(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev16586.app793250.extra.TRACK_INDEX", position);
            this.startService(intent);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Service connection for playback. On connect it takes the service from the binder and redraws
     * the controls. It then starts the pause blink if the service is paused on this list,
     * reconciles the two playlists, and performs any pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder carries a reference to the service; the null checks below allow for a
            // null result from get().
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            serviceBound = true;
            refreshPlaybackUi();
            if ((audioService != null) && (isPlayingThisPlaylist()) && (audioService.getState() == AudioService.State.Paused)) {
                if (blinker != null) {
                    blinker.start();
                }
            }
            // If the service holds a non-empty list that isSame as this one, the service's
            // instance is adopted, so the screen and the service share one object and its current
            // index. An empty or missing service list is given this one instead. A service holding
            // a different list is left alone.
            if ((currentPlaylist != null) && (audioService != null)) {
                Playlist sp = audioService.getPlaylist();
                if ((sp != null) && (sp.size() != 0)) {
                    if (currentPlaylist.isSame(sp)) {
                        currentPlaylist = sp;
                        audioService.startPosition = 0;
                        audioService.setResumeRequested(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(sp);
                        }
                    }
                } else {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startPosition = 0;
                    audioService.setResumeRequested(false);
                }
                // A pending auto-play runs now that the service exists. The index is cleared so it
                // fires only once.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    needsAutoPlay = false;
                } else if (needsAutoPlay) {
                    playTrack(0);
                    needsAutoPlay = false;
                }
            }
            // The indicators are redrawn from the stored modes after any adoption.
            updateIndicators();
        }

        // Only serviceBound is cleared. bindRequested stays set, so onStop still unbinds.
        public final void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service. On connect it schedules the merge-and-delete of the shared
     * "audio_cache.dat" and selects this player's own cache file, playerName + "_cache.dat". On
     * disconnect it clears cacheBound and cacheManager but keeps audioCacheService.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheBound = true;
            audioCacheService.scheduleMergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(playerName + "_cache.dat");
        }

        public final void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            cacheManager = null;
        }
    };

    /**
     * A private preferences file whose name does not include playerName. The shuffle and repeat
     * choices kept in it are therefore shared by any screen that uses this same file name.
     */
    private SharedPreferences prefs() {
        return getSharedPreferences("com.ixlerel.dev16586.app793250.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode everywhere it is held: the service, the shown list, the indicator, and
     * the stored preference, which repeatMode() reads first from then on. commit writes
     * synchronously. A null or empty toastText shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode loopMode, String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(loopMode);
        }
        if (this.currentPlaylist != null) {
            this.currentPlaylist.repeatMode = loopMode;
        }
        this.updateRepeatIndicator(loopMode);
        SharedPreferences pf = this.prefs();
        if (pf != null) {
            SharedPreferences.Editor ed = pf.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", loopMode.name());
                ed.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0)) {
            this.showToast(toastText);
        }
    }

    /**
     * Applies a shuffle mode to the shown list and to the service's list, shuffling each one when
     * SHUFFLE is chosen. The service list is shuffled only when isShuffledLike reports it is not
     * already like the shown list, or when there is no shown list. Choosing SEQUENTIAL sets the
     * mode but reorders nothing here. The choice is then shown on the indicator and stored.
     */
    private void setPlaylistMode(Playlist.PlaylistMode shuffleMode, String toastText) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.playlistMode = shuffleMode;
            if (shuffleMode == Playlist.PlaylistMode.SHUFFLE) {
                this.currentPlaylist.shuffle();
            }
        }
        Playlist sp = null;
        if (this.audioService != null) {
            sp = this.audioService.getPlaylist();
        }
        if (sp != null) {
            sp.playlistMode = shuffleMode;
            if ((shuffleMode == Playlist.PlaylistMode.SHUFFLE) && ((this.currentPlaylist != null) ? !sp.isShuffledLike(this.currentPlaylist) : true)) {
                sp.shuffle();
            }
        }
        this.updateShuffleIndicator(shuffleMode);
        SharedPreferences pf = this.prefs();
        if (pf != null) {
            SharedPreferences.Editor ed = pf.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", shuffleMode.name());
                ed.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0)) {
            this.showToast(toastText);
        }
    }

    /**
     * The stored preference comes first and defaults to OFF, so savedRepeatMode gives null only
     * when prefs() does. Only then are the shown list, the service, and finally OFF consulted. A
     * stored name that is not a RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode repeatMode() {
        Playlist.RepeatMode repeatMode = this.savedRepeatMode();
        if (repeatMode == null) {
            if (this.currentPlaylist != null) {
                repeatMode = this.currentPlaylist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as repeatMode(): the stored preference defaulting to SEQUENTIAL, then the shown
     * list, then the service, then SEQUENTIAL.
     */
    private Playlist.PlaylistMode playlistMode() {
        Playlist.PlaylistMode playlistMode = this.savedPlaylistMode();
        if (playlistMode == null) {
            if (this.currentPlaylist != null) {
                playlistMode = this.currentPlaylist.playlistMode;
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = Playlist.PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    private Playlist.RepeatMode savedRepeatMode() {
        SharedPreferences pf = this.prefs();
        return (pf != null) ? Playlist.RepeatMode.valueOf(pf.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.PlaylistMode savedPlaylistMode() {
        SharedPreferences pf = this.prefs();
        return (pf != null) ? Playlist.PlaylistMode.valueOf(pf.getString("PLAYLIST_MODE", Playlist.PlaylistMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row saved under listIndex in this activity's own preferences, or to row 0
     * when none is saved.
     */
    private void restoreListIndex() {
        SharedPreferences pf = this.getPreferences(MODE_PRIVATE);
        if (pf != null) {
            int position = pf.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Saves the first completely visible row, plus the list's player state name and current index
     * when a list exists. With no row completely visible, the layout manager gives NO_POSITION
     * (-1), which is stored as 0 so restoreListIndex gets a valid row.
     */
    private void savePlaybackState() {
        if (this.layoutManager != null) {
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences pf = this.getPreferences(MODE_PRIVATE);
            if (pf != null) {
                SharedPreferences.Editor ed = pf.edit();
                if (ed != null) {
                    ed.putInt("listIndex", listIndex);
                    if (this.currentPlaylist != null) {
                        ed.putString("playerState", this.currentPlaylist.playerState.name());
                        ed.putInt("currentTrack", this.currentPlaylist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * Inflates the options menu and trims it. The share item either becomes an always-shown action
     * with a share icon or is removed, and the refresh item is kept only when needRefreshAction is
     * set. A spinner requested before the menu existed starts here, now that refreshItem is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Runs each time the menu opens, so the checked shuffle and repeat entries follow the current
     * modes. SEQUENTIAL checks shuffle-off and any other mode checks shuffle-on; ONE_TRACK,
     * ALL_TRACKS and OFF each check their own entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem playlistingMenuItem = menu.findItem(R.id.shuffle_mode);
        if (playlistingMenuItem != null) {
            SubMenu submenu = playlistingMenuItem.getSubMenu();
            if (submenu != null) {
                playlistingMenuItem = submenu.findItem(this.playlistMode() == Playlist.PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (playlistingMenuItem != null) {
                    playlistingMenuItem.setChecked(true);
                }
            }
        }
        playlistingMenuItem = menu.findItem(R.id.repeat_mode);
        if (playlistingMenuItem != null) {
            SubMenu submenu = playlistingMenuItem.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = this.repeatMode();
                int id;
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                playlistingMenuItem = submenu.findItem(id);
                if (playlistingMenuItem != null) {
                    playlistingMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options items. Items marked handled return true at once. The rest also go to the
     * base class, including the shuffle items, which leave handled false, and the repeat items
     * when there is no list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The scroll row is saved before re-expanding. The new list passes through
            // refreshAdapter, whose restoreListIndex scrolls back to that row.
            case R.id.refresh:
                this.savePlaybackState();
                this.expandPlaylist();
                eventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            // Shows the no-current-track message in every case.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Builds the share text. With a track in the service, it is the listening_to string
            // with the now-playing text (unless that text is empty or the no-track placeholder),
            // then a space and the item's uri if the item is shareable. Without a track, the shown
            // list's current item goes through describeTrack. If the text is still empty, it
            // becomes the listening_to string with the app name.
            case R.id.share:
                String message = "";
                if ((this.audioService != null) && (this.audioService.hasTrack())) {
                    String title = this.audioService.getNowPlayingText();
                    if ((title != null) && ((title.length()) > 0) && (!title.equals(this.getString(R.string.no_track)))) {
                        message = this.getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = this.audioService.getCurrentItem();
                    if ((audioItem != null) && (audioItem.isShareable())) {
                        if ((message.length()) > 0) {
                            message = message + " ";
                        }
                        message = message + audioItem.uri;
                    }
                } else if ((this.currentPlaylist != null) && (this.currentPlaylist.getCurrentIndex() != -1)) {
                    message = this.describeTrack(this.currentPlaylist.getCurrentItem());
                }
                if (message.length() == 0) {
                    message = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.themeId));
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                this.startActivity(shareIntent);
                handled = true;
                break;
            // Stop is sent as an intent with the service's stop action. Without a service nothing
            // is sent, but the item still counts as handled.
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
        }
        if (handled) {
            return handled;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when a service is bound, a list is shown, and the service's list isSame as it. The
     * receivers and controls use it to ignore playback that belongs to another list.
     */
    private boolean isPlayingThisPlaylist() {
        return (this.audioService != null) && (this.currentPlaylist != null) && this.currentPlaylist.isSame(this.audioService.getPlaylist());
    }

    /**
     * Builds a row's context menu. The item id carries the row position and the group id carries
     * the action: 6 info (only with an item), 1 ringtone (only on a device that can ring), 2
     * notification sound, 3 alarm sound, 4 share. An invalid position gives an empty menu.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if ((this.currentPlaylist != null) && (this.currentPlaylist.isValidIndex(position))) {
            AudioItem audioItem = this.currentPlaylist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.showRingtone && this.isPhoneCapable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.showNotificationSound) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.showAlarmSound) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.showShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Reads the row back from the item id and dispatches on the group. An id of -1 or an unknown
     * group goes to the base class. Every known group returns true, even when its checks skip the
     * action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean processed = false;
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                // Groups 1 to 3 run the permission chain. If writing system settings is not yet
                // allowed, the settings screen comes first; otherwise the storage permission is
                // requested, and the chain ends in setRingtone.
                case 1:
                    if (this.showRingtone) {
                        if (!this.canWriteSettings()) {
                            this.requestWriteSettingsPermission(1, position);
                        } else {
                            this.requestStoragePermission(1, position);
                        }
                    }
                    break;
                case 2:
                    if (this.showNotificationSound) {
                        if (!this.canWriteSettings()) {
                            this.requestWriteSettingsPermission(2, position);
                        } else {
                            this.requestStoragePermission(2, position);
                        }
                    }
                    break;
                case 3:
                    if (this.showAlarmSound) {
                        if (!this.canWriteSettings()) {
                            this.requestWriteSettingsPermission(3, position);
                        } else {
                            this.requestStoragePermission(3, position);
                        }
                    }
                    break;
                // Shares one row's description. A missing item or list shows an error toast
                // instead.
                case 4:
                    Intent shareIntent = null;
                    if (this.showShare) {
                        if (this.currentPlaylist != null) {
                            AudioItem audioItem = this.currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                String message = this.describeTrack(audioItem);
                                if (message.length() == 0) {
                                    message = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.themeId));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                // Stores the item and shows progress dialog 3; onPrepareDialog starts the fetch
                // from gettingTrackInfo.
                case 6:
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(position);
                        if (audioItem != null) {
                            this.gettingTrackInfo = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Downloads a track and plays it when the download finishes; only downloadable
                // items that are not live streams qualify. A play intent is built with the track
                // index, player type 0, playlist id, manager prefix, title, and a pending reload
                // of the playlist file. It is wrapped in a PendingIntent and given to the cache
                // service, or, when no cache service is bound, sent in a DOWNLOAD intent with
                // AUTOPLAY.
                case 11:
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(position);
                        if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream())) {
                            // Each PendingIntent takes a new request code. Pending intents are
                            // matched without their extras, so play intents for different tracks
                            // would otherwise match, and with flags 0 an existing match is
                            // returned with its old extras.
                            final int requestCode = RequestCodes.next();
                            Playlist playlist = this.currentPlaylist;
                            final String channel = audioItem.title;
                            final Intent playIntent = new Intent("com.ixlerel.dev16586.app793250.audio.action.PLAY", null, this,
                                    AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev16586.app793250.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev16586.app793250.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                playIntent.putExtra("com.ixlerel.dev16586.app793250.extra.PLAYLIST_ID", playlist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev16586.app793250.extra.PLAYLIST_MANAGER_PREFIX", playlistManagerPrefix());
                            if ((channel != null) && (!channel.isEmpty())) {
                                playIntent.putExtra("com.ixlerel.dev16586.app793250.extra.TITLE", channel);
                            }
                            Intent playlistLoadIntent = playlistLoadIntent(this.playerName + "_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev16586.app793250.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));
                            final PendingIntent playPi = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPi != null) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.uri, false, true, playPi);
                                } else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev16586.app793250.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY_INTENT", playPi);
                                    this.startService(cacheIntent);
                                }
                                eventName();
                                this.getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Downloads without playing, either through the bound cache service or through a
                // DOWNLOAD intent with AUTOPLAY false.
                case 12:
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(position);
                        if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream())) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(audioItem.uri);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev16586.app793250.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY", false);
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback.
                case 13:
                    if (this.currentPlaylist != null) {
                        if (this.audioCacheService != null) {
                            AudioItem audioItem = this.currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                this.audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                // Both groups play the row.
                case 14:
                    this.playTrack(position);
                    eventName();
                    this.getActivityTitleForAnalytics();
                    break;
                case 15:
                    this.playTrack(position);
                    eventName();
                    this.getActivityTitleForAnalytics();
                    break;
                // Pauses only when the row is the current track of the list the service is
                // playing. The start position is reset so a later play starts from 0.
                case 16:
                    if ((this.audioService != null) && (this.currentPlaylist != null)) {
                        if (this.currentPlaylist.isSame(this.audioService.getPlaylist())) {
                            if (this.currentPlaylist.isCurrentTrack(position)) {
                                this.audioService.startPosition = 0;
                                this.audioService.setResumeRequested(false);
                                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            }
                        }
                    }
                    break;
                // Stops under the same condition as pause.
                case 17:
                    if ((this.audioService != null) && (this.currentPlaylist != null)) {
                        if (this.currentPlaylist.isSame(this.audioService.getPlaylist())) {
                            if (this.currentPlaylist.isCurrentTrack(position)) {
                                this.audioService.startPosition = 0;
                                this.audioService.setResumeRequested(false);
                                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            }
                        }
                    }
                    break;
                // Rewinds a row. For the current track of the service's list, the service seeks to
                // 0 and the cache position is reset. For any other row only the cache position is
                // reset, which needs the cache service. The rows are redrawn only when something
                // was reset.
                case 18:
                    if ((this.audioService != null) && (this.currentPlaylist != null)) {
                        if (this.currentPlaylist.isSame(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentTrack(position)) {
                            this.audioService.startPosition = 0;
                            this.audioService.setResumeRequested(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.currentPlaylist.getItemUri(position), 0);
                            }
                            processed = true;
                        } else {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.currentPlaylist.getItemUri(position), 0);
                                processed = true;
                            }
                        }
                        if (processed) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes a row's cached file through the bound cache service, or with a DELETE
                // intent when none is bound.
                case 19:
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(position);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(audioItem.uri);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev16586.app793250.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", audioItem.uri);
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Second step of the ringtone chain. The action and row are kept in pendingType and
     * pendingTrack, and the storage permission is requested with the action number as the request
     * code, after an explanation dialog if the platform asks for one. If the permission is already
     * held, the sound is set at once and the pending values are cleared. The actions map to
     * ringtone types 1→1, 2→2 and 3→4, so an alarm request from group 3 calls
     * setRingtone(position, 4).
     */
    private void requestStoragePermission(int rtType, int position) {
        this.pendingType = rtType;
        this.pendingTrack = position;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read from pendingType when the button is
                                // pressed.
                                ActivityCompat.requestPermissions(Audioplayer_1592507035_6797440f57.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining clears the pending action.
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        rtType);
            }
        } else {
            switch (rtType) {
                case 1:
                    this.setRingtone(position, 1);
                    break;
                case 2:
                    this.setRingtone(position, 2);
                    break;
                case 3:
                    this.setRingtone(position, 4);
                    break;
                default:
                    break;
            }
            this.pendingType = -1;
            this.pendingTrack = -1;
        }
    }

    /**
     * Shows a message with OK and Cancel buttons that share one click listener, which tells them
     * apart by which. Dismissing with back or a touch outside goes to onCancel.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener onButton,
                                      DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onButton)
                .setNegativeButton(android.R.string.cancel, onButton).setOnCancelListener(onCancel).create().show();
    }

    /**
     * Maps request codes 1 to 3 back to ringtone types 1, 2 and 4, and sets the sound for the
     * pending row if the first result is a grant. An empty result array counts as a denial. The
     * pending values are cleared whatever the code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    this.setRingtone(this.pendingTrack, 1);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    this.setRingtone(this.pendingTrack, 2);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    this.setRingtone(this.pendingTrack, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingType = -1;
        this.pendingTrack = -1;
    }

    /**
     * First step of the ringtone chain. OK opens the system screen that lets this package write
     * system settings, with request code 50, and onActivityResult continues from there. Cancel or
     * dismissal clears the pending values.
     */
    private void requestWriteSettingsPermission(int rtType, int position) {
        this.pendingType = rtType;
        this.pendingTrack = position;
        this.showPermissionDialog(
                this.getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                settingsIntent.setData(Uri.parse("package:com.ixlerel.dev16586.app793250"));
                                Audioplayer_1592507035_6797440f57.this.startActivityForResult(settingsIntent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                });
    }

    /**
     * From API 23, writing system settings is checked with Settings.System.canWrite. Below API 23
     * the method returns true without checking.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Turns a fetch result into the info dialog. The task and item references are cleared at once,
     * and the view work is posted to handler. The posted work closes progress dialog 3, fills the
     * texts and shows dialog 2. A result that is neither null nor LookupResult.empty() (compared
     * by reference) adds its song title and listener lines. Otherwise only the item title is
     * shown, and the uri is remembered so a failed live lookup is not repeated.
     */
    private void showTrackInfo(final AudioItem item, final LookupResult result) {
        this.metadataTask = null;
        this.gettingTrackInfo = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public final void run() {
                    Audioplayer_1592507035_6797440f57.this.removeDialog(3);
                    if ((result != null) && (result != LookupResult.empty())) {
                        String newline = System.getProperty("line.separator");
                        // A song title goes below the item title after a blank line. For example,
                        // "Radio" and "Song" give "Radio", two line separators, then "Song".
                        if ((result.getSongTitle().length()) > 0) {
                            trackInfoTitle = item.title + newline + newline + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A status other than 0 reads as online. It is followed by current and
                        // unique listeners, peak, maximum and bitrate, one per line.
                        trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                                + newline + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline
                                + getString(R.string.metadata_peak_listeners, result.peakListeners) + newline
                                + getString(R.string.metadata_max_listeners, result.maxListeners) + newline
                                + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are emptied, so onPrepareDialog hides their sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A new result opens the dialog at its top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // A uri whose lookup gave no result is not looked up again.
                    if (((result == null) || (result == LookupResult.empty())) && isNewBadHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * The track-info request of the players built on this screen: a live stream is looked up on
     * its status page, the tags of an asset or a remote file are read, and onNoMetadata is posted
     * when the asset cannot be opened.
     */
    final void requestTrackInfo(AudioItem item, TrackLookup.ResultListener onLookup, TrackInfoListener onMetadata,
                                Runnable onNoMetadata) {
        // Each branch keeps its task in metadataTask so that the progress dialog's cancel and
        // onDestroy can stop it. The asset path is built with currentPlaylist's asset folder, so
        // asset items need a shown list.
        if (item.type.isLiveStream()) {
            TrackLookup lookupTask = new TrackLookup(onLookup);
            this.metadataTask = lookupTask;
            lookupTask.execute(item.uri);
        } else if (item.isAsset()) {
            // openFd throws IOException for an asset that cannot be opened. onNoMetadata is then
            // posted rather than run directly.
            try {
                AssetFileDescriptor file = this.getAssets().openFd(item.getAssetPath(this.currentPlaylist.assetFolder));
                AssetMetadataTask assetTask = new AssetMetadataTask(onMetadata);
                this.metadataTask = assetTask;
                assetTask.execute(file);
            } catch (IOException e) {
                this.handler.post(onNoMetadata);
            }
        } else {
            RemoteMetadataTask remoteTask = new RemoteMetadataTask(onMetadata);
            this.metadataTask = remoteTask;
            remoteTask.execute(item.uri);
        }
    }

    /**
     * Shows a lookup's result in the info dialog, or the track alone when the player kept a message
     * of the lookup to show beside it; with neither, onNothing is posted.
     */
    final void showLookupResult(AudioItem item, LookupResult result, String keptMessage, Runnable onNothing) {
        // Only an empty result (compared by reference) with no kept message counts as nothing: the
        // fetch state is cleared and onNothing is posted. An empty result with a kept message goes
        // to showTrackInfo, which then shows the item title alone.
        if ((result == LookupResult.empty()) && (keptMessage == null)) {
            this.metadataTask = null;
            this.gettingTrackInfo = null;
            this.handler.post(onNothing);
        } else {
            this.showTrackInfo(item, result);
        }
    }

    /**
     * Shows a section of the info dialog with its text, or hides it when there is none.
     */
    final void showTrackInfoSection(int headingId, int lineId, int textId, String text) {
        // Does nothing until the dialog view exists. A null or empty text hides the heading, rule
        // line and text together. All three ids must exist in the view, because their lookups are
        // not null-checked.
        if (this.trackInfoView != null) {
            int visibility = ((text != null) && (text.length() > 0)) ? View.VISIBLE : View.GONE;
            this.trackInfoView.findViewById(headingId).setVisibility(visibility);
            this.trackInfoView.findViewById(lineId).setVisibility(visibility);
            TextView textView = (TextView) this.trackInfoView.findViewById(textId);
            textView.setText(text);
            textView.setVisibility(visibility);
        }
    }

    /**
     * False for a null uri and for the uri that last gave no result; in both cases the network
     * lookup is skipped.
     */
    private boolean isNewBadHtml(String uri) {
        return (uri != null) && (!uri.equals(this.lastBadHtml));
    }

    /**
     * Creates the managed dialogs. Dialog 2 is the info view; it is built once, kept by the
     * activity, and refilled by onPrepareDialog each time it is shown. Dialog 3 is the
     * indeterminate progress shown while fetching. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept for onPrepareDialog and onSaveInstanceState, which
                // reach its fields and scroll offset.
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog either way clears showingTrackInfo, so it is
                                // saved as false.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the progress dialog cancels a running fetch and forgets its item.
                    // With no task running, it does nothing.
                    public final void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            gettingTrackInfo = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Each time it is shown, dialog 3 starts the fetch for gettingTrackInfo, and dialog 2 copies
     * the stored texts into the info view.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 3:
                AudioItem audioItem = this.gettingTrackInfo;
                if (audioItem != null) {
                    // A live stream is looked up with TrackLookup. The exception is a uri that
                    // last gave no result: then the dialog is filled at once with an empty result.
                    if (audioItem.type.isLiveStream()) {
                        if (this.isNewBadHtml(audioItem.uri)) {
                            this.gettingTrackInfo = audioItem;
                            final AudioItem item = audioItem;
                            MetadataFetchCallback mfc = new MetadataFetchCallback() {
                                public final void metadataFetchFinished(
                                        String url, LookupResult result) {
                                    showTrackInfo(item, result);
                                }
                            };
                            TrackLookup lookupTask = new TrackLookup(mfc);
                            this.metadataTask = lookupTask;
                            lookupTask.execute(new String[]{audioItem.uri});
                        } else {
                            this.showTrackInfo(audioItem, LookupResult.empty());
                        }
                    } else {
                        // Files are read for their tags. The callback passes a null result, so
                        // showTrackInfo shows the item title and description without the stream
                        // lines.
                        this.gettingTrackInfo = audioItem;
                        final AudioItem item = audioItem;
                        MetadataFetchCallback mfc = new MetadataFetchCallback() {
                            public final void metadataFetchFinished(
                                    String url, LookupResult result) {
                                showTrackInfo(item, null);
                            }
                        };
                        if (audioItem.isAsset()) {
                            this.metadataTask = new AssetMetadataTask(mfc);
                            try {
                                // The asset path joins the list's asset folder and the uri. For
                                // example, folder "music" and uri "a.mp3" give "music/a.mp3"; a
                                // null or empty folder leaves the uri unchanged.
                                String url = audioItem.uri;
                                String assetFolder = currentPlaylist.assetFolder;
                                if ((assetFolder != null) && (!""
                                        .equals(assetFolder))) {
                                    url = assetFolder + "/"
                                            + url;
                                }
                                ((AssetMetadataTask) this.metadataTask)
                                        .execute(this.getAssets().openFd(url));
                            } catch (IOException e) {
                                // An asset that cannot be opened clears the fetch state and posts
                                // a toast naming the track.
                                e.printStackTrace();
                                this.metadataTask = null;
                                this.gettingTrackInfo = null;
                                if (this.handler != null) {
                                    this.handler.post(new Runnable() {
                                        public final void run() {
                                            Toast.makeText(Audioplayer_1592507035_6797440f57.this,
                                                    getString(R.string.show_track_info_error, item.title),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteMetadataTask remoteTask = new RemoteMetadataTask(mfc);
                            this.metadataTask = remoteTask;
                            remoteTask.execute(new String[]{audioItem.uri});
                        }
                    }
                } else {
                    // With no item to fetch, a toast reports that no info is available.
                    if (this.handler != null) {
                        this.handler.post(new Runnable() {
                            public final void run() {
                                Toast.makeText(Audioplayer_1592507035_6797440f57.this,
                                        R.string.could_not_get_info,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                break;
            case 2:
                // Runs only while the info should show and the view exists. Each section below is
                // shown with its text, or hidden when the text is null or empty.
                if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
                    TextView textView = (TextView) this.trackInfoView
                            .findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title shows the no-title placeholder.
                        if ((this.trackInfoTitle != null) && ((this.trackInfoTitle.length()) > 0)) {
                            textView.setText(this.trackInfoTitle);
                        } else {
                            textView.setText(this.getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(this.trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(this.trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(this.trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(this.trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(this.trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied in a post, after the text is laid
                            // out, so scrollTo has content to scroll. It is applied only when a
                            // description is shown.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Request code 50 returns from the write-settings screen, and the outcome is judged by
     * canWriteSettings rather than resultCode. With the permission and a pending action, the chain
     * moves on to the storage permission. Without the permission, the pending action is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if ((this.pendingType != -1) && (this.pendingTrack != -1)) {
                    this.requestStoragePermission(this.pendingType, this.pendingTrack);
                }
            } else {
                this.pendingType = -1;
                this.pendingTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A device counts as able to ring unless its TelephonyManager reports PHONE_TYPE_NONE. A
     * missing manager also counts as able.
     */
    private boolean isPhoneCapable() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Last step of the ringtone chain; type is 1 for ringtone, 2 for notification, or 4 for alarm.
     * It checks in order: external storage is mounted, a list exists, the position holds an item,
     * the item is not a live stream, and, for a ringtone, the device can ring. The first failing
     * check shows its toast. Otherwise SetRingtoneService receives the item, the list's asset
     * folder and the type.
     */
    private void setRingtone(int position, int type) {
        if (Audioplayer_1592507035_6797440f57.isStorageMounted()) {
            if (this.currentPlaylist != null) {
                AudioItem item = this.currentPlaylist.isValidIndex(position) ? this.currentPlaylist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream,
                                this.ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if ((!this.isPhoneCapable()) && (type == 1)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev16586.app793250.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev16586.app793250.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.assetFolder);
                        intent.putExtra("com.ixlerel.dev16586.app793250.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage,
                    this.ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Display name for a ringtone type. Only 1, 2 and 4 are known, and any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return this.getString(R.string.ringtone);
            case 2:
                return this.getString(R.string.notification_sound);
            case 4:
                return this.getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * External storage counts as usable only in the MEDIA_MOUNTED state; a read-only mount does
     * not count.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Formats an item for sharing. With a title, the non-empty artist, album and year follow in
     * parentheses, separated by commas, and a shareable uri follows after a space; without a
     * title, the uri stands alone. For title "Song", artist "A", no album and year "1999", the
     * text is "Song (A, 1999)". The result is wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String message = "";
        if (item != null) {
            String itemTitle = item.title;
            if ((itemTitle != null) && ((itemTitle.length()) > 0)) {
                String itemArtist = item.artist;
                String itemAlbum = item.album;
                String itemYear = item.year;
                boolean isArtist = (itemArtist != null) && ((itemArtist.length()) > 0);
                boolean isAlbum = (itemAlbum != null) && ((itemAlbum.length()) > 0);
                boolean isYear = (itemYear != null) && ((itemYear.length()) > 0);
                if (isArtist || isAlbum || isYear) {
                    itemTitle = itemTitle + " (";
                    if (isArtist) {
                        itemTitle = itemTitle + itemArtist;
                        if (isAlbum) {
                            itemTitle = itemTitle + ", " + itemAlbum;
                        }
                        if (isYear) {
                            itemTitle = itemTitle + ", " + itemYear;
                        }
                    } else if (isAlbum) {
                        itemTitle = itemTitle + itemAlbum;
                        if (isYear) {
                            itemTitle = itemTitle + ", " + itemYear;
                        }
                    } else if (isYear) {
                        itemTitle = itemTitle + itemYear;
                    }
                    itemTitle = itemTitle + ")";
                }
                if (item.isShareable()) {
                    if ((itemTitle.length()) > 0) {
                        itemTitle = itemTitle + " ";
                    }
                    itemTitle = itemTitle + item.uri;
                }
                message = itemTitle;
            } else {
                String fileName = item.uri;
                if (fileName != null && fileName.length() > 0) {
                    message = item.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, message);
    }

    /**
     * Dispatches the control buttons by view id. Play hands the shown list to the service and
     * plays its current index, or 0 when there is no list. Previous and next go to the service
     * when it plays this list; otherwise they only move the selection in the shown list and redraw
     * the rows, starting nothing. Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat
     * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.currentPlaylist);
                    this.audioService.startPosition = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int index = this.currentPlaylist != null ? this.currentPlaylist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev16586.app793250.extra.TRACK_INDEX", index);
                    intent.putExtra("com.ixlerel.dev16586.app793250.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    eventName();
                    this.getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this,
                            this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this,
                            this.audioService.getClass()));
                } else {
                    if (this.currentPlaylist != null) {
                        this.currentPlaylist.moveToPrevious();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this,
                            this.audioService.getClass()));
                } else {
                    if (this.currentPlaylist != null) {
                        this.currentPlaylist.moveToNext(Playlist.Trigger.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                if ((this.playlistMode()) == Playlist.PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(Playlist.PlaylistMode.SHUFFLE,
                            this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL,
                            this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = this.repeatMode();
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the refresh spinner by expanding the refresh item's action view. When the menu does
     * not exist yet, progressWhenReady is set so that onCreateOptionsMenu starts the spinner
     * later.
     */
    private void startRefreshAnimation() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            this.progressWhenReady = false;
        } else {
            this.progressWhenReady = true;
        }
    }

    /**
     * Collapses the spinner and clears progressWhenReady, so a start still waiting for the menu
     * does not happen.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.progressWhenReady = false;
    }

    /**
     * Moves the seek bar and the current time once a second. It reschedules itself on the seek bar
     * only while the service is playing, so pausing or stopping ends the loop, and a missing
     * service or seek bar ends it too. A position of -1 is shown as "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Redraws the controls from the service, looking up the seek bar again each time; without a
     * seek bar nothing happens. When the service plays this list, the bar is enabled, sized to the
     * duration and set to the position, the times are filled, the progress loop starts if playing,
     * and user drags are sent to the service. Otherwise everything goes back to zero, the no-track
     * title is shown, and the blink stops.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if ((this.audioService != null) && (this.isPlayingThisPlaylist())) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is rewritten only when its view was dropped, there is no status
                    // text, or the text is the no-track placeholder. A message set from an ERROR
                    // broadcast therefore stays while the title view is cached.
                    if ((this.trackTitleView == null)
                            || (this.statusText == null)
                            || (this.statusText.equals(this.getString(R.string.no_track)))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int cp = this.audioService.getCurrentPosition();
                    if (cp != -1) {
                        this.seekBar.setProgress(cp);
                        this.setCurrentTime(TimeFormat.format(cp));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    // A duration of -1 shows "0:00" as the total.
                    int tp = this.audioService.getDuration();
                    if (tp != -1) {
                        this.setTotalTime(TimeFormat.format(tp));
                    } else {
                        this.setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while the service plays this list. The
                        // time text follows the drag in either case.
                        if (fromUser && (audioService != null)) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                this.setPlayButtonVisible(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.setPlayButtonVisible(false);
                this.setCurrentTime("0:00");
                this.setTotalTime("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.resetBlink();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the manager to load the saved list file, passing maxAge as its maximum age in
     * milliseconds. The answer comes back as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
     */
    private void loadPlaylist(long maxAge) {
        Intent starter = new Intent(playlistManagerPrefix() + "action.LOAD", null, this,
                playlistManagerClass());
        starter.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", this.playerName + "_playlist.json");
        starter.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(starter);
    }

    /**
     * Places currentPlaylist in the manager before the SAVE request, so the manager saves this
     * list to playerName + "_playlist.json".
     */
    private void savePlaylist() {
        Intent starter = new Intent(playlistManagerPrefix() + "action.SAVE", null, this,
                playlistManagerClass());
        starter.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", this.playerName + "_playlist.json");
        setManagerPlaylist(this.currentPlaylist);
        this.startService(starter);
    }

    /**
     * visible set to true means playback is running, so the pause button replaces the play button,
     * but only when the service plays this list. For example, with visible true while the service
     * plays another list, the play button stays shown.
     */
    private void setPlayButtonVisible(boolean visible) {
        boolean hideThisButton;
        if ((visible) && (this.isPlayingThisPlaylist())) {
            hideThisButton = true;
        } else {
            hideThisButton = false;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (hideThisButton) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (hideThisButton) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE tints the icon with the primary colour. SEQUENTIAL and any other value restore the
     * shuffle icon and tint it with the secondary colour.
     */
    private void updateShuffleIndicator(Playlist.PlaylistMode shuffleMode) {
        ImageButton indicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    indicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                default:
                    indicator.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK shows the repeat-one icon in the primary colour, ALL_TRACKS the repeat icon in the
     * primary colour, and OFF or any other value the repeat icon in the secondary colour.
     * ALL_TRACKS and OFF therefore differ only by tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case ONE_TRACK:
                    indicator.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    // The setColorFilter call on the next line replaces this filter, so the
                    // primary colour is what applies.
                    indicator.setColorFilter(ThemeUtils.getAttributeColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One toast is reused, so quick taps replace its text instead of queuing several toasts.
     */
    private Toast toast = null;

    private void showToast(String message) {
        if ((message != null) && ((message.length()) > 0)) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Looks up the view on first use and caches it; a missing view leaves the text unset.
     * setCurrentTime follows the same pattern.
     */
    private void setTotalTime(String totalTime) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(currentTime);
        }
    }

    /**
     * statusText is updated even when the view is missing, so it is saved and still tested by the
     * redraw rules.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Stops the blinker and makes the time visible again. It does nothing unless both the blinker
     * and the time view exist.
     */
    private void resetBlink() {
        if ((this.blinker != null) && (this.currentTimeView != null)) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Toggles the current time view while playback is paused
    private BlinkHelper blinker = new BlinkHelper(new Runnable() {
        // Each tick shows or hides the time view according to blinkVisible and then flips it. With
        // no time view, the phase stays where it is.
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Redraws both indicators from the current modes, which are read from the stored preferences
     * first.
     */
    private void updateIndicators() {
        this.updateShuffleIndicator(this.playlistMode());
        this.updateRepeatIndicator(this.repeatMode());
    }

    /**
     * True only with a bound cache service, a non-empty file name, and an existing file at the
     * service's path for that name.
     */
    private boolean isCacheFilePresent(String fileName) {
        return (this.audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(this.audioCacheService.getCacheFilePath(fileName)).exists();
    }

    // Hands the given playlist to the service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist playlist) {
        // Needs both a service and a list. A service with no list, or one whose list matches
        // currentPlaylist, simply receives the given list. Otherwise the given list must be the
        // same list as the service's, or nothing is handed over.
        if ((this.audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                if (!servicePlaylist.matches(this.currentPlaylist)) {
                    if (!servicePlaylist.isSame(playlist)) {
                        return;
                    }
                    // The service's index is kept if its item is the service's current item.
                    // Otherwise the current item is looked up in the new list, first as an item
                    // and then by uri. For example, if the current track is at index 5 of the old
                    // list and index 7 of the new one, 7 becomes the new current index.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state before it replaces the service's
                // list, and the start position is reset.
                playlist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * Background pass that brings cache records in line with the files on disk and with what the
     * service is playing. The activity field must be set before execute, because doInBackground
     * reads the list and both services through it. It returns whether any record changed, and
     * onPostExecute then redraws the rows unless the task was cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1592507035_6797440f57 activity;

        protected final void onCancelled() {
        }

        /**
         * For each track with a cache record: a stored record whose file is gone, or whose cache
         * is unavailable, is marked not cached. A record that is not stored but DOWNLOADED is
         * marked cached when its file exists, and reset to NONE otherwise. With a service bound,
         * QUEUED records start downloading when downloads are allowed, and PLAYING or STREAMING
         * records for tracks that are not current become STOPPED.
         */
        protected final Object doInBackground(Object[] args) {
            Playlist playlist = activity.currentPlaylist;
            boolean anyChanges = false;
            if ((playlist != null) && (activity.audioCacheService != null)) {
                boolean cacheAvailable = NetworkUtils.isCacheAvailable();
                boolean downloadAllowed = NetworkUtils.isDownloadAllowed();
                if (activity.audioService != null) {
                    boolean hasPlaylist = activity.currentPlaylist.isSame(activity.audioService.getPlaylist());
                    // When the service plays another list, the comparison is made against
                    // AudioItem.empty() instead; hasPlaylist being false already keeps the
                    // current-track updates below from running.
                    AudioItem audioItem = hasPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.currentPlaylist.size();
                    // isCancelled is checked before each track, so onStop's cancel ends the loop
                    // early.
                    for (int i = 0; (i < trackCount) && (!isCancelled()); i += 1) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String itemUri = item.uri;
                            boolean isAudioItem = item.matches(audioItem);
                            if (activity.audioCacheService.containsItem(itemUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUri);
                                if (cacheItem.stored) {
                                    if (!(cacheAvailable && activity.isCacheFilePresent(cacheItem.fileName))) {
                                        activity.audioCacheService.setCached(itemUri, false);
                                        anyChanges = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (cacheAvailable && activity.isCacheFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setCached(itemUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(itemUri, CacheItem.CacheStatus.NONE);
                                    }
                                    anyChanges = true;
                                }
                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                if (downloadAllowed && (cacheStatus == CacheItem.CacheStatus.QUEUED)) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(item.uri);
                                    }
                                } else if (((cacheStatus == CacheItem.CacheStatus.PLAYING) || (cacheStatus == CacheItem.CacheStatus.STREAMING))
                                        && (!hasPlaylist || !isAudioItem)) {
                                    activity.audioCacheService.setStatus(itemUri, CacheItem.CacheStatus.STOPPED);
                                    anyChanges = true;
                                }
                            }
                            // The current track of this list gets STREAMING or PLAYING while the
                            // service plays, and PAUSED while it is paused.
                            if ((hasPlaylist) && (isAudioItem)) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(itemUri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(itemUri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    anyChanges = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(itemUri, CacheItem.CacheStatus.PAUSED);
                                    anyChanges = true;
                                }
                            }
                        }
                    }
                } else {
                    int trackCount = activity.currentPlaylist.size();
                    for (int i = 0; (i < trackCount) && (!isCancelled()); i += 1) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String itemUri = item.uri;
                            if (activity.audioCacheService.containsItem(itemUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUri);
                                if (cacheItem.stored) {
                                    if (!(cacheAvailable && activity.isCacheFilePresent(cacheItem.fileName))) {
                                        activity.audioCacheService.setCached(itemUri, false);
                                        anyChanges = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (cacheAvailable && activity.isCacheFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setCached(itemUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(itemUri, CacheItem.CacheStatus.NONE);
                                    }
                                    anyChanges = true;
                                }
                            }
                        }
                    }
                }
            }
            return (anyChanges);
        }

        /**
         * The result is the boxed anyChanges from doInBackground.
         */
        protected final void onPostExecute(Object result) {
            boolean anyChanges = (Boolean) result;
            if (!isCancelled()) {
                if (anyChanges && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Updates the controls from the service's broadcasts, dropping all of them unless the service
     * is playing this list. STATE_CHANGED redraws by state and then the rows; POSITION_CHANGED
     * moves the bar and the time. NOW_PLAYING_TEXT_CHANGED and ERROR set the title, and
     * TRACK_CHANGED returns without changes.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev16586.app793250.broadcast.STATE_CHANGED".equals(action)) {
                final String stateStr = intent
                        .getStringExtra("com.ixlerel.dev16586.app793250.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev16586.app793250.extra.PLAYER_TYPE", 0);
                // valueOf throws for a null or unknown state name.
                final AudioService.State state = AudioService.State.valueOf(stateStr);
                switch (state) {
                    // Playing: full redraw, pause button shown, blink stopped.
                    case Playing:
                        refreshPlaybackUi();
                        setPlayButtonVisible(true);
                        resetBlink();
                        break;
                    // Paused: play button shown, and the time starts blinking.
                    case Paused:
                        setPlayButtonVisible(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // Stopped: bar and time back to zero, play button shown, blink stopped. A real
                    // title is blanked, while the no-track placeholder is kept.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayButtonVisible(false);
                        resetBlink();
                        if ((statusText != null)
                                && (!statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }
                        break;
                    // Preparing: the title comes from the service, and the pause button shows
                    // before playback begins.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayButtonVisible(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            } else if ("com.ixlerel.dev16586.app793250.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // Positions apply only while the seek bar is known; a missing extra reads as 0.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev16586.app793250.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.format(position));
                }
                return;
            }
            if ("com.ixlerel.dev16586.app793250.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlaying = intent
                        .getStringExtra("com.ixlerel.dev16586.app793250.extra.NOW_PLAYING_TEXT");
                // An empty text shows the placeholder. A text arriving while the service is
                // stopped is blanked, unless no title was set or the current title is already the
                // placeholder.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = getString(R.string.no_track);
                } else if ((audioService != null)
                        && (audioService.getState() == AudioService.State.Stopped)) {
                    if ((statusText != null)
                            && (!statusText.equals(getString(R.string.no_track)))) {
                        nowPlaying = "";
                    }
                }
                setTrackTitle(nowPlaying);
                return;
            } else if ("com.ixlerel.dev16586.app793250.broadcast.TRACK_CHANGED"
                    .equals(action)) {
                return;
            } else if ("com.ixlerel.dev16586.app793250.broadcast.ERROR".equals(action)) {
                final String message = intent
                        .getStringExtra("com.ixlerel.dev16586.app793250.extra.ERROR_MESSAGE");
                // An error message replaces the title. Since it is not the placeholder,
                // refreshPlaybackUi keeps it while the title view is cached.
                if (message != null) {
                    setTrackTitle(message);
                }
                return;
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev16586.app793250.SetRingtoneService.RINGTONE_SET"
                    .equals(action)) {

            } else if ("com.ixlerel.dev16586.app793250.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Handles the manager's answers. LOADED and EXPANDED both adopt the manager's list with the
     * stored modes, align it with the service, and redraw; LOADED also writes the list back and
     * restarts the pause blink. NOT_LOADED turns into an expansion and an expansion error stops
     * the spinner, while SAVED and other errors change nothing.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ((playlistManagerPrefix() + "broadcast.PLAYLIST_LOADED").equals(action)) {
                // isPlayingSame is true only with a non-null service, either one holding no
                // playlist or one holding the same list. This guards the audioService dereference
                // below.
                boolean isPlayingSame = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() != null) {
                        if (audioService.getPlaylist().isSame(
                                currentPlaylist)
                                ) {
                            isPlayingSame = true;
                        }
                    } else {
                        isPlayingSame = true;
                    }
                }
                // The modes are read while the old list is still current, so without stored
                // preferences the old list's modes carry over to the new one.
                final Playlist.RepeatMode loopMode = repeatMode();
                final Playlist.PlaylistMode shuffleMode = playlistMode();
                Playlist pl = managerPlaylist();
                if (pl != null) {
                    currentPlaylist = pl;
                    currentPlaylist.repeatMode = loopMode;
                    currentPlaylist.playlistMode = shuffleMode;
                    // The service is aligned before the adapter refresh, so the current index that
                    // the adapter and any auto-play see is the one matching the service's track.
                    syncServicePlaylist(currentPlaylist);
                    refreshAdapter();
                    updateIndicators();
                    // The loaded list, now carrying the stored modes, is saved back through the
                    // manager.
                    savePlaylist();
                    // isPlayingSame was computed against the old list before it was replaced; when
                    // it is true, the service receives the new list.
                    if (isPlayingSame) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    if ((audioService != null) && (isPlayingThisPlaylist())
                            && (audioService.getState() == AudioService.State.Paused)) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ((playlistManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // No saved list is available, so the list is built afresh by expansion.
                expandPlaylist();
            } else if ((playlistManagerPrefix() + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
                boolean isPlayingSame = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() != null) {
                        if (audioService.getPlaylist().isSame(currentPlaylist)) {
                            isPlayingSame = true;
                        }
                    } else {
                        isPlayingSame = true;
                    }
                }
                final Playlist.RepeatMode loopMode = repeatMode();
                final Playlist.PlaylistMode shuffleMode = playlistMode();
                Playlist pl = managerPlaylist();
                if (pl != null) {
                    currentPlaylist = pl;
                    currentPlaylist.repeatMode = loopMode;
                    currentPlaylist.playlistMode = shuffleMode;
                    syncServicePlaylist(currentPlaylist);
                    refreshAdapter();
                    updateIndicators();
                    if (isPlayingSame) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops whether or not the manager held a list.
                stopRefreshAnimation();
            } else if ((playlistManagerPrefix() + "broadcast.PLAYLIST_SAVED").equals(action)) {
            } else if ((playlistManagerPrefix() + "broadcast.ERROR").equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for an unknown status name. Only an expansion error needs the
                    // spinner stopped.
                    PlaylistStatus ps = PlaylistStatus.valueOf(status);
                    switch (ps) {
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
