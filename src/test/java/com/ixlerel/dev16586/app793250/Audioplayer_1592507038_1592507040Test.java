package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The two players built on the 1035 screen take the same paths; the 1038 one shows a track's
 * description where the 1040 one shows its path.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Audioplayer_1592507038_1592507040Test
{
    private final int dashboardItem;
    private final String player;
    private final int shownId;
    private final int hiddenId;
    private final String shownText;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> players()
    {
        return Arrays.asList(new Object[][]{
                {1, "Audioplayer_1592507038_13910380d7", R.id.description_text, R.id.path_text, "One second at 440 Hz"},
                {2, "Audioplayer_1592507040_efe388c878", R.id.path_text, R.id.description_text, "tone_low.wav"}});
    }

    public Audioplayer_1592507038_1592507040Test(int dashboardItem, String player, int shownId, int hiddenId, String shownText)
    {
        this.dashboardItem = dashboardItem;
        this.player = player;
        this.shownId = shownId;
        this.hiddenId = hiddenId;
        this.shownText = shownText;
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

    @Test
    public void opensFromTheDashboardAndPlays() throws Exception
    {
        PlayerHost host = new PlayerHost(dashboardItem);
        assertEquals(player, host.player.getClass().getSimpleName());
        assertEquals(Arrays.asList("Low tone", "High tone"), host.rows());
        host.list.getChildAt(1).performClick();
        host.runServices();
        assertTrue(host.audio.get().isPlaying());
        assertEquals("High tone", host.text(R.id.track_title));
    }

    @Test
    public void assetTrackInfoShowsItsTagsOrHidesThem() throws Exception
    {
        PlayerHost host = new PlayerHost(dashboardItem);
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Sines");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_GENRE, "Test");
        Dialog dialog = info(host, 0);
        assertTrue(dialog.isShowing());
        List<String> texts = Arrays.asList(PlayerHost.shown(dialog, R.id.title_text), PlayerHost.shown(dialog, R.id.artist_text),
                PlayerHost.shown(dialog, R.id.album_text), PlayerHost.shown(dialog, R.id.genre_text), PlayerHost.shown(dialog, shownId),
                PlayerHost.shown(dialog, hiddenId), PlayerHost.shown(dialog, R.id.comment_text));
        assertEquals(Arrays.asList("Low tone", "Ann", "Sines", "Test", shownText, null, null), texts);
        dialog.dismiss();

        ShadowMediaMetadataRetriever.reset();
        dialog = info(host, 0);
        texts = Arrays.asList(PlayerHost.shown(dialog, R.id.title_text), PlayerHost.shown(dialog, R.id.artist_text),
                PlayerHost.shown(dialog, R.id.album_text), PlayerHost.shown(dialog, R.id.genre_text), PlayerHost.shown(dialog, shownId));
        assertEquals(Arrays.asList("Low tone", null, null, null, shownText), texts);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void streamTrackInfoShowsTheResultOrTheKeptMessageOrAToast() throws Exception
    {
        try (LocalServer station = new LocalServer().serve("/7.html", "text/html", "<body>3,1,5,100,2,128,Song</body>".getBytes(StandardCharsets.UTF_8));
             LocalServer other = new LocalServer().serve("/7.html", "text/html", "<body>It works</body>".getBytes(StandardCharsets.UTF_8));
             LocalServer none = new LocalServer()) {
            LocalServer closed = new LocalServer();
            closed.close();
            PlayerHost.saveToneAndStreams(station.url("/stream"), closed.url("/stream"), other.url("/stream"), none.url("/stream"));
            PlayerHost host = new PlayerHost(dashboardItem);

            Dialog dialog = info(host, 1);
            assertTrue(PlayerHost.shown(dialog, R.id.title_text).endsWith("Song"));
            assertTrue(PlayerHost.shown(dialog, R.id.shoutcast_text).contains("Listeners: 3 (2 unique)"));
            assertEquals(null, PlayerHost.shown(dialog, R.id.comment_text));
            dialog.dismiss();

            // codes -1 and -3 keep their message
            dialog = info(host, 2);
            assertTrue(PlayerHost.shown(dialog, R.id.comment_text).startsWith("Unable to connect to " + closed.url("/7.html")));
            assertEquals("Radio", PlayerHost.shown(dialog, R.id.title_text));
            dialog.dismiss();
            dialog = info(host, 3);
            assertEquals("Not a status page: " + other.url("/7.html"), PlayerHost.shown(dialog, R.id.comment_text));
            dialog.dismiss();

            // a page the server does not have is no message worth keeping
            info(host, 4);
            assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
            // the progress dialog is removed (a device dismisses it then) and no info dialog was made
            assertNull(shadowOf(host.player).getDialogById(3));
            assertNull(shadowOf(host.player).getDialogById(2));
        }
    }
}
