package com.ixlerel.dev16586.app793250;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Saves the cache map that {@link AudioCacheService} registered under FILENAME to that file, and
 * reports SAVED, CANCELLED (the map is no longer registered, or the service was stopped) or ERROR.
 */
public class AudioCacheSaver extends CacheFileService {

    public AudioCacheSaver() {
        super(AudioCacheSaver.class.getSimpleName());
    }

    /**
     * The notification of the cache's services that run in the foreground, on the channel that
     * AudioCacheService creates.
     */
    static Notification getNotification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.saving_audio_cache))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Started with startForegroundService, so it has to go to the foreground.
        startForeground(R.id.audio_cache_notification, getNotification(this));
        String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
        String action;
        if (cacheMap == null || cancelled) {
            action = "com.ixlerel.dev16586.app793250.AudioCacheSaver.broadcast.CANCELLED";
        } else {
            try {
                cacheMap.save(this, filename);
                action = "com.ixlerel.dev16586.app793250.AudioCacheSaver.broadcast.SAVED";
            } catch (IOException e) {
                e.printStackTrace();
                action = "com.ixlerel.dev16586.app793250.AudioCacheSaver.broadcast.ERROR";
            }
        }
        sendResult(new Intent(action).putExtra("com.ixlerel.dev16586.app793250.extra.FILENAME", filename));
    }
}
