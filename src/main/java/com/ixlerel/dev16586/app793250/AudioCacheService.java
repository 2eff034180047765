/*
 * Runs an Android service that keeps per-playlist maps from audio URLs to cached files and drives
 * downloads, saves and loads by starting helper services that answer through local broadcasts.
 * Callers choose the active map with setCurrentFile, then download, cancel, delete or query items,
 * and every such call acts on currentCache. FileDownloader, AudioCacheSaver, AudioCacheLoader and
 * AudioCacheUpdater report back to four inner receivers, which update item status, adjust the
 * pending-download set and re-broadcast results under this service's own actions. A foreground
 * notification stays up while activeDownloads is above zero, and when the count drops back a save
 * starts if any status changed since the last acknowledged save. The static cacheMaps registry
 * holds maps by cache file name, so a map stays reachable by name outside one service instance.
 */
package com.ixlerel.dev16586.app793250;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheManager {

    /**
     * Name of the cache file whose map is currentCache; empty until setCurrentFile picks one.
     * While empty, SAVE_CACHE and LOAD_CACHE intents without a FILENAME extra reach startSave or
     * loadCache with no name and do nothing.
     */
    private String currentFilename = "";
    /**
     * A cache file to load once the running save ends: each of the saver's SAVED, CANCELLED and
     * ERROR results loads it and clears it, and loadCache or a matching LOADED result also clears
     * it.
     */
    private String pendingFilename = "";

    /**
     * Static, so entries outlive a single service instance. Created lazily by registerCacheMap;
     * ConcurrentHashMap rejects null keys and values, which is why registerCacheMap checks both
     * before touching it.
     */
    private static Map<String, AudioCacheMap> cacheMaps; // filename : cache map

    /**
     * Stamped on every status change and after a load or merge; compared with lastSaveTime by
     * hasPendingSave to decide whether the map has unsaved changes.
     */
    private long lastChangeTime;
    /**
     * Stamped only when AudioCacheSaver reports SAVED for the file in savingFilename.
     */
    private long lastSaveTime;

    /**
     * URLs whose download was started here or reported as DOWNLOADING and has not yet finished,
     * been cancelled or failed. Kept null while empty, so every reader checks for null first.
     */
    private Set<String> queuedUrls;
    /**
     * Name of the save in flight, or empty; startSave refuses a second save of the same name until
     * the saver receiver clears it.
     */
    private String savingFilename;
    /**
     * Name of the load in flight, or empty; loadCache refuses a second load of the same name until
     * the loader receiver clears it.
     */
    private String loadingFilename;

    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    /**
     * Number of download requests holding the foreground notification: raised by
     * showDownloadNotification, lowered by onDownloadFinished and clamped so it never stays below
     * zero.
     */
    private int activeDownloads;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Attached to every map this service builds or takes over; turns a map's own file deletion
     * result into a DELETED broadcast on success or an ERROR broadcast carrying the formatted
     * message on failure.
     */
    private AudioCacheMap.CacheDeleteListener deleteListener = new AudioCacheMap.CacheDeleteListener() {
        @Override
        public final void onFileDeleted(String url, String path, boolean success) {
            if (success) {
                notifyDeleted(url, path);
            } else {
                notifyErrorMessage(url, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Built during field initialization, when statusListener is not yet assigned; onCreate
     * attaches the listener and also rebuilds the map if it is null or AudioCacheMap.EMPTY.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);

    /**
     * Each status change is stamped, broadcast locally as STATUS_CHANGE with the status name and
     * URL, and then forwarded to the external listener if one is set.
     */
    private AudioCacheManager.CacheStatusListener statusListener = new AudioCacheManager.CacheStatusListener() {
        @Override
        public final void onStatusChanged(String url, CacheItem.CacheStatus status) {
            // This stamp is what makes hasPendingSave true, so saveIfChanged and ONLY_IF_CHANGED
            // saves fire after any status change.
            lastChangeTime = System.currentTimeMillis();
            // notify local listeners.
            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.ixlerel.dev16586.app793250.extra.STATUS", status.name());
            intent.putExtra("com.ixlerel.dev16586.app793250.extra.FILE", url);
            localBroadcastManager.sendBroadcast(intent);
            // notify external listener.
            if (externalStatusListener != null) {
                externalStatusListener.onStatusChanged(url, status);
            }
        }
    };

    /**
     * Optional extra listener; while null, status changes only go out as local broadcasts.
     */
    private AudioCacheManager.CacheStatusListener externalStatusListener;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before any receiver is registered and before statusListener can fire, since
        // both send through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on; the id "audio_cache" has to match the one
        // passed to the builder in getNotificationBuilder or the download notification has no
        // channel there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        // From here on every status change of the current map is stamped and broadcast.
        currentCache.statusListener = statusListener;

        // Each receiver listens only on the local broadcast manager for the result actions of one
        // helper service, and onDestroy unregisters it and sets it back to null.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev16586.app793250.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Cleared so the first save of any name passes the duplicate check in startSave.
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                // Cleared so the first load of any name passes the duplicate check in loadCache.
                loadingFilename = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev16586.app793250.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev16586.app793250.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the action; START only brings the service up so its receivers are
        // registered, and the other actions map to save, load, download and delete.
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev16586.app793250.AudioCache.action.START")) {
            // service started.
        } else if (action.equals("com.ixlerel.dev16586.app793250.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
            // A missing or empty FILENAME falls back to the current file; if that is empty too,
            // the null or empty name makes startSave do nothing.
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                // in this case, we save the filename we are currently working with and not the passed one.
                filename = currentFilename;
            }
            // With ONLY_IF_CHANGED false the save always starts; with true it starts only when a
            // status changed after the last acknowledged save.
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev16586.app793250.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasPendingSave()) {
                saveCache(filename);
            }
        } else if (action.equals("com.ixlerel.dev16586.app793250.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                // in this case, we load the filename we are currently working with and not the passed one.
                filename = currentFilename;
            }
            loadCache(filename);
        } else if (action.equals("com.ixlerel.dev16586.app793250.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.ixlerel.dev16586.app793250.AudioCache.action.DOWNLOAD")) {
            // Missing boolean extras read as false and a missing autoplay intent as null, so a
            // bare DOWNLOAD intent is a plain, non-overwriting download.
            download(intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI"),
                    intent.getBooleanExtra("com.ixlerel.dev16586.app793250.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY_INTENT"));
        } else if (action.equals("com.ixlerel.dev16586.app793250.AudioCache.action.DELETE")) {
            deleteCachedFile(intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI"));
        }

        // The system will not recreate this service after killing it unless new start intents are
        // pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Saves the current map under currentFilename only when hasPendingSave holds; with an empty
     * currentFilename startSave ignores the call. Called when the last download finishes and on
     * destroy.
     */
    private void saveIfChanged() {
        if (hasPendingSave()) {
            startSave(currentFilename, currentCache);
        }
    }

    private void saveCache(String filename) {
        startSave(filename, currentCache);
    }

    /**
     * The map is put in the registry under the same name sent as FILENAME before the saver starts,
     * so it can be found there by that name. Null or empty names, a null map, or a name already
     * saving are ignored. ContextCompat starts a foreground service on API 26 and up and a plain
     * one below.
     */
    private void startSave(String filename, AudioCacheMap cacheMap) {
        if (filename != null && filename.length() > 0 && cacheMap != null && !filename.equals(savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCacheMap(filename, cacheMap);
            intent.putExtra("com.ixlerel.dev16586.app793250.extra.FILENAME", filename);
            savingFilename = filename;
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * The loader's answer arrives in AudioCacheLoaderReceiver, which clears loadingFilename.
     * Loading the name held in pendingFilename here also clears it so the saver receiver does not
     * load it a second time.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev16586.app793250.extra.FILENAME", filename);
            loadingFilename = filename;
            startService(intent);
            if (filename.equals(pendingFilename)) {
                pendingFilename = "";
            }
        }
    }

    /**
     * A null map removes the entry for the name; a null or empty name is ignored. The registry is
     * created on first use.
     */
    public static void registerCacheMap(String filename, AudioCacheMap cacheMap) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (cacheMaps != null) {
                if (cacheMap != null) {
                    cacheMaps.put(filename, cacheMap);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, an unknown name, or before any map was registered.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        AudioCacheMap cacheMap = null;
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            cacheMap = cacheMaps.get(filename);
        }
        return cacheMap;
    }

    /**
     * Starts loading the specified cache file so that it is merged into the current cache and then deleted,
     * unless the file was previously marked as not found or is the current one.
     *
     * @param filename
     */
    public final void scheduleMergeAndDelete(String filename) {
        // The name must not be null. Names flagged by markNotFound under "notfound_" plus the name
        // are skipped, as is the current file. The loader replies with MERGE_AND_DELETE set, so
        // LOADED leads to mergeAndDeleteCache and FILE_NOT_FOUND sets the flag so later calls skip
        // the name.
        if (filename.length() > 0) {
            boolean notFound = false;
            SharedPreferences settings = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (settings != null) {
                notFound = settings.getBoolean("notfound_" + filename, false);
            }
            if (!notFound) {
                if (!filename.equals(currentFilename)) {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.ixlerel.dev16586.app793250.extra.FILENAME", filename);
                    intent.putExtra("com.ixlerel.dev16586.app793250.extra.MERGE_AND_DELETE", true);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Makes the map for the given name current. With no map registered, an empty map is registered
     * and becomes current at once while a load starts; with one registered, listeners are
     * reattached and, when asked, merge is called on it with the old current map.
     */
    private void switchCache(String filename, boolean mergeIfNeeded) {
        // schedule load of @filename if its cache map is not registered yet.
        AudioCacheMap cacheMap = getCacheMap(filename);
        if (cacheMap == null) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            // The new map carries this service's listeners from the start, so changes made before
            // the load finishes are stamped and broadcast.
            cacheMap.statusListener = statusListener;
            registerCacheMap(filename, cacheMap);
            loadCache(filename);
        } else {
            // A registered map may have been built or used elsewhere, so both listeners are set
            // again before it becomes current.
            cacheMap.deleteListener = deleteListener;
            cacheMap.statusListener = statusListener;
            if (mergeIfNeeded) {
                if (currentCache != null && cacheMap != currentCache) {
                    cacheMap.merge(currentCache);
                }
            }
        }
        currentCache = cacheMap;
        // The loader receiver accepts a plain LOADED result only when its name equals
        // currentFilename, which is set here before the load can answer.
        currentFilename = filename;
    }



    /**
     * If currentFilename is empty the current cache is merged into the cache of the new filename.
     * Otherwise, if the new filename is different, the current cache map is registered and saved,
     * then the cache of the new filename becomes current (scheduling a load if it is not registered yet).
     *
     * @param filename
     */
    public final void setCurrentFile(String filename) {
        // The name must not be null. The same name does nothing. With a current name, the old map
        // is registered under it and saved, then the new map replaces it without merging. With no
        // current name, items gathered before any file was chosen are kept: switchCache merges, so
        // a current map of three items switching to a registered "p1" has merge called on p1's map
        // with those items.
        if (filename.length() > 0) {
            if (currentCache != null) {
                if (filename.equals(currentFilename)) {
                    // file already set.
                    return;
                }
                if (currentFilename != null && currentFilename.length() > 0) {
                    registerCacheMap(currentFilename, currentCache);
                    saveCache(currentFilename);
                } else {
                    switchCache(filename, true);
                    return;
                }
            }
            switchCache(filename, false);
        }
    }

    /**
     * Example: a change stamped at 1000 and a save acknowledged at 1200 gives 1000 > 1200, false,
     * so nothing is saved; a new change at 1300 makes it true again.
     */
    private boolean hasPendingSave() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * The set is created on first use; adding a URL already present changes nothing.
     */
    private void addPendingDownload(String url) {
        if (queuedUrls == null) {
            queuedUrls = new ArraySet<>();
        }
        queuedUrls.add(url);
    }

    final boolean isPendingDownload(String url) {
        return queuedUrls != null && url != null && queuedUrls.contains(url);
    }

    /**
     * Plain download: no overwrite, no autoplay, no play intent.
     */
    public final boolean startDownload(String url) {
        return download(url, false, false, null);
    }

    /**
     * One builder is created lazily and reused, so progress updates change the text and bar of the
     * same ongoing notification; setOnlyAlertOnce keeps those updates from alerting again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Schedule a new download using {@link FileDownloader}.
     * <p>
     * Do nothing if already in queue.
     *
     * @param url      The download source.
     * @param overwrite Whether to enforce overwriting existing file or not.
     */
    public final boolean download(String url, boolean overwrite, boolean playNow, PendingIntent autoPlayIntent) {
        // Returning before the notification is shown keeps a repeated request for a queued URL
        // from raising activeDownloads.
        if (isPendingDownload(url)) {
            return true;
        }
        // try to display an initial notification.
        Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();
        showDownloadNotification(notification);
        if (currentCache != null && url != null && url.length() > 0) {
            // Without overwrite, a cached URL whose file still exists is reported as already
            // cached and made READY; if the file is gone the code falls through and downloads it
            // again.
            if (!overwrite && currentCache.isCached(url)) {
                String path = currentCache.getFilePath(url);
                File file = new File(path);
                if (file.exists()) {
                    currentCache.setStatus(url, CacheItem.CacheStatus.READY);
                    notifyAlreadyInCache(url, path);
                    onDownloadFinished();
                    return true;
                }
            }
            // With no network, the status is left as it was and the method falls to
            // onDownloadFinished and returns false.
            if (NetworkUtils.isAvailable()) {
                currentCache.setStatus(url, CacheItem.CacheStatus.QUEUED);
                // The cache directory is created before the target path is derived and stored for
                // the URL.
                File downloadPath = new File(currentCache.getDirectory());
                downloadPath.mkdirs();
                String filePath = currentCache.createFilePath(url);
                currentCache.setFilePath(url, filePath);
                // Start downloading.
                Intent i = new Intent(this, FileDownloader.class);
                i.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", url);
                i.putExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH", currentCache.getFilePath(url));
                i.putExtra("com.ixlerel.dev16586.app793250.extra.ACCEPT_HEADER", "audio/*");
                i.putExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY", playNow);
                // The download is tagged with the cache file current now; when the result arrives
                // the receiver compares this tag with currentFilename, so a download that ends
                // after a file switch is routed to AudioCacheUpdater.
                i.putExtra("com.ixlerel.dev16586.app793250.extra.AUDIO_CACHE_FILENAME", currentFilename);
                i.putExtra("com.ixlerel.dev16586.app793250.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoPlayIntent != null) {
                    i.putExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY_INTENT", autoPlayIntent);
                }
                i.putExtra("com.ixlerel.dev16586.app793250.extra.OVERWRITE", false);
                // FileDownloader receives an accept header for audio types and a list holding
                // text/html as a MIME type it must not accept.
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                i.putStringArrayListExtra("com.ixlerel.dev16586.app793250.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(i);
                // Recording the URL here is what later lets the downloader receiver lower
                // activeDownloads for it.
                addPendingDownload(url);
                return true;
            }
        }
        onDownloadFinished();
        return false;
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled; the downloader's CANCELLED broadcast later
     * sets the status and releases the notification count.
     */
    public final void cancelDownload(String url) {
        if (currentCache != null && url != null && url.length() > 0) {
            CacheItem.CacheStatus status = currentCache.getStatus(url);
            if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
                Intent intent = new Intent("com.ixlerel.dev16586.app793250.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", url);
                intent.putExtra("com.ixlerel.dev16586.app793250.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.ixlerel.dev16586.app793250.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    /**
     * Returns true whenever the URL is cached in the current map, even when its path is empty or
     * deletion is still running. An existing file is deleted asynchronously and the callback
     * clears the cached flag, sets READY and broadcasts DELETED or an error; a missing file is
     * marked not cached at once with no broadcast.
     */
    public final boolean deleteCachedFile(String url) {
        if (currentCache != null && url != null && url.length() > 0 && currentCache.isCached(url)) {
            String filePath = currentCache.getFilePath(url);
            if (filePath != null && filePath.length() > 0) {
                File mediaFile = new File(filePath);
                if (mediaFile.exists()) {
                    // delete the file, then mark not cached.
                    FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                        @Override
                        public final void onDeleteFinished(boolean deleted) {
                            if (deleted) {
                                // Update status.
                                currentCache.setCached(url, false);
                                currentCache.setStatus(url, CacheItem.CacheStatus.READY);
                                notifyDeleted(url, filePath);
                            } else {
                                notifyErrorMessage(url, getString(R.string.unable_to_delete_file, filePath));
                            }
                        }
                    });
                    fileDeleteTask.execute(filePath);
                } else {
                    currentCache.setCached(url, false);
                    currentCache.setStatus(url, CacheItem.CacheStatus.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * This and the following accessors delegate to currentCache and return an empty string, false,
     * or nothing when the map is null, as after onDestroy.
     */
    public final String getCacheDirectory() {
        if (currentCache != null) {
            return currentCache.getDirectory();
        }
        return "";
    }

    public final CacheItem getCacheItem(String url) {
        if (currentCache != null) {
            return currentCache.getItem(url);
        }
        // An empty item stands in for the result when there is no current map.
        return CacheItem.empty();
    }

    public final boolean containsItem(String url) {
        if (currentCache != null) {
            return currentCache.contains(url);
        }
        return false;
    }

    public final boolean isCached(String url) {
        if (currentCache != null) {
            return currentCache.isCached(url);
        }
        return false;
    }

    public final void setCached(String url, boolean cached) {
        if (currentCache != null) {
            currentCache.setCached(url, cached);
        }
    }

    public final void setDownloadId(String url, int downloadId) {
        if (currentCache != null) {
            currentCache.setDownloadId(url, downloadId);
        }
    }

    public final void setStatus(String url, CacheItem.CacheStatus status) {
        if (currentCache != null) {
            currentCache.setStatus(url, status);
        }
    }

    public final void setDownloadIdAndStatus(String url, int downloadId, CacheItem.CacheStatus status) {
        if (currentCache != null) {
            currentCache.setDownloadIdAndStatus(url, downloadId, status);
        }
    }

    public final String getFilePath(String url) {
        if (currentCache != null) {
            return currentCache.getFilePath(url);
        }
        return "";
    }

    public final String getCachedFileName(String url) {
        if (currentCache != null) {
            return currentCache.getFileName(url);
        }
        return "";
    }

    /**
     * The path of the file fileName in the cache directory.
     */
    public final String getCacheFilePath(String fileName) {
        return new File(getCacheDirectory(), fileName).getPath();
    }

    /**
     * Keeps the position to resume the URL's playback from.
     */
    public final void setPosition(String url, int position) {
        if (currentCache != null) {
            currentCache.setPosition(url, position);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the final save, so the SAVED answer for that save is
        // not received by this instance.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        // The map can stay reachable through the static registry after this instance is gone, so
        // both listeners are dropped to stop it calling back into a destroyed service.
        if (currentCache != null) {
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Bound clients get a binder wrapping this service and use its public methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {

        // Return the communication channel to the service.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    /**
     * Sent for downloads finished into the current map and for updates applied by
     * AudioCacheUpdater.
     */
    final void notifyDownloaded(String url, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH", filePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void notifyAlreadyInCache(String url, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH", filePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void notifyLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void notifyCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void notifyDeleted(String url, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH", filePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE extra and no message, used when no URL or message is known.
     */
    final void notifyError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void notifyErrorMessage(String url, String message) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.FILE", url);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Persists the flag that scheduleMergeAndDelete checks; apply writes in the background. Static
     * with an explicit Context so the loader receiver can call it with the outer service. Null or
     * empty names are ignored.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences settings = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Returns false for a null or empty name, the current name, or a name with no registered map.
     * Otherwise the loaded map gets this service's listeners, has merge called on it with the
     * current map, becomes current and is registered under currentFilename; the old file is then
     * deleted from app-private storage, flagged not found and dropped from the registry.
     */
    private boolean mergeAndDeleteCache(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(currentFilename)) {
            AudioCacheMap cacheMap = getCacheMap(filename);
            if (cacheMap != null) {
                cacheMap.deleteListener = deleteListener;
                cacheMap.statusListener = statusListener;
                if (cacheMap != currentCache && currentCache != null) {
                    cacheMap.merge(currentCache);
                }
                currentCache = cacheMap;
                registerCacheMap(currentFilename, currentCache);
                // getFileStreamPath resolves the name inside the app's private files directory,
                // where cache files live under their plain names.
                File file = getFileStreamPath(filename);
                final String path = file.getAbsolutePath();
                if (file.exists()) {
                    FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                        @Override
                        public final void onDeleteFinished(boolean deleted) {
                        }
                    });
                    fileDeleteTask.execute(path);
                }
                // Flagging the name stops later scheduleMergeAndDelete calls from loading a file
                // that has just been merged and deleted.
                markNotFound(this, filename);
                if (filename != null && filename.length() > 0) {
                    if (cacheMaps != null) {
                        cacheMaps.remove(filename);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * When the last URL is removed the set goes back to null.
     */
    private void removePendingDownload(String url) {
        if (queuedUrls != null) {
            queuedUrls.remove(url);
            if (queuedUrls.isEmpty()) {
                queuedUrls = null;
            }
        }
    }

    /**
     * Example: two downloads running give 2; the first finish gives 1 and nothing else happens,
     * the second gives 0, starts a save if anything changed, and removes the foreground
     * notification.
     */
    private void onDownloadFinished() {
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Every request posts under the same id, so repeated calls update one notification instead of
     * stacking several.
     */
    private void showDownloadNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Does nothing when the cache file name, the URL passed as ownerCacheFilename, or the
     * downloaded path is null or empty. The previous intent's extras, including AUTOPLAY and
     * AUTOPLAY_INTENT, are copied first and the three explicit extras then set or override their
     * keys; the updater receiver reads the same keys from the SAVED broadcast.
     */
    private void startCacheUpdater(String audioCacheFilename, String ownerCacheFilename, String cachedFilePath, Intent prevIntent) {
        if (audioCacheFilename == null || audioCacheFilename.isEmpty()) {
            return;
        }
        if (ownerCacheFilename == null || ownerCacheFilename.isEmpty()) {
            return;
        }
        if (cachedFilePath == null || cachedFilePath.isEmpty()) {
            return;
        }
        Intent intent = new Intent("com.ixlerel.dev16586.app793250.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                getApplicationContext(), AudioCacheUpdater.class);
        if (prevIntent != null) {
            intent.putExtras(prevIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.AUDIO_CACHE_FILENAME", audioCacheFilename);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.KEY", ownerCacheFilename);
        intent.putExtra("com.ixlerel.dev16586.app793250.extra.PATH", cachedFilePath);
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Derives the file name from path
     */
    static String getFileName(String path) {
        // Example: "/music/a/song.mp3" gives "song.mp3"; "C:\x\y.ogg" with no forward slash gives
        // "y.ogg"; a name with no separator comes back unchanged, and null gives "".
        if (path == null) return "";
        int index = path.lastIndexOf('/');
        if (index < 0) {
            index = path.lastIndexOf('\\');
        }
        if (index >= 0) {
            index++; // advance by separator.
            path = path.substring(index);
        }
        return path;
    }

    /**
     * Handles FileDownloader results. A result counts for the current map when its tag equals
     * currentFilename or the current map already holds the URL; a result not tagged with the
     * current file is also handed to AudioCacheUpdater, so both can happen for one URL.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String audioCacheFilename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.AUDIO_CACHE_FILENAME");
            // A null tag is never current; such a result reaches startCacheUpdater, which drops
            // it.
            boolean fromCurrentPlaylist = (audioCacheFilename != null) && audioCacheFilename.equals(currentFilename);

            if ("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (fromCurrentPlaylist || currentCache.contains(url)) {
                        String filePath = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH");
                        currentCache.setStatus(url, CacheItem.CacheStatus.DOWNLOADING);
                        // Recording the URL lets its later DOWNLOADED, CANCELLED or ERROR result
                        // lower activeDownloads even if the download was started from another
                        // cache file.
                        addPendingDownload(url);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", url);
                        downloadingIntent.putExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH", filePath);
                        localBroadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }
            if ("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    boolean isPendingDownload = false;
                    if (fromCurrentPlaylist || currentCache.contains(url)) {
                        String filePath = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH");
                        currentCache.setCached(url, true);
                        currentCache.setStatus(url, CacheItem.CacheStatus.DOWNLOADED);
                        boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY", false);
                        if (autoPlay) {
                            PendingIntent playIntent = intent.getParcelableExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY_INTENT");
                            if (playIntent != null) {
                                try {
                                    playIntent.send();
                                } catch (PendingIntent.CanceledException ignored) {
                                }
                            }
                        }
                        // Read before removePendingDownload, since removal would make
                        // isPendingDownload false and the count would never drop.
                        isPendingDownload = fromCurrentPlaylist || isPendingDownload(url);
                        removePendingDownload(url);
                        notifyDownloaded(url, filePath);
                        if (isPendingDownload) {
                            onDownloadFinished();
                        }
                    }
                    // when the download belongs to a cache file other than the current one.
                    if (!fromCurrentPlaylist) {
                        String path = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH");
                        startCacheUpdater(audioCacheFilename, url, path, intent);
                    }
                }
            } else if ("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (fromCurrentPlaylist || currentCache.contains(url)) {
                        // Missing byte counts read as 0; both are cast to int for the progress
                        // bar.
                        long bytesRead = intent.getLongExtra("com.ixlerel.dev16586.app793250.extra.PROGRESS_BYTES", 0L);
                        long totalBytes = intent.getLongExtra("com.ixlerel.dev16586.app793250.extra.TOTAL_BYTES", 0L);
                        String filePath = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH");
                        String filename = filePath != null ? getFileName(filePath) : "";
                        // Update the ongoing foreground notification progress.
                        Notification notification = getNotificationBuilder()
                                .setContentText(filename)
                                .setProgress((int) totalBytes, (int) bytesRead, false)
                                .build();
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if ("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (fromCurrentPlaylist || currentCache.contains(url)) {
                        currentCache.setStatus(url, CacheItem.CacheStatus.CANCELLED);
                        // The notification count is released only for tagged or pending downloads,
                        // matching how it was raised.
                        if (fromCurrentPlaylist || isPendingDownload(url)) {
                            removePendingDownload(url);
                            onDownloadFinished();
                        }
                    }
                }
            } else if ("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (fromCurrentPlaylist || currentCache.contains(url)) {
                        currentCache.setStatus(url, CacheItem.CacheStatus.ERROR);
                        String errorMessage = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.ERROR_MESSAGE");
                        // A non-empty message is re-broadcast with the URL; otherwise the generic
                        // error goes out with an empty FILE.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.ixlerel.dev16586.app793250.extra.ERROR_MESSAGE", errorMessage);
                            errorIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FILE", url);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        } else {
                            notifyError();
                        }
                        if (fromCurrentPlaylist || isPendingDownload(url)) {
                            removePendingDownload(url);
                            onDownloadFinished();
                        }
                    }
                }
            }
        }
    }

    /**
     * Results whose name differs from savingFilename are ignored as stale. Each accepted result
     * clears savingFilename and starts any pending load, but only SAVED stamps lastSaveTime, so a
     * cancelled or failed save leaves hasPendingSave true.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        /**
         * Handles the saved, cancelled and error broadcasts of {@link AudioCacheSaver}.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev16586.app793250.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // Stamping here makes hasPendingSave false until the next status change.
                    lastSaveTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev16586.app793250.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(savedIntent);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev16586.app793250.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    notifyCancelled(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev16586.app793250.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    notifyError();
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results. Merge-mode results come from scheduleMergeAndDelete; plain
     * results answer loadCache and are accepted only for the current file, or for the name in
     * loadingFilename when cancelled, missing or failed.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        /**
         * Handles the loaded, file not found, cancelled and error broadcasts of {@link AudioCacheLoader}.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev16586.app793250.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        // The change stamp and LOADED broadcast follow only a completed merge; a
                        // false return leaves state unchanged.
                        if (mergeAndDeleteCache(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            notifyLoaded(filename);
                        }
                    } else {
                        if (filename.equals(currentFilename)) {
                            // switchCache finds the map registered under this name, reattaches
                            // listeners and calls merge on it with the old current map when the
                            // two are different objects.
                            switchCache(filename, true);
                            if (filename.equals(pendingFilename)) {
                                pendingFilename = "";
                            }
                            lastChangeTime = System.currentTimeMillis();
                            notifyLoaded(filename);
                            loadingFilename = "";
                        }
                    }
                }
            } else if ("com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
                if (filename != null && filename.equals(loadingFilename)) {
                    notifyCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev16586.app793250.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    // Persisting the flag stops scheduleMergeAndDelete from trying this file
                    // again; merge-mode errors are not flagged and stay eligible for a later
                    // attempt.
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        notifyError();
                        loadingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev16586.app793250.extra.MERGE_AND_DELETE", false);
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        notifyError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results, where KEY holds the downloaded URL. On SAVED the autoplay
     * intent is sent when requested and DOWNLOADED is broadcast either way, while activeDownloads
     * drops only for URLs still pending. Cancelled or failed updates only release pending URLs.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        /**
         * Handles the saved, cancelled and error broadcasts of {@link AudioCacheUpdater}.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev16586.app793250.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.PATH");
                    boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        PendingIntent playIntent = intent.getParcelableExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY_INTENT");
                        if (playIntent != null) {
                            try {
                                playIntent.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }
                    if (isPendingDownload(key)) {
                        removePendingDownload(key);
                        notifyDownloaded(key, path);
                        onDownloadFinished();
                    } else {
                        notifyDownloaded(key, path);
                    }
                }
            } else if ("com.ixlerel.dev16586.app793250.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.KEY");
                if (key != null && key.length() > 0 && isPendingDownload(key)) {
                    removePendingDownload(key);
                    onDownloadFinished();
                }
            } else if ("com.ixlerel.dev16586.app793250.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.KEY");
                if (key != null && key.length() > 0 && isPendingDownload(key)) {
                    removePendingDownload(key);
                    onDownloadFinished();
                }
            }
        }
    }

    /**
     * The capacity of each AudioCacheMap built by the cache services.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

}
