/*
 * Runs one set of tests against each of three player-specific playlist manager services, chosen by
 * the parameter and loaded by class name. Each manager's static methods are reached by reflection
 * through call(). Its broadcasts are recorded in told as the last part of the action plus either
 * the status or the playlist id. run() clears told, hands one intent to a fresh service instance,
 * and drains the main looper so the local broadcasts arrive. setUp clears the manager's static
 * current playlist, which would otherwise carry over from an earlier test.
 */
package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The three managers take the same paths, each with its own action prefix and current playlist.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest
{
    private static final String P = "com.ixlerel.dev16586.app793250.";
    /**
     * Extra names are the same for every manager; only the action names carry the player's prefix.
     */
    private static final String X = P + "PlaylistManager.extra.";
    /**
     * Every intent built by intent() names this file, which is read back from the app's files
     * directory.
     */
    private static final String FILE = "list.json";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Class<? extends IntentService> manager;
    private final String prefix;
    /** The manager's broadcasts, as "PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_LOADED tones"... */
    private final List<String> told = new ArrayList<>();

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> managers()
    {
        return Arrays.asList(new Object[][]{{"Audioplayer_1592507035_6797440f57"}, {"Audioplayer_1592507038_13910380d7"},
                {"Audioplayer_1592507040_efe388c878"}});
    }

    @SuppressWarnings("unchecked")
    public PlaylistManagerTest(String player) throws Exception
    {
        // The class name joins the player and "_PlaylistManager" with an underscore, while the
        // action prefix uses ".PlaylistManager.".
        manager = (Class<? extends IntentService>) Class.forName(P + player + "_PlaylistManager");
        prefix = P + player + ".PlaylistManager.";
    }

    @Before
    public void setUp() throws Exception
    {
        // Every track reports a length of one second to the shadow media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String id = intent.getStringExtra(X + "PLAYLIST_ID");
                // An intent with a STATUS extra is recorded with that status, otherwise with the
                // playlist id, which prints as "null" when absent, as in "PLAYLIST_SAVED null".
                told.add(intent.getAction().substring((prefix + "broadcast.").length()) + " "
                        + (intent.hasExtra(X + "STATUS") ? intent.getStringExtra(X + "STATUS") : id));
            }
        }, filter);
        // The cast makes null a single argument; an uncast null would be taken as a null varargs
        // array, which invoke treats as no arguments.
        call("setCurrentPlaylist", (Playlist) null);
    }

    private Object call(String name, Object... args) throws Exception
    {
        // Takes the first declared method with this name, whatever its parameters, so the name
        // must not be overloaded.
        for (Method method : manager.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                // The receiver is null, so every method called this way must be static.
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private Playlist current() throws Exception
    {
        return (Playlist) call("getCurrentPlaylist");
    }

    private PlaylistStatus status() throws Exception
    {
        return (PlaylistStatus) call("readStatus", app);
    }

    private Intent intent(String action)
    {
        // Sets both the action and the explicit component, and adds the filename extra.
        return new Intent(prefix + "action." + action, null, app, manager).putExtra(X + "FILENAME", FILE);
    }

    /** The intent of the manager's createLoadIntent. */
    private Intent loadIntent() throws Exception
    {
        return (Intent) call("createLoadIntent", app, FILE);
    }

    /** Runs the intent as the host would, and returns what the manager told. */
    private List<String> run(Intent intent)
    {
        told.clear();
        // A new service instance for each run means that only static state, such as the current
        // playlist, carries over between runs.
        Robolectric.buildIntentService(manager, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return told;
    }

    private void save(Playlist playlist) throws Exception
    {
        call("setCurrentPlaylist", playlist);
        // Saving goes through the manager's own SAVE action, so the file has the format that LOAD
        // reads.
        assertEquals(Arrays.asList("PLAYLIST_SAVED null"), run(intent("SAVE")));
        assertEquals(PlaylistStatus.SAVED, status());
    }

    @Test
    public void loadGivesNotFoundThenTheSavedPlaylistThenStaleOnceOld() throws Exception
    {
        // Before any save the file does not exist.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND"), run(intent("LOAD")));
        assertEquals(PlaylistStatus.NOT_FOUND, status());

        Playlist tones = AudioServiceTest.tones("tones");
        save(tones);
        // Cleared so that LOAD has to read the file instead of reusing the current playlist.
        call("setCurrentPlaylist", (Playlist) null);
        assertEquals(Arrays.asList("PLAYLIST_LOADED tones"), run(intent("LOAD")));
        assertEquals(PlaylistStatus.FRESH, status());
        assertTrue(current().matches(tones));

        // Saved two days ago: stale for the default age of one day, loaded by the load intent.
        File file = new File(app.getFilesDir(), FILE);
        // Rewrites only the lastModified field of the saved JSON and leaves the tracks as they
        // were saved.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        json.put("lastModified", System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE"), run(intent("LOAD")));
        assertEquals(PlaylistStatus.STALE, status());
        assertEquals(Arrays.asList("PLAYLIST_LOADED tones"), run(loadIntent()));
    }

    @Test
    public void expandFillsTheCurrentPlaylistFromThePlayersArraysAndSavesIt() throws Exception
    {
        // With no current playlist, EXPAND fails with ERROR_EXPANDING.
        assertEquals(Arrays.asList("ERROR ERROR_EXPANDING"), run(intent("EXPAND")));

        // A shell that carries only the name, for EXPAND to fill with tracks.
        Playlist.PlaylistExpander shell = new Playlist.PlaylistExpander(app);
        shell.playlistName = "player/playlist_0";
        call("setCurrentPlaylist", shell.build());
        // The .m3u entry's server cannot be reached here, so the two asset tracks remain.
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED player/playlist_0", "PLAYLIST_SAVED null"), run(expandIntent()));
        // The expanded playlist is broadcast first and saved after, and the stored status ends as
        // SAVED.
        assertEquals(PlaylistStatus.SAVED, status());
        assertTrue(current().matches(AudioServiceTest.tones("tones")));
        assertEquals("player/playlist_0", current().name);
        Playlist.PlaylistLoader saved = new Playlist.PlaylistLoader();
        saved.load(app, FILE);
        // The file on disk holds the expanded playlist, not the empty shell.
        assertTrue(saved.toPlaylist(app).matches(current()));
    }

    /** Expands the current playlist from the 1035 player's arrays, and saves it. */
    private Intent expandIntent()
    {
        // Each resource id names one of the 1035 player's parallel arrays; entry i of each array
        // describes input track i.
        return intent("EXPAND").putExtra(X + "SAVE_AFTER_EXPANDING", true)
                .putExtra(X + "FILES_RES_ID", R.array.Audioplayer_1592507035_6797440f57_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Audioplayer_1592507035_6797440f57_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592507035_6797440f57_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1592507035_6797440f57_track_types);
    }

    @Test
    public void expandHandsTheExpandedPlaylistToTheAudioServiceWaitingForIt() throws Exception
    {
        Playlist.PlaylistExpander shell = new Playlist.PlaylistExpander(app);
        shell.playlistName = "player/playlist_0";
        call("setCurrentPlaylist", shell.build());
        // The service starts with no playlist; the PLAY below names a playlist id it does not
        // hold, together with a pending intent that loads it.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        service.onStartCommand(new Intent(service.getPlayAction(), null, app, AudioService.class).putExtra(P + "extra.TRACK_INDEX", 1)
                .putExtra(P + "extra.PLAYLIST_ID", "player/playlist_0")
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1, loadIntent(), 0)), 0, 1);

        run(expandIntent());
        // assertSame: the service holds the manager's current playlist object itself.
        assertSame(current(), service.getPlaylist());
        // The current item is track 1, the index the PLAY asked for.
        assertEquals("High tone", service.getCurrentItem().title);
    }

    @Test
    public void saveWithoutPlaylistOrFilenameIsAnError() throws Exception
    {
        assertEquals(Arrays.asList("ERROR ERROR_SAVING"), run(intent("SAVE")));
        call("setCurrentPlaylist", AudioServiceTest.tones("tones"));
        // An empty filename gives the same error as a missing playlist.
        assertEquals(Arrays.asList("ERROR ERROR_SAVING"), run(intent("SAVE").putExtra(X + "FILENAME", "")));
        assertEquals(PlaylistStatus.ERROR_SAVING, status());
    }

    @Test
    public void cancelDuringLoadKeepsTheCurrentPlaylist() throws Exception
    {
        save(AudioServiceTest.tones("tones"));
        Playlist other = AudioServiceTest.tones("other");
        call("setCurrentPlaylist", other);
        IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(manager, intent("LOAD")).create();
        // CANCEL reaches onStartCommand on the main thread while the load waits or runs.
        controller.get().onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 2);
        told.clear();
        // handleIntent runs the LOAD after the cancel has already been recorded.
        controller.handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ERROR CANCELLED_LOADING"), told);
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
        // The saved "tones" playlist was not installed, so the "other" object set before stays
        // current.
        assertSame(other, current());
    }

    @Test
    public void loadAskedForByAudioServiceStartsItsTrack() throws Exception
    {
        save(AudioServiceTest.tones("tones"));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class).putExtra(P + "extra.TRACK_INDEX", 1)
                .putExtra(P + "extra.PLAYLIST_ID", "tones")
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1, loadIntent(), 0));
        // The service lacks the "tones" playlist, so it is expected to send the load pending
        // intent, which Robolectric records as a started service.
        service.onStartCommand(play, 0, 1);

        // Runs that recorded load intent through the manager, as the system would.
        assertEquals(Arrays.asList("PLAYLIST_LOADED tones"), run(shadowOf(app).getNextStartedService()));
        assertEquals("High tone", service.getCurrentItem().title);
        // After the load the service is at the track it was asked for and playing.
        assertEquals(AudioService.State.Playing, service.getState());
    }
}
