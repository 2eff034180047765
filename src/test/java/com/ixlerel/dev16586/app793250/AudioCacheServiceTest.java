/*
 * Tests AudioCacheService under Robolectric against a LocalServer that serves a seven-byte WAV
 * body. Each test gets its services from service(), which records the controllers so tearDown can
 * destroy them. A local receiver collects every AudioCache broadcast, and actions() turns them
 * into short names such as STATUS_CHANGE:QUEUED. The intent services that the cache starts are
 * only recorded: next() pulls their start intents from the shadow application, and run() executes
 * one synchronously. Broadcasts show up only after the main looper idles, and actions() clears
 * what it reports.
 */
package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
    private static final String P = "com.ixlerel.dev16586.app793250.";
    private static final byte[] BODY = {'R', 'I', 'F', 'F', 1, 2, 3};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    private final List<ServiceController<AudioCacheService>> services = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            received.add(intent);
        }
    };
    private LocalServer server;
    private String url;

    @Before
    public void setUp() throws Exception
    {
        server = new LocalServer().serve("/a.wav", "audio/wav", BODY);
        url = server.url("/a.wav");
        IntentFilter filter = new IntentFilter();
        // Each action the tests assert on must be listed here; an unlisted one would never reach
        // received and would drop out of the ordered lists.
        for (String action : new String[]{"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "SAVED",
                "LOADED", "CANCELLED", "ERROR", "DELETED"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        // A broadcast carrying CATEGORY_DEFAULT matches only a filter that lists that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown()
    {
        for (ServiceController<AudioCacheService> controller : services) {
            controller.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.close();
    }

    private AudioCacheService service()
    {
        // Only create() is called, so tests drive onStartCommand by hand with their own start ids.
        services.add(Robolectric.buildService(AudioCacheService.class).create());
        return services.get(services.size() - 1).get();
    }

    private static Intent cacheIntent(String action, String url)
    {
        return new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", url);
    }

    /** The next intent that started the given service, skipping those of other services; null if none. */
    private Intent next(Class<?> serviceClass)
    {
        Intent intent;
        // Each call consumes intents from the shadow's queue, including the skipped ones of other
        // services, so a later call never sees them again.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(serviceClass.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Does the host's part: runs the intent service on the intent and delivers its broadcasts. */
    private void run(Class<? extends IntentService> serviceClass, Intent intent)
    {
        // The service is created, handles this one intent and is destroyed; the idle then delivers
        // the broadcasts it posted.
        Robolectric.buildIntentService(serviceClass, intent).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * DOWNLOAD starts FileDownloader only while NetworkUtils.isAvailable(), that is while a network
     * interface other than loopback is up, as on the machines these tests run on.
     */
    private Intent startDownload(AudioCacheService service, String url)
    {
        service.onStartCommand(cacheIntent("DOWNLOAD", url), 0, 1);
        Intent download = next(FileDownloader.class);
        assertNotNull(download);
        return download;
    }

    /** The broadcasts received, as their last name part, with the status of a STATUS_CHANGE. */
    private List<String> actions()
    {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            String status = intent.getStringExtra(P + "extra.STATUS");
            // For example, STATUS_CHANGE with status QUEUED becomes "STATUS_CHANGE:QUEUED", while
            // DOWNLOADED without a status stays "DOWNLOADED".
            actions.add(intent.getAction().substring((P + "AudioCache.broadcast.").length()) + (status != null ? ":" + status : ""));
        }
        // Clearing makes each call report only what arrived since the previous call.
        received.clear();
        return actions;
    }

    @Test
    public void downloadStoresTheFileInTheCacheOnce() throws Exception
    {
        AudioCacheService service = service();
        Intent download = startDownload(service, url);
        File file = new File(download.getStringExtra(P + "extra.TO_PATH"));
        // The download target lies directly in the service's cache directory.
        assertEquals(service.getCacheDirectory(), file.getParent());

        run(FileDownloader.class, download);
        assertEquals(Arrays.asList("STATUS_CHANGE:QUEUED", "STATUS_CHANGE:DOWNLOADING", "DOWNLOADING",
                "STATUS_CHANGE:DOWNLOADED", "DOWNLOADED"), actions());
        assertTrue(service.isCached(url));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, service.getCacheItem(url).status);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

        // A second DOWNLOAD of a cached url answers from the cache: no new FileDownloader start,
        // and the service leaves the foreground.
        service.onStartCommand(cacheIntent("DOWNLOAD", url), 0, 2);
        assertEquals(Arrays.asList("STATUS_CHANGE:READY", "ALREADY_IN_CACHE"), actions());
        assertNull(next(FileDownloader.class));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void savedCacheIsLoadedByANewService() throws Exception
    {
        AudioCacheService first = service();
        first.setCurrentFile("saved.dat");
        // Before anything has been saved under this name, loading it ends in ERROR.
        run(AudioCacheLoader.class, next(AudioCacheLoader.class));
        assertEquals(Arrays.asList("ERROR"), actions());

        first.setCached(url, true);
        first.setStatus(url, CacheItem.CacheStatus.DOWNLOADED);
        // The map registered for the file is the one the service works on, so this path is part of
        // what SAVE_CACHE writes, as the second service reading it back shows.
        AudioCacheService.getCacheMap("saved.dat").setFilePath(url, "/cache/a.wav");
        first.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE"), 0, 1);
        run(AudioCacheSaver.class, next(AudioCacheSaver.class));
        assertEquals(Arrays.asList("STATUS_CHANGE:DOWNLOADED", "SAVED"), actions());
        // Removed from the list so tearDown does not destroy this service a second time.
        services.remove(0).destroy();

        // As in a new process, no map is registered for the file.
        AudioCacheService.registerCacheMap("saved.dat", null);
        AudioCacheService second = service();
        second.setCurrentFile("saved.dat");
        run(AudioCacheLoader.class, next(AudioCacheLoader.class));
        assertEquals(Arrays.asList("LOADED"), actions());
        assertTrue(second.isCached(url));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, second.getCacheItem(url).status);
        assertEquals("/cache/a.wav", second.getFilePath(url));
        // The cached file name is the last part of the stored path: "/cache/a.wav" gives "a.wav".
        assertEquals("a.wav", second.getCachedFileName(url));
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception
    {
        AudioCacheService service = service();
        Intent download = startDownload(service, url);
        run(FileDownloader.class, download);
        File file = new File(service.getFilePath(url));
        assertTrue(file.exists());
        actions();

        // AsyncTasks then run inline, so the file is already deleted when the assertions below
        // run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service.onStartCommand(cacheIntent("DELETE", url), 0, 2);
        assertEquals(Arrays.asList("STATUS_CHANGE:READY", "DELETED"), actions());
        assertFalse(file.exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void downloadOfAnotherCacheFileIsRecordedThere() throws Exception
    {
        AudioCacheService service = service();
        service.setCurrentFile("first.dat");
        Intent download = startDownload(service, url);
        // Switching files before the download ends leaves the result with first.dat, which is no
        // longer current. It is recorded there through AudioCacheUpdater and not in the current
        // map.
        service.setCurrentFile("second.dat");
        run(FileDownloader.class, download);
        assertFalse(service.containsItem(url));
        run(AudioCacheUpdater.class, next(AudioCacheUpdater.class));
        List<String> actions = actions();
        assertEquals("DOWNLOADED", actions.get(actions.size() - 1));
        // The download is reported exactly once, although it passes through both FileDownloader
        // and AudioCacheUpdater.
        assertEquals(1, actions.stream().filter("DOWNLOADED"::equals).count());

        AudioCacheMap saved = AudioCacheMap.load(app, "first.dat");
        assertTrue(saved.isCached(url));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, saved.getStatus(url));
        assertEquals(download.getStringExtra(P + "extra.TO_PATH"), saved.getFilePath(url));
    }

    @Test
    public void mapMergesAndReportsEachStatusChange() throws Exception
    {
        List<String> changes = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        // Capacity 2: adding a third item pushes out the oldest one. The listener records the url
        // and whether deleting its file succeeded.
        AudioCacheMap map = new AudioCacheMap(2, (url, path, success) -> deleted.add(url + " " + success));
        map.statusListener = (url, status) -> changes.add(url + ":" + status);
        map.setStatus("u1", CacheItem.CacheStatus.QUEUED);
        // The repeated QUEUED is not reported, since statusListener hears only changes.
        map.setStatus("u1", CacheItem.CacheStatus.QUEUED);
        map.setDownloadIdAndStatus("u1", 7, CacheItem.CacheStatus.DOWNLOADING);
        File file = new File(app.getCacheDir(), "u1.wav");
        Files.write(file.toPath(), BODY);
        // Setting the path and the cached flag reports no status change, so the list holds exactly
        // two entries.
        map.setFilePath("u1", file.getPath());
        map.setCached("u1", true);
        assertEquals(Arrays.asList("u1:QUEUED", "u1:DOWNLOADING"), changes);

        // A stored item is not replaced by one that is not stored; other items are taken in.
        AudioCacheMap other = new AudioCacheMap(2, null);
        other.setStatus("u1", CacheItem.CacheStatus.PLAYING);
        other.setStatus("u2", CacheItem.CacheStatus.DOWNLOADED);
        changes.clear();
        map.merge(other);
        assertEquals(Arrays.asList("u2:DOWNLOADED"), changes);
        assertEquals(CacheItem.CacheStatus.DOWNLOADING, map.getStatus("u1"));
        assertEquals(7, map.getItem("u1").downloadId);

        // Over capacity, the oldest item leaves and its stored file is deleted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        map.setStatus("u3", CacheItem.CacheStatus.QUEUED);
        // The deleting task's onPostExecute runs on the main looper, so the listener is called
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.contains("u1"));
        assertFalse(file.exists());
        assertEquals(Arrays.asList("u1 true"), deleted);
    }

    @Test
    public void cancelDownloadOnlyWhileQueuedOrDownloading()
    {
        AudioCacheService service = service();
        // One service and url serve every status in turn; next() consumes each cancel intent, so
        // each iteration sees only its own.
        for (CacheItem.CacheStatus status : CacheItem.CacheStatus.values()) {
            service.setStatus(url, status);
            service.cancelDownload(url);
            Intent cancel = next(FileDownloader.class);
            boolean cancellable = status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
            // The status name is the assertion message, so a failure shows which status broke the
            // rule.
            assertEquals(status.name(), cancellable, cancel != null);
            if (cancel != null) {
                assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
                assertEquals(url, cancel.getStringExtra(P + "extra.FROM_URI"));
            }
        }
    }

    @Test
    public void saveIfChangedSavesOnlyAfterAChange()
    {
        AudioCacheService service = service();
        service.setCurrentFile("pending.dat");
        Intent save = new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.ONLY_IF_CHANGED", true);
        service.onStartCommand(save, 0, 1);
        // A fresh service has no change to save, so no saver is started.
        assertNull(next(AudioCacheSaver.class));

        service.setStatus(url, CacheItem.CacheStatus.QUEUED);
        service.onStartCommand(save, 0, 2);
        run(AudioCacheSaver.class, next(AudioCacheSaver.class));
        // Advances the clock by one millisecond, so the next request comes at a later time than
        // the completed save.
        SystemClock.sleep(1);
        service.onStartCommand(save, 0, 3);
        assertNull(next(AudioCacheSaver.class));

        // A save that does not end in SAVED leaves the change pending.
        service.setStatus(url, CacheItem.CacheStatus.DOWNLOADING);
        service.onStartCommand(save, 0, 4);
        Intent saver = next(AudioCacheSaver.class);
        // Unregistering the map before the saver runs makes the save end in CANCELLED instead of
        // SAVED, as the expected list shows.
        AudioCacheService.registerCacheMap("pending.dat", null);
        run(AudioCacheSaver.class, saver);
        // The change is still pending, so this request starts another saver, and running it ends
        // in SAVED.
        service.onStartCommand(save, 0, 5);
        assertEquals(Arrays.asList("STATUS_CHANGE:QUEUED", "SAVED", "STATUS_CHANGE:DOWNLOADING", "CANCELLED"), actions());
        run(AudioCacheSaver.class, next(AudioCacheSaver.class));
        assertEquals(Arrays.asList("SAVED"), actions());
    }
}
