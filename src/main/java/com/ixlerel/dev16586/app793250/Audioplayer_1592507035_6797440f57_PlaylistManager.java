/*
 * Runs playlist jobs on the IntentService worker thread and reports each outcome to the rest of
 * the app through local broadcasts. onHandleIntent picks a path by action: LOAD reads a file and
 * keeps it only if recent enough, EXPAND builds a new playlist from four resource string arrays
 * applied to the shared current playlist and can save it, and SAVE writes the current playlist. A
 * CANCEL intent is acted on in onStartCommand on the main thread, flagging the volatile fields the
 * worker checks between steps. Each status change goes both to a field and to shared preferences,
 * so the static is/read helpers can query progress from any Context.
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

public class Audioplayer_1592507035_6797440f57_PlaylistManager extends IntentService {

	/**
	 * With its trailing dot removed, this prefix is also the shared preferences file name used by
	 * storeStatus and readStatus, so both must derive it the same way.
	 */
	public static String getActionPrefix() {
        return "com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.";
    }

    private static final String STATUS = "STATUS";

    private LocalBroadcastManager broadcaster;
    /**
     * Written on the worker thread and read in onDestroy and sendError, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so the result outlives this service instance; set only after a successful load or
     * expand, and read as the source for EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true here, so after a CANCEL every later LOAD or EXPAND handled by this
     * instance reports cancellation.
     */
    private volatile boolean cancelled;

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1592507035_6797440f57_PlaylistManager() {
		super("Audioplayer_1592507035_6797440f57_PlaylistManager");
	}

	@Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

	@Override
	public void onDestroy() {
		// While saving, loader holds the saver built in savePlaylist, so it is left untouched and
		// the write can finish.
		if (status!=PlaylistStatus.SAVING && loader!=null && (loader.isLoading() || loader.isLoaded())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander!=null && (expander.isRunning() || expander.isDone())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.action.CANCEL".equals(action)) {
            	cancelled = true;
            	if (loader != null) {
            		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
            	stopSelf();
            }
        }
    	return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(final Intent intent) {
		final Resources res;
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME");
				// The default maximum age is one day.
				final long interval = intent.getLongExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				final Playlist playlist;
				if (filename!=null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, interval);
					// Cancellation is checked before the result, so a playlist that finished
					// loading after a cancel is still discarded.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(filename, null);
					} else if (playlist != null) { // got playlist
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", filename);
						broadcastIntent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					} else { // playlist not loaded
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
				}
			} else if ("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist source = currentPlaylist;
				if (source != null) {
					final String sourceId = source.id;
					// An absent extra gives resource id 0, which getStringArray rejects with
					// Resources.NotFoundException, so callers must supply all four ids.
					final int filesId = intent.getIntExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesId = intent.getIntExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME");
					// A missing filename is not the empty string, so the flag is still read; if it
					// is true, savePlaylist then rejects the null name and broadcasts
					// ERROR_SAVING.
					final boolean save = !"".equals(filename)?intent.getBooleanExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false):false;
					final Playlist playlist;
					// A cancel that arrived before this job starts skips expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, source.id);
						playlist = null;
					} else if (source != null && (res=getResources()) != null) {
						// The expander is given the source's identity and metadata so the built
						// playlist keeps its id, path, name and cache key.
						expander = new Playlist.PlaylistExpander(source.id, source.source);
						if (expander!=null) {
							final String[] files = res.getStringArray(filesId);
							final String[] titles = res.getStringArray(titlesId);
							final String[] descriptions = res.getStringArray(descriptionsId);
							final String[] types = res.getStringArray(typesId);
							expander.lastModified = source.lastModified;
							expander.path = source.path;
							expander.playlistName = source.name;
							expander.cacheKey = source.cacheKey;
							playlist = expander.expand(files, titles, descriptions, types).build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					// Cancellation wins over a built playlist, mirroring the LOAD path.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, sourceId);
					} else if (playlist != null) {
						// AudioService is told before currentPlaylist is replaced and receivers
						// are notified, and saving happens last, after the broadcast.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendError(null, sourceId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				}
			} else if ("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist or no filename, savePlaylist falls through to
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME"));
			} else if ("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the status ends as FRESH; age is measured from a time taken
	 * before loading. A non-positive interval disables the age check. Example: interval 86,400,000
	 * ms and a file modified three hours earlier gives age 10,800,000, within range, so FRESH. A
	 * lastModified in the future gives a negative age and is STALE unless the interval is
	 * non-positive.
	 */
	private Playlist loadPlaylist(String filename, long interval) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long age = now - loader.lastModified;
					if (interval <= 0 || (age >= 0 && age <= interval)) {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException io) {
				io.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * The early return marks success; every other path, including an IOException, reaches
	 * ERROR_SAVING below.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) { // got playlist
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendSaved(filename);
					return;
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}	
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(filename, null);
	}

	/**
	 * Keeping the field and the preference in step lets sendError use the field while other
	 * components read the stored copy.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS, status);
	}

	private void storeStatus(final String key, final PlaylistStatus status) {
    	final SharedPreferences prefs = this.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length()-1), MODE_PRIVATE);
        if (prefs != null) {
        	final SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putString(key, status.name());
        		// commit writes synchronously, so a status read right after setStatus already sees
        		// the new value.
        		editor.commit();
        	}
        }
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
     * the stored name matches no constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final String name = getActionPrefix().substring(0, getActionPrefix().length()-1);
		final SharedPreferences prefs = ctx.getSharedPreferences(name, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			final String key = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(key);
		}
		return status;
    }
	
	static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file however old it is.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.action.LOAD", null, context, Audioplayer_1592507035_6797440f57_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

	private void sendSaved(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * The status extra is read from the field when this runs, which is why every caller sets the
	 * status first.
	 */
	private void sendError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}

}
