package com.ixlerel.dev16586.app793250;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache file FILENAME into a new map, registers it with
 * {@link AudioCacheService#registerCacheMap} and reports LOADED, FILE_NOT_FOUND, CANCELLED (the
 * service was stopped) or ERROR, each with FILENAME and MERGE_AND_DELETE as they came.
 */
public class AudioCacheLoader extends CacheFileService {

    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FILENAME");
        String action;
        try {
            AudioCacheMap cacheMap = AudioCacheMap.load(this, filename);
            if (cancelled) {
                action = "com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.CANCELLED";
            } else {
                AudioCacheService.registerCacheMap(filename, cacheMap);
                action = "com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.LOADED";
            }
        } catch (FileNotFoundException e) {
            action = "com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            action = "com.ixlerel.dev16586.app793250.AudioCacheLoader.broadcast.ERROR";
        }
        sendResult(new Intent(action)
                .putExtra("com.ixlerel.dev16586.app793250.extra.FILENAME", filename)
                .putExtra("com.ixlerel.dev16586.app793250.extra.MERGE_AND_DELETE",
                        intent.getBooleanExtra("com.ixlerel.dev16586.app793250.extra.MERGE_AND_DELETE", false)));
    }
}
