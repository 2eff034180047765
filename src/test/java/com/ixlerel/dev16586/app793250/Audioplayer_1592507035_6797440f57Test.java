package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1592507035_6797440f57Test
{
    /**
     * Prefix of the manager's intent actions; refresh is expected to start prefix +
     * "action.EXPAND".
     */
    private static final String PLAYLIST_MANAGER = "com.ixlerel.dev16586.app793250.Audioplayer_1592507035_6797440f57.PlaylistManager.";

    @Before
    public void setUp()
    {
        // Runs before every test, and the first test relies on nothing having been saved yet.
        PlayerHost.reset();
    }

    @Test
    public void opensWithItsTitleAndTheExpandedAssetTracks() throws Exception
    {
        // Dashboard item 0 opens this player; the other players' test uses items 1 and 2.
        PlayerHost host = new PlayerHost(0);
        assertEquals("Tones", ((Toolbar) host.player.findViewById(R.id.toolbar)).getTitle().toString());
        // Nothing was saved yet, so the manager expanded the arrays; the .m3u entry's server is unreachable.
        assertEquals(Arrays.asList("Low tone", "High tone"), host.rows());
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1592507035_6797440f57_PlaylistManager.readStatus(host.app));
        // Opened again, it shows the playlist that its manager holds.
        assertEquals(Arrays.asList("Low tone", "High tone"), new PlayerHost(0).rows());
    }

    @Test
    public void playsTheTappedTrackAndTheControlsActOnTheService() throws Exception
    {
        PlayerHost host = new PlayerHost(0);
        AudioService service = host.audio.get();
        // A tap only queues service commands, and runServices runs them before the state is read.
        host.list.getChildAt(0).performClick();
        host.runServices();
        assertEquals("Low tone", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        assertEquals("Low tone", host.text(R.id.track_title));
        assertEquals(View.GONE, host.player.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, host.player.findViewById(R.id.pause).getVisibility());
        assertEquals("0:03", host.text(R.id.time_total));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The progress is in milliseconds, so after one second it must lie in [1000, 2000); the
        // failure message shows the actual value.
        int progress = ((SeekBar) host.player.findViewById(R.id.seekbar)).getProgress();
        assertTrue(String.valueOf(progress), progress >= 1000 && progress < 2000);
        assertEquals("0:01", host.text(R.id.time_current));

        host.click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, host.player.findViewById(R.id.play).getVisibility());
        // Next and prev change the track even while paused, and afterwards the service is playing.
        host.click(R.id.next);
        assertEquals("High tone", service.getCurrentItem().title);
        host.click(R.id.prev);
        assertEquals("Low tone", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        // The stop from the options menu reaches the service as a command, so the commands must be
        // run before the check.
        host.menu(R.id.stop);
        host.runServices();
        assertTrue(service.isStopped());

        // After the service has disconnected, a stop still unbinds and the next start binds again.
        ServiceConnection connection = shadowOf(host.app).getBoundServiceConnections().get(0);
        // Simulates the system dropping the service by calling the connection directly.
        connection.onServiceDisconnected(null);
        // Pausing and stopping the screen must unbind even though the connection reported a
        // disconnect.
        host.screen.pause().stop();
        host.runServices();
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(connection));
        host.screen.start().resume();
        host.runServices();
        // The same connection object binds again on the next start.
        assertTrue(shadowOf(host.app).getBoundServiceConnections().contains(connection));
    }

    @Test
    public void shuffleAndRepeatIndicatorsCycleTheStoredModesOfTheServicesPlaylist() throws Exception
    {
        PlayerHost host = new PlayerHost(0);
        AudioService service = host.audio.get();
        // Holds the preference strings read after the first repeat click and after the first
        // shuffle click.
        String[] stored = new String[2];
        Playlist.RepeatMode[] repeat = new Playlist.RepeatMode[3];
        // Three clicks give ONE_TRACK, ALL_TRACKS, then OFF, so the mode ends where it began.
        for (int i = 0; i < 3; i++) {
            host.click(R.id.indicator_repeat);
            repeat[i] = service.getRepeatMode();
            if (i == 0) {
                assertEquals(R.drawable.ic_repeat_one_black_24dp,
                        shadowOf(((ImageView) host.player.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
                // The modes are kept in the preferences named after AudioActivity, stored as enum
                // names under REPEAT_MODE and PLAYLIST_MODE.
                stored[0] = host.player.getSharedPreferences("com.ixlerel.dev16586.app793250.AudioActivity", 0).getString("REPEAT_MODE", null);
            }
        }
        assertArrayEquals(new Playlist.RepeatMode[]{Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF}, repeat);
        assertEquals("ONE_TRACK", stored[0]);
        host.click(R.id.indicator_shuffle);
        assertEquals(Playlist.PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        stored[1] = host.player.getSharedPreferences("com.ixlerel.dev16586.app793250.AudioActivity", 0).getString("PLAYLIST_MODE", null);
        assertEquals("SHUFFLE", stored[1]);
        host.click(R.id.indicator_shuffle);
        assertEquals(Playlist.PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
    }

    @Test
    public void trackInfoShowsTheAssetsTextsAndTheStreamsStatusPage() throws Exception
    {
        // A status page whose comma-separated fields show up in the dialog as listeners 3, peak 5,
        // max 100, unique 2 and bitrate 128. The song text after the sixth comma is kept whole,
        // comma included.
        try (LocalServer server = new LocalServer().serve("/7.html", "text/html",
                "<html><body>3,1,5,100,2,128,Song, with a comma</body></html>".getBytes(StandardCharsets.UTF_8))) {
            PlayerHost.saveToneAnd("Audioplayer_1592507035_6797440f57", "stream", server.url("/stream"));
            PlayerHost host = new PlayerHost(0);
            // the saved playlist was loaded
            assertEquals(Arrays.asList("Low tone", "Radio"), host.rows());

            host.contextItem(0, "Track info");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Low tone", PlayerHost.shown(dialog, R.id.title_text));
            assertEquals("One second at 440 Hz", PlayerHost.shown(dialog, R.id.description_text));
            // Fields with no value are hidden, and PlayerHost.shown then gives null.
            for (int hidden : new int[]{R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text}) {
                assertEquals(null, PlayerHost.shown(dialog, hidden));
            }
            dialog.dismiss();
            // Robolectric prepares a managed dialog only when it creates it; a device prepares it at each show.
            host.player.removeDialog(2);

            host.contextItem(1, "Track info");
            dialog = ShadowDialog.getLatestDialog();
            // The dialog joins its lines with the system line separator; the title is the station
            // name, a blank line, then the song.
            String n = System.getProperty("line.separator");
            assertEquals("Radio" + n + n + "Song, with a comma", PlayerHost.shown(dialog, R.id.title_text));
            assertEquals("Online" + n + "Listeners: 3 (2 unique)" + n + "Peak listeners: 5" + n + "Max listeners: 100" + n
                    + "Bitrate: 128 kbps", PlayerHost.shown(dialog, R.id.shoutcast_text));
            assertEquals(null, PlayerHost.shown(dialog, R.id.description_text));
        }
    }

    /**
     * The media store as a device gives it to an app of targetSdkVersion 28 (legacy storage), whose
     * rows name their files by _data; Robolectric's own fake models scoped storage only.
     */
    public static class LegacyMediaStore extends ContentProvider
    {
        /**
         * Inserted values keyed by the URI returned for them, so the test can follow the default
         * sound's URI back to its row.
         */
        final Map<Uri, ContentValues> rows = new HashMap<>();

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            // Ids run 1, 2, 3 in insert order; nothing is ever removed, so each id stays unique.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, values);
            return row;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            // Only insert is used by the test; the other operations return fixed values.
            return 0;
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            return null;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }

    @Test
    public void setsTheAssetAsEachDefaultSoundAndRefusesTheStream() throws Exception
    {
        // Registered under the media store's authority "media", so the player's inserts land in
        // this provider.
        LegacyMediaStore media = Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        PlayerHost.saveToneAnd("Audioplayer_1592507035_6797440f57", "stream", "http://127.0.0.1/stream");
        PlayerHost host = new PlayerHost(0);
        // Storage is mounted and write permission granted before any entry is picked, so the copy
        // into the public folders can be made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] asset;
        try (InputStream in = host.app.getAssets().open("tone_low.wav")) {
            // The buffer is sized from available(), and the assertion checks that one read filled
            // all of it.
            asset = new byte[in.available()];
            assertEquals(asset.length, in.read(asset));
        }
        String[] entries = {"Set as ringtone", "Set as notification sound", "Set as alarm sound"};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        // For each kind, the system default URI must lead to an inserted row whose _data file is
        // in the matching public folder, holds the asset's bytes and carries that kind's flag.
        for (int i = 0; i < 3; i++) {
            host.contextItem(0, entries[i]);
            ContentValues row = media.rows.get(RingtoneManager.getActualDefaultRingtoneUri(host.app, types[i]));
            File copy = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(Environment.getExternalStoragePublicDirectory(folders[i]), copy.getParentFile());
            assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
            assertTrue(row.getAsBoolean(flags[i]));
        }
        // Row 1 is the stream, which is refused with a toast.
        host.contextItem(1, "Set as ringtone");
        assertEquals("A live stream cannot be set as the ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheTrackAsDescribed() throws Exception
    {
        PlayerHost.saveToneAnd("Audioplayer_1592507035_6797440f57", "stream", "http://127.0.0.1/stream");
        PlayerHost host = new PlayerHost(0);
        host.contextItem(0, "Share");
        // An asset row is shared as "Listening to" plus its title. The stream played next also
        // adds its URL, taken from the current track through the menu.
        assertEquals("Listening to Low tone", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        host.list.getChildAt(1).performClick();
        host.runServices();
        host.menu(R.id.share);
        assertEquals("Listening to Radio http://127.0.0.1/stream", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsAgainShowingProgressUntilExpanded() throws Exception
    {
        PlayerHost host = new PlayerHost(0);
        MenuItem refresh = ((Toolbar) host.player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        assertFalse(refresh.isActionViewExpanded());
        // the player's own part: a tap in the toolbar expands such an item by itself
        assertTrue(host.player.onOptionsItemSelected(refresh));
        assertTrue(refresh.isActionViewExpanded());
        assertTrue(refresh.getActionView() instanceof ProgressBar);
        // Peeking leaves the start queued, so runServices still runs the expansion.
        assertEquals(PLAYLIST_MANAGER + "action.EXPAND", shadowOf(host.app).peekNextStartedService().getAction());
        host.runServices();
        // The progress view collapses once the expansion has finished and the rows are reloaded.
        assertFalse(refresh.isActionViewExpanded());
        assertEquals(Arrays.asList("Low tone", "High tone"), host.rows());
    }
}
