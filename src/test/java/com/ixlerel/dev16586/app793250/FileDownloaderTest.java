/*
 * Runs the FileDownloader intent service against a LocalServer on the loopback address and checks
 * the sequence of local broadcasts it sends. setUp registers one receiver for the five broadcast
 * actions. actions() drains the main looper first and then cuts each received intent down to the
 * last part of its action, so the tests compare the order of the sends. downloader() builds each
 * start intent with the source URL, an optional target path, autoplay on and text/html refused.
 * The tests cover a normal download, a folder as the target, a refused type, missing parameters,
 * and a cancel that arrives while the body is still streaming.
 */
package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest
{
    /**
     * Package prefix shared by the service's action and extra names.
     */
    private static final String P = "com.ixlerel.dev16586.app793250.";
    /**
     * Filled by the receiver when the main looper delivers a broadcast; cleared between runs
     * within a test.
     */
    private final List<Intent> received = new ArrayList<>();
    private LocalServer server;
    private File dir;

    @Before
    public void setUp() throws Exception
    {
        server = new LocalServer();
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"DOWNLOADING", "PROGRESS", "DOWNLOADED", "CANCELLED", "ERROR"}) {
            filter.addAction(P + "FileDownloader.broadcast." + action);
        }
        // LocalBroadcastManager also matches categories, so a broadcast that carries the default
        // category still matches, while one with a category the filter lacks would be dropped.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown()
    {
        // Stops the server so its port and threads do not outlive the test.
        server.close();
    }

    private IntentServiceController<FileDownloader> downloader(String url, String toPath)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloader.class);
        intent.putExtra(P + "extra.FROM_URI", url);
        if (toPath != null) {
            intent.putExtra(P + "extra.TO_PATH", toPath);
        }
        // Autoplay is set so the test can check that every broadcast echoes it back.
        intent.putExtra(P + "extra.AUTOPLAY", true);
        intent.putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Collections.singletonList("text/html")));
        // create() alone does not run the download; callers run it with handleIntent() or by
        // calling onHandleIntent themselves.
        return Robolectric.buildIntentService(FileDownloader.class, intent).create();
    }

    private List<String> actions()
    {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            // Strips the shared prefix, so an action ending in "broadcast.PROGRESS" is recorded as
            // "PROGRESS".
            actions.add(intent.getAction().substring((P + "FileDownloader.broadcast.").length()));
        }
        return actions;
    }

    @Test
    public void downloadsServedFileAndBroadcastsItsProgress() throws Exception
    {
        byte[] body = "RIFF audio bytes".getBytes("UTF-8");
        server.serve("/a.wav", "audio/wav", body);
        File target = new File(dir, "a.wav");

        downloader(server.url("/a.wav"), target.getPath()).handleIntent();

        assertEquals(java.util.Arrays.asList("DOWNLOADING", "PROGRESS", "DOWNLOADED"), actions());
        for (Intent intent : received) {
            assertEquals(server.url("/a.wav"), intent.getStringExtra(P + "extra.FROM_URI"));
            assertTrue(intent.getBooleanExtra(P + "extra.AUTOPLAY", false));
        }
        // The 16-byte body produces a single PROGRESS broadcast, and it reports the full length.
        assertEquals(body.length, received.get(1).getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(target.getAbsolutePath(), received.get(2).getStringExtra(P + "extra.TO_PATH"));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));

        // A folder as the target gets the file under the name that the source gives.
        received.clear();
        downloader(server.url("/a.wav"), dir.getPath()).handleIntent();
        assertEquals(target.getAbsolutePath(), received.get(2).getStringExtra(P + "extra.TO_PATH"));
    }

    @Test
    public void errorPaths() throws Exception
    {
        server.serve("/page", "text/html; charset=utf-8", "<html></html>".getBytes("UTF-8"));
        downloader(server.url("/page"), new File(dir, "page").getPath()).handleIntent();
        // The served type carries a charset parameter, yet it is still refused, so the download
        // stops after DOWNLOADING.
        assertEquals(java.util.Arrays.asList("DOWNLOADING", "ERROR"), actions());
        assertNotNull(received.get(1).getStringExtra(P + "extra.ERROR_MESSAGE"));

        received.clear();
        // Without a target path the service reports an error before it sends DOWNLOADING.
        downloader(server.url("/page"), null).handleIntent();
        assertEquals(Collections.singletonList("ERROR"), actions());
        assertEquals("Invalid download parameters", received.get(0).getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void cancelForRunningDownloadEndsInCancelled() throws Exception
    {
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The handler announces 8 bytes, sends 4, then blocks until released, which keeps the
        // download in the middle of the body while the cancel arrives.
        server.handle("/slow", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 8);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[4]);
            out.flush();
            requested.countDown();
            try {
                // The wait is bounded, so a failed test cannot hang the server thread.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            out.write(new byte[4]);
            out.close();
        });
        String url = server.url("/slow");
        IntentServiceController<FileDownloader> controller = downloader(url, new File(dir, "slow").getPath());
        // A worker thread runs the download, as IntentService's own thread does on a device.
        Thread worker = new Thread(() -> controller.get().onHandleIntent(controller.getIntent()));
        worker.start();
        // Waits until the first half of the body has been written, so the cancel lands during the
        // download.
        assertTrue(requested.await(5, TimeUnit.SECONDS));

        Intent cancel = new Intent(P + "FileDownloader.action.CANCEL");
        cancel.putExtra(P + "extra.FROM_URI", url);
        // Delivers the cancel on the test thread while the worker is still reading; startId 2
        // marks it as a start that follows the first one.
        controller.get().onStartCommand(cancel, 0, 2);
        release.countDown();
        // Waits up to five seconds for the worker to read the released rest of the body and
        // return.
        worker.join(5000);

        // The service's own thread then takes the queued cancel, as it takes each intent.
        Field serviceLooper = IntentService.class.getDeclaredField("mServiceLooper");
        serviceLooper.setAccessible(true);
        shadowOf((Looper) serviceLooper.get(controller.get())).idle();

        List<String> actions = actions();
        // CANCELLED comes once, from the cancel.
        assertEquals(actions.toString(), 1, Collections.frequency(actions, "CANCELLED"));
        // The action list is passed as the failure message, so a failure shows the whole sequence.
        assertFalse(actions.toString(), actions.contains("DOWNLOADED"));
        assertFalse(actions.toString(), actions.contains("ERROR"));
    }
}
