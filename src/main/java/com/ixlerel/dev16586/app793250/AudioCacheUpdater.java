package com.ixlerel.dev16586.app793250;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in a cache file other than the current one: in the file
 * AUDIO_CACHE_FILENAME, KEY becomes stored and DOWNLOADED at PATH. Reports SAVED with the
 * intent's extras, or CANCELLED (the service was stopped) or ERROR with KEY.
 */
public class AudioCacheUpdater extends CacheFileService {

    public AudioCacheUpdater() {
        super(AudioCacheUpdater.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Started with startForegroundService, so it has to go to the foreground.
        startForeground(R.id.audio_cache_notification, AudioCacheSaver.getNotification(this));
        if (!"com.ixlerel.dev16586.app793250.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.KEY");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.KEY", key);
        try {
            // A map still registered for the file is the one AudioCacheService saves to it later,
            // so the download is recorded there; otherwise in the map read from the file.
            AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
            if (cacheMap == null) {
                try {
                    cacheMap = AudioCacheMap.load(this, filename);
                } catch (FileNotFoundException e) {
                    cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            cacheMap.setCached(key, true);
            cacheMap.setFilePath(key, intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.PATH"));
            cacheMap.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
            if (cancelled) {
                resultIntent.setAction("com.ixlerel.dev16586.app793250.AudioCacheUpdater.broadcast.CANCELLED");
            } else {
                cacheMap.save(this, filename);
                resultIntent.setAction("com.ixlerel.dev16586.app793250.AudioCacheUpdater.broadcast.SAVED");
                resultIntent.putExtras(intent.getExtras());
            }
        } catch (IOException e) {
            e.printStackTrace();
            resultIntent.setAction("com.ixlerel.dev16586.app793250.AudioCacheUpdater.broadcast.ERROR");
        }
        sendResult(resultIntent);
    }
}
