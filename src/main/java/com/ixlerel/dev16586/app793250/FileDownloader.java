/*
 * Downloads one file per queued Intent on the IntentService worker thread and reports each stage
 * through local broadcasts: DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED or ERROR. Each
 * broadcast copies the request's extras. onStartCommand runs on the main thread and acts on a
 * CANCEL action at once, matching it against the URI and timestamp of the running download held in
 * volatile fields. It sets the cancel flags that the ProgressCallback hands back to
 * DownloadManager during the transfer. onHandleIntent reads the extras, calls downloadFile, which
 * holds a WiFi lock around DownloadManager.download, and then sends the final broadcast from the
 * outcome and the cancel flags.
 */
package com.ixlerel.dev16586.app793250;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService
{
    LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each download on the worker thread and read on the main thread by
     * onStartCommand and onDestroy, so it is volatile.
     */
    volatile ProgressCallback progressCallback;
    private volatile boolean cancelled;
    /**
     * Set once onStartCommand has broadcast CANCELLED, so that onHandleIntent does not send a
     * second one.
     */
    private volatile boolean cancelReported;
    /**
     * URI and timestamp of the download in progress; a CANCEL intent must match them to take
     * effect.
     */
    private volatile String fromUri;
    private volatile long timestamp;

    public FileDownloader()
    {
        super(FileDownloader.class.getSimpleName());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Destroying the service flags both the service and the active callback, so the next
        // onProgress returns true.
        cancelled = true;
        if (progressCallback != null) {
            progressCallback.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // this is here to allow cancellation of the service in the middle of processing an Intent
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev16586.app793250.FileDownloader.action.CANCEL")) {
                String cancelUri = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.ixlerel.dev16586.app793250.extra.TIMESTAMP", 0L);

                boolean isNewerIntent;
                // A timestamp of 0 on either side skips the age check. For example, a cancel
                // stamped 100 against a download stamped 200 is older and is ignored, while 300
                // against 200 cancels.
                if (timestamp != 0L && this.timestamp != 0L) {
                    isNewerIntent = timestamp >= this.timestamp;
                } else {
                    isNewerIntent = true;
                }
                // A null cancel URI passes this test and cancels whatever is running; an empty
                // URI, a different URI or an older cancel is ignored.
                if (cancelUri != null
                        && (cancelUri.length() == 0 || ! cancelUri.equals(this.fromUri) || ! isNewerIntent)) {
                    // doesn't match the current download - ignore
                    return super.onStartCommand(intent, flags, startId);
                }

                cancelled = true;
                if (progressCallback != null) {
                    progressCallback.cancelled = true;
                }
                // Uses the field fromUri, the running download, rather than cancelUri, so a cancel
                // without a URI still reports the actual source.
                sendCancelled(fromUri, intent);
                cancelReported = true;
                // done here, quit
                stopSelf();
            }
        }
        // Every intent, a cancel included, is passed to the superclass and is later queued for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A cancel was handled in onStartCommand; it is queued only so that the service stops in
        // turn.
        if ("com.ixlerel.dev16586.app793250.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        fromUri = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev16586.app793250.extra.TIMESTAMP", 0L);
        String toPath = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev16586.app793250.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev16586.app793250.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwriting is the default when the extra is absent.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev16586.app793250.extra.OVERWRITE", true);

        // Both source and target are required; without either one, the method falls through to the
        // invalid-parameters error, whose fromUri may be null.
        if (fromUri != null && toPath != null) {
            File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // A cancelled run reports CANCELLED even when a file came back, unless onStartCommand
            // has already reported the cancel. A null file without cancellation sends nothing
            // more, because downloadFile has already broadcast the error.
            if (cancelled) {
                if (!cancelReported) {
                    sendCancelled(fromUri, intent);
                }
            } else if (file != null) {
                // absolute path of the downloaded file
                String filePath = file.getAbsolutePath();
                // send broadcast of the downloaded file
                final Intent resultIntent = new Intent();
                resultIntent.setAction("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.DOWNLOADED");
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    // Copies all request extras first, then overwrites FROM_URI and TO_PATH, so
                    // TO_PATH carries the resolved path, with a guessed file name when the target
                    // was a directory.
                    resultIntent.putExtras(intent.getExtras());
                }
                resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", fromUri);
                resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH", filePath);
                broadcastManager.sendBroadcast(resultIntent);
            }
            // done here, quit
            return;
        }
        // send error/failure broadcast
        sendError(fromUri, getString(R.string.error_invalid_parameters), intent);
    }

    private File downloadFile(String fromUri, String toPath, String acceptHeader,
            Collection<String> unacceptableMimeTypes, boolean overwrite, Intent intent)
    {
        File file = null;
        if (fromUri != null && toPath != null) {
            file = new File(toPath);
            // A directory target gets a file name guessed from the source URI appended inside it.
            // A null name throws IllegalArgumentException to the caller.
            if (file.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename != null) {
                    file = new File(file, filename);
                } else {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }
            // An existing file with overwrite off is returned without a download or a DOWNLOADING
            // broadcast, so onHandleIntent reports it as DOWNLOADED unless a cancel arrived.
            if ( ! overwrite && file.exists()) {
                // don't download
                return file;
            }

            // keep the WiFi radio awake while downloading
            WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            // If acquire throws UnsupportedOperationException, the error is logged and the
            // download goes on without the lock; finally releases it only when it is held.
            try {
                if (wifiLock != null) {
                    // a single release frees the lock
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }

                // absolute path of the target file
                String filePath = file.getAbsolutePath();

                // send broadcast to notify of starting the download process
                final Intent resultIntent = new Intent();
                resultIntent.setAction("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.DOWNLOADING");
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    resultIntent.putExtras(intent.getExtras());
                }
                resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", fromUri);
                resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.TO_PATH", filePath);
                broadcastManager.sendBroadcast(resultIntent);

                // reports the progress and lets the download be cancelled
                progressCallback = new ProgressCallback(fromUri, new Intent(intent));
                // download the file
                DownloadManager.download(fromUri, file, acceptHeader, unacceptableMimeTypes, progressCallback);
            } catch (IOException e) {
                // On IOException the error is broadcast here and a null file is returned, so
                // onHandleIntent adds nothing unless the run was also cancelled; other exceptions
                // are not caught.
                file = null;
                e.printStackTrace();
                sendError(fromUri, e.getMessage(), intent);
            } finally {
                if (wifiLock != null && wifiLock.isHeld()) {
                    // release resources
                    wifiLock.release();
                }
            }
        }
        return file;
    }

    private void sendCancelled(String fromUri, Intent intent)
    {
        final Intent resultIntent = new Intent();
        // Unlike the DOWNLOADING, DOWNLOADED and PROGRESS broadcasts, this one and sendError skip
        // copying extras when the request has none.
        resultIntent.setAction("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.CANCELLED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                resultIntent.putExtras(extras);
            }
        }
        resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(resultIntent);
    }

    private void sendError(String fromUri, String errorMessage, Intent intent)
    {
        final Intent resultIntent = new Intent();
        resultIntent.setAction("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                resultIntent.putExtras(extras);
            }
        }
        resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", fromUri);
        // The message may be null, for example when an IOException carries no message.
        resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * Listener passed to DownloadManager.download; it reports progress as broadcasts and exposes
     * the cancel flag set by the service.
     */
    final class ProgressCallback implements DownloadManager.DownloadListener
    {
        volatile boolean cancelled;
        private String fromUri;
        private Intent intent;
        /**
         * Stays 0 until setTotalBytes is called, and is sent as TOTAL_BYTES in every PROGRESS
         * broadcast.
         */
        private long totalBytes;

        ProgressCallback(String fromUri, Intent intent)
        {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        // 5% of the total size, at least 2 MiB
        @Override
        public final int getBufferSize()
        {
            // For 100 MiB, 5% is 5,242,880 bytes, above the 2,097,152 floor, so 5 MiB is used; for
            // 10 MiB, 5% is 524,288, so the floor of 2 MiB applies, as it does while the total is
            // still 0.
            return Math.max((int) (totalBytes * .05d), 2097152);
        }

        @Override
        public final void setTotalBytes(long totalBytes)
        {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long progressBytes)
        {
            // Once cancelled, no further PROGRESS broadcasts are sent, but the flag is still
            // returned to the caller.
            if (! cancelled) {
                final Intent resultIntent = new Intent();
                resultIntent.setAction("com.ixlerel.dev16586.app793250.FileDownloader.broadcast.PROGRESS");
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    resultIntent.putExtras(intent.getExtras());
                }
                resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.FROM_URI", fromUri);
                resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.PROGRESS_BYTES", progressBytes);
                resultIntent.putExtra("com.ixlerel.dev16586.app793250.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(resultIntent);
            }
            return cancelled;
        }
    }
}
