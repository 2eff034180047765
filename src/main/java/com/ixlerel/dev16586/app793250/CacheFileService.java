package com.ixlerel.dev16586.app793250;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The base of the services that read and write cache files one intent at a time: once the service
 * is stopped, cancelled tells the running intent to report CANCELLED instead of its result.
 */
abstract class CacheFileService extends IntentService {

    volatile boolean cancelled;

    CacheFileService(String name) {
        super(name);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    /**
     * Sends a result, in the default category, to the app's local receivers.
     */
    void sendResult(Intent resultIntent) {
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
