/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread. onHandleIntent
 * branches on the intent action. Each step records its progress both in the status field and in
 * shared preferences, so the static readStatus helpers can query it from any component. Results
 * are announced as local broadcasts. The latest playlist lives in a static field shared with
 * callers: LOAD fills it, EXPAND reads and replaces it, and SAVE writes it out, so EXPAND and SAVE
 * need a prior load or setCurrentPlaylist call. CANCEL is acted on in onStartCommand on the main
 * thread, where it flags the worker's in-flight loader or expander.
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
 * IntentService queues intents and handles them one at a time on a single worker thread, so LOAD,
 * EXPAND and SAVE requests run in the order they arrive.
 */
public class Audioplayer_1592507038_13910380d7_PlaylistManager
  extends IntentService
{
  /**
   * Volatile because the worker thread replaces these objects while onStartCommand and onDestroy
   * read them on the main thread.
   */
  private volatile Playlist.PlaylistLoader fileLoader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set on the main thread by a CANCEL intent and checked by the worker before expanding and after
   * loading.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Static, so the playlist outlives this service instance and is reachable through
   * getCurrentPlaylist and setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Mirrors the value last written to preferences by setStatus; error and not-loaded broadcasts
   * carry its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.";
  }
  
  /**
   * A maximum age of 0 turns off the staleness check in loadPlaylist, because that check needs
   * maxAge > 0; a file saved a year earlier still loads as FRESH.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.action.LOAD", null, context, Audioplayer_1592507038_13910380d7_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  public Audioplayer_1592507038_13910380d7_PlaylistManager()
  {
    super("Audioplayer_1592507038_13910380d7_PlaylistManager");
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Created here because onCreate always runs before any onHandleIntent call, and every
    // broadcast helper uses this instance.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A running save is left to finish; loading and expanding are cancelled.
    if (status != PlaylistStatus.SAVING) {
      if ((fileLoader != null) && ((fileLoader.isLoading()) || (fileLoader.isLoaded()))) {
        fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((expander != null) && ((expander.isRunning()) || (expander.isDone()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread before the intent is queued, so CANCEL reaches a load
    // or expand that is still running instead of waiting behind it in the queue.
    if ((intent != null) && ("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelled = true;
      if (fileLoader != null) {
        fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME");
        // When the extra is absent, the default of one day applies. A file saved 25
        // hours earlier then counts as STALE.
        long maxAge = intent.getLongExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
        // A null or empty filename skips loading and reports ERROR_LOADING.
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
          // A cancel can come from the flag or from either worker object being cancelled mid-run,
          // so all three are checked after the load returns.
          if ((cancelled) || ((fileLoader != null) && (fileLoader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else
          {
            // A null playlist that was not cancelled leaves the reason in status (STALE, NOT_FOUND
            // or ERROR_LOADING), and the not-loaded broadcast passes it on.
            if (loadedPlaylist != null)
            {
              Intent broadcast = new Intent();
              broadcast.setAction("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before the broadcast is sent, so receivers that call getCurrentPlaylist get
              // the new playlist.
              currentPlaylist = loadedPlaylist;
              broadcast.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", filename);
              broadcast.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                
              broadcastManager.sendBroadcast(broadcast);
              // Returning here keeps the not-loaded broadcast below from also being sent.
              return;
            }
            Intent broadcast = new Intent();
            broadcast.setAction("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.STATUS", status.name());
            broadcast.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", filename);
            
            broadcastManager.sendBroadcast(broadcast);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if ("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Copied to a local so a setCurrentPlaylist call during expansion cannot change which
        // playlist is expanded or reported.
        Playlist originalPlaylist = currentPlaylist;
        if (originalPlaylist != null)
        {
          String originalPlaylistId = originalPlaylist.id;
          
          // All four array IDs must be supplied; an absent extra defaults to 0, which is not a
          // valid resource ID.
          int filesResId = intent.getIntExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          
          String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME");
          // A null filename passes this test; savePlaylist then rejects it with ERROR_SAVING.
          boolean hasValidFileName = !"".equals(filename);
          
          boolean saveAfterExpanding = intent.getBooleanExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          boolean saveExpandedPlaylist = (hasValidFileName) && (saveAfterExpanding);
          
          Playlist expandedPlaylist = null;
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, originalPlaylist.id);
          }
          else
          {
            Resources resources = getResources();
            if (resources != null)
            {
              expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
              if (expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] types = resources.getStringArray(trackTypesResId);
                // The original's timestamp, path, name and cache key are copied so the expanded
                // playlist keeps the same identity.
                expander.lastModified = originalPlaylist.lastModified;
                expander.path = originalPlaylist.path;
                expander.playlistName = originalPlaylist.name;
                expander.cacheKey = originalPlaylist.cacheKey;
                expandedPlaylist = expander.expand(files, titles, descriptions, types).build();
              }
            }
          }
          // The expander may have been cancelled by a CANCEL intent while expand() was running, so
          // this is checked before the result is used.
          if ((expander != null) && (expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, originalPlaylistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // Called with the expanded playlist before currentPlaylist is switched to it.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            Intent broadcast = new Intent();
            broadcast.setAction("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            broadcast.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              
            broadcastManager.sendBroadcast(broadcast);
            // Saving comes after the EXPANDED broadcast, so status then moves on to SAVING and
            // ends as SAVED or ERROR_SAVING.
            if (saveExpandedPlaylist) {
              savePlaylist(expandedPlaylist, filename);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, originalPlaylistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // Whatever playlist is current gets saved; if none is set, savePlaylist reports
        // ERROR_SAVING.
        Playlist plistToSave = currentPlaylist;
        String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME");
        savePlaylist(plistToSave, filename);
      }
      else if ("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.action.CANCEL".equals(action)) {}
    }
  }
  
  /**
   * Returns the playlist only when it loads and passes the age check. Otherwise it returns null
   * and leaves the reason in status, except on cancellation, where status stays LOADING. With
   * maxAge of one day, a lastModified that lies ahead of now gives a negative diff and also counts
   * as STALE.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist playlist = null;
    fileLoader = new Playlist.PlaylistLoader();
    try
    {
      // Sampled before the load, so time spent reading the file does not add to the file's age.
      long now = System.currentTimeMillis();
      
      fileLoader.load(this, filename);
      // A cancelled load returns null without a new status; the caller detects it through
      // isCancelled.
      if ((fileLoader.isCancelled()) || (fileLoader.isFailed())) {
        if (fileLoader.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
      }
      long diff = now - fileLoader.lastModified;
      if ((maxAge > 0L) && ((diff < 0L) || (diff > maxAge)))
      {
        setStatus(PlaylistStatus.STALE);
      }
      else
      {
        playlist = fileLoader.toPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService hears only about fresh playlists; stale ones are never converted.
        AudioService.onPlaylistLoaded(playlist);
      }
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException is a subclass of IOException, so it must be caught first to get its
      // own NOT_FOUND status.
      setStatus(PlaylistStatus.NOT_FOUND);
      
      return null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
      return null;
    }
    return playlist;
  }
  
  private void savePlaylist(Playlist playlist, String filename)
  {
    // A missing playlist, a null filename or an empty filename produces an error broadcast, and
    // nothing is written.
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Replaces fileLoader with one that wraps the playlist; while status is SAVING, onDestroy does
    // not cancel it.
    fileLoader = new Playlist.PlaylistLoader(playlist);
    try
    {
      fileLoader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(filename);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  /**
   * Every status change goes through here so that the field and the stored preference stay equal.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }
  
  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences settings = getSharedPreferences("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager", MODE_PRIVATE);
    if (settings == null) {
      return;
    }
    SharedPreferences.Editor editor = settings.edit();
    if (editor == null) {
      return;
    }
    editor.putString(key, status.name());
    // commit writes synchronously, so a readStatus call made right after sees the new value.
    editor.commit();
  }
  
  /**
   * Returns UNKNOWN when no status has been stored yet; otherwise parses the stored enum name.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences settings = contextWrapper.getSharedPreferences("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager", MODE_PRIVATE);
    if ((settings != null) && (settings.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    // True while a LOAD or EXPAND request is in progress, according to the stored status.
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    // True while a SAVE, or the save step after an expansion, or an EXPAND is in progress.
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  private void broadcastSaved(String filename)
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", filename);
    
    broadcastManager.sendBroadcast(broadcast);
  }
  
  /**
   * The status name is always included so receivers can tell which step failed; filename and
   * playlist ID are added only when known.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.ixlerel.dev16586.app793250.Audioplayer_1592507038_13910380d7.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      broadcast.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcast.putExtra("com.ixlerel.dev16586.app793250.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(broadcast);
  }
}
