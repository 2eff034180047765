/*
 * Parameterized Robolectric tests that run the same checks on the players opened from dashboard
 * items 1 and 2. Each parameter row gives the item, the player class name, the info field it shows
 * and the one it hides, the shown text, and the title and rows. The last field is that player's
 * manager readStatus. The tests open each screen, refresh it, play a list the service does not
 * hold through the load and play intents, and read track info. Asset info comes from shadow media
 * metadata, and stream info from local status servers that succeed, fail or are missing.
 */
package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * The two players built on the 1035 screen take the same paths, each on its own playlist manager
 * and data; the 1038 one shows a track's description where the 1040 one shows its path.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Audioplayer_1592507038_1592507040Test
{
    /**
     * The dashboard entry that PlayerHost opens.
     */
    private final int dashboardItem;
    private final String player;
    private final int shownId;
    private final int hiddenId;
    private final String shownText;
    private final String title;
    private final List<String> rows;
    /**
     * Reads the saved status through this player's own manager, so one test body serves both
     * players.
     */
    private final Function<ContextWrapper, PlaylistStatus> status;

    /**
     * Names each run after the player class name in column 1.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> players()
    {
        // Columns follow the constructor's parameter order.
        return Arrays.asList(new Object[][]{
                {1, "Audioplayer_1592507038_13910380d7", R.id.description_text, R.id.path_text, "One second at 440 Hz",
                        "Chimes", Arrays.asList("Low chime", "High chime"),
                        (Function<ContextWrapper, PlaylistStatus>) Audioplayer_1592507038_13910380d7_PlaylistManager::readStatus},
                {2, "Audioplayer_1592507040_efe388c878", R.id.path_text, R.id.description_text, "tone_low.wav",
                        "Radio", Arrays.asList("Tuning tone"),
                        (Function<ContextWrapper, PlaylistStatus>) Audioplayer_1592507040_efe388c878_PlaylistManager::readStatus}});
    }

    public Audioplayer_1592507038_1592507040Test(int dashboardItem, String player, int shownId, int hiddenId, String shownText,
            String title, List<String> rows, Function<ContextWrapper, PlaylistStatus> status)
    {
        this.dashboardItem = dashboardItem;
        this.player = player;
        this.shownId = shownId;
        this.hiddenId = hiddenId;
        this.shownText = shownText;
        this.title = title;
        this.rows = rows;
        this.status = status;
    }

    @Before
    public void setUp()
    {
        PlayerHost.reset();
    }

    /** Shows the row's track info and returns its dialog, taking down the one shown before. */
    private static Dialog info(PlayerHost host, int row) throws Exception
    {
        // Robolectric prepares a managed dialog only when it creates it; a device prepares it at each show.
        host.player.removeDialog(2);
        host.contextItem(row, "Track info");
        return ShadowDialog.getLatestDialog();
    }

    /** The manager's intents and broadcasts are named after its player. */
    private String managerName(String name)
    {
        // For the second row, "action.EXPAND" gives the package, then
        // "Audioplayer_1592507040_efe388c878.PlaylistManager.action.EXPAND".
        return "com.ixlerel.dev16586.app793250." + player + ".PlaylistManager." + name;
    }

    @Test
    public void opensWithItsOwnTitleAndRowsExpandedAndSavedByItsOwnManagerAndPlays() throws Exception
    {
        PlayerHost host = new PlayerHost(dashboardItem);
        assertEquals(player, host.player.getClass().getSimpleName());
        assertEquals(title, ((Toolbar) host.player.findViewById(R.id.toolbar)).getTitle().toString());
        // Nothing was saved yet, so its manager expanded its arrays; the .m3u entry's server is unreachable.
        assertEquals(rows, host.rows());
        assertEquals(PlaylistStatus.SAVED, status.apply(host.app));
        // Each player saves to its own player + "_playlist.json", and the first player's file must
        // not appear.
        assertTrue(host.app.getFileStreamPath(player + "_playlist.json").exists());
        assertFalse(host.app.getFileStreamPath("Audioplayer_1592507035_6797440f57_playlist.json").exists());
        host.list.getChildAt(0).performClick();
        host.runServices();
        assertTrue(host.audio.get().isPlaying());
        assertEquals(rows.get(0), host.text(R.id.track_title));
    }

    @Test
    public void refreshExpandsAgainThroughItsOwnManager() throws Exception
    {
        PlayerHost host = new PlayerHost(dashboardItem);
        MenuItem refresh = ((Toolbar) host.player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        assertTrue(host.player.onOptionsItemSelected(refresh));
        assertTrue(refresh.isActionViewExpanded());
        assertEquals(managerName("action.EXPAND"), shadowOf(host.app).peekNextStartedService().getAction());
        host.runServices();
        // its own manager's EXPANDED broadcast reached it
        assertFalse(refresh.isActionViewExpanded());
        assertEquals(rows, host.rows());
    }

    @Test
    public void playOfAListTheServiceDoesNotHoldLoadsItThroughItsOwnManagerThenPlays() throws Exception
    {
        // Row 1 is the remote entry at this URL, after the tone in row 0.
        PlayerHost.saveToneAnd(player, "url", "http://127.0.0.1/a.wav");
        PlayerHost host = new PlayerHost(dashboardItem);
        // The service holds a different playlist, so PLAY must load this one first.
        host.audio.get().setPlaylist(AudioServiceTest.tones("another"));
        // "download and play" of the remote row: the cache service sends the PLAY once it has the file
        RoboMenuItem downloadAndPlay = new RoboMenuItem(1);
        downloadAndPlay.setGroupId(11);
        host.player.onContextItemSelected(downloadAndPlay);
        // The cache service carries the PLAY intent, and inside it is the load intent, which must
        // name this player's manager.
        PendingIntent play = shadowOf(host.app).getNextStartedService().getParcelableExtra("com.ixlerel.dev16586.app793250.extra.AUTOPLAY_INTENT");
        PendingIntent load = shadowOf(play).getSavedIntent().getParcelableExtra("com.ixlerel.dev16586.app793250.extra.PLAYLIST_LOAD_INTENT");
        assertEquals(managerName("action.LOAD"), shadowOf(load).getSavedIntent().getAction());
        // Fires the PLAY as the cache service would; runServices then runs the load and the play.
        play.send();
        host.runServices();
        assertEquals("Radio", host.audio.get().getCurrentItem().title);
        assertTrue(host.audio.get().isPlaying());
    }

    @Test
    public void assetTrackInfoShowsItsTagsOrHidesThem() throws Exception
    {
        PlayerHost host = new PlayerHost(dashboardItem);
        // Every file-descriptor source becomes "asset", so the metadata added under that key
        // applies to the asset opened by descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Sines");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_GENRE, "Test");
        Dialog dialog = info(host, 0);
        assertTrue(dialog.isShowing());
        List<String> texts = Arrays.asList(PlayerHost.shown(dialog, R.id.title_text), PlayerHost.shown(dialog, R.id.artist_text),
                PlayerHost.shown(dialog, R.id.album_text), PlayerHost.shown(dialog, R.id.genre_text), PlayerHost.shown(dialog, shownId),
                PlayerHost.shown(dialog, hiddenId), PlayerHost.shown(dialog, R.id.comment_text));
        // The hidden field and the comment stay hidden, while each tag found is shown.
        assertEquals(Arrays.asList(rows.get(0), "Ann", "Sines", "Test", shownText, null, null), texts);
        dialog.dismiss();

        // With the metadata cleared, the tags are hidden but the title and the shown field remain.
        ShadowMediaMetadataRetriever.reset();
        dialog = info(host, 0);
        texts = Arrays.asList(PlayerHost.shown(dialog, R.id.title_text), PlayerHost.shown(dialog, R.id.artist_text),
                PlayerHost.shown(dialog, R.id.album_text), PlayerHost.shown(dialog, R.id.genre_text), PlayerHost.shown(dialog, shownId));
        assertEquals(Arrays.asList(rows.get(0), null, null, null, shownText), texts);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void streamTrackInfoShowsTheResultOrTheKeptMessageOrAToast() throws Exception
    {
        // station serves a status page, other serves a page that is not one, none serves nothing,
        // and closed is shut before use.
        try (LocalServer station = new LocalServer().serve("/7.html", "text/html", "<body>3,1,5,100,2,128,Song</body>".getBytes(StandardCharsets.UTF_8));
             LocalServer other = new LocalServer().serve("/7.html", "text/html", "<body>It works</body>".getBytes(StandardCharsets.UTF_8));
             LocalServer none = new LocalServer()) {
            LocalServer closed = new LocalServer();
            closed.close();
            // Rows 1 to 4 are streams at these servers in this order.
            PlayerHost.saveToneAnd(player, "stream", station.url("/stream"), closed.url("/stream"), other.url("/stream"), none.url("/stream"));
            PlayerHost host = new PlayerHost(dashboardItem);

            Dialog dialog = info(host, 1);
            // The title ends with the song, and the listener line shows the page's counts.
            assertTrue(PlayerHost.shown(dialog, R.id.title_text).endsWith("Song"));
            assertTrue(PlayerHost.shown(dialog, R.id.shoutcast_text).contains("Listeners: 3 (2 unique)"));
            assertEquals(null, PlayerHost.shown(dialog, R.id.comment_text));
            dialog.dismiss();

            // codes -1 and -3 keep their message
            dialog = info(host, 2);
            // The connection error is kept as the comment, and the title falls back to the station
            // name.
            assertTrue(PlayerHost.shown(dialog, R.id.comment_text).startsWith("Unable to connect to " + closed.url("/7.html")));
            assertEquals("Radio", PlayerHost.shown(dialog, R.id.title_text));
            dialog.dismiss();
            dialog = info(host, 3);
            assertEquals("Not a status page: " + other.url("/7.html"), PlayerHost.shown(dialog, R.id.comment_text));
            dialog.dismiss();

            // a page the server does not have is no message worth keeping
            info(host, 4);
            // A missing page only gives a toast.
            assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
            // the progress dialog is removed (a device dismisses it then) and no info dialog was made
            assertNull(shadowOf(host.player).getDialogById(3));
            assertNull(shadowOf(host.player).getDialogById(2));
        }
    }
}
