/*
 * Robolectric tests that drive AudioService by calling onStartCommand with action intents and
 * record each local broadcast it sends as a short string. setUp makes every media source a
 * one-second track that prepares at once. It also registers the recording receiver and creates the
 * service. start sends one command and then drains the main looper, so the work the service posts
 * and the broadcasts it sends have happened before any assertion. toldSince returns the record
 * from a known index, so each assertion checks only the messages sent after that point.
 */
package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
    /**
     * Every action, extra and broadcast name used here is this prefix followed by a suffix.
     */
    private static final String P = "com.ixlerel.dev16586.app793250.";
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the player would read from the broadcasts: "STATE Preparing", "TEXT Low tone"... */
    private final List<String> told = new ArrayList<>();
    private AudioService service;

    @Before
    public void setUp()
    {
        // Each asset plays for one second and is prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A filter must contain every category an intent names, so adding the default category
        // lets intents that carry it still match.
        IntentFilter filter = new IntentFilter(P + "broadcast.STATE_CHANGED");
        filter.addAction(P + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction(P + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Each broadcast is reduced to its kind and its single extra; for example,
                // STATE_CHANGED with state Playing becomes "STATE Playing". Any other action that
                // passes the filter is recorded as a text change.
                told.add(intent.getAction().endsWith("STATE_CHANGED") ? "STATE " + intent.getStringExtra(P + "extra.STATE")
                        : intent.getAction().endsWith("ERROR") ? "ERROR " + intent.getStringExtra(P + "extra.ERROR_MESSAGE")
                        : "TEXT " + intent.getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
            }
        }, filter);
        // The service is only created here; every command reaches it later through start.
        service = Robolectric.buildService(AudioService.class).create().get();
    }

    /**
     * Builds a two-asset playlist with empty descriptions. It is package-visible because the other
     * players' test reuses it, and the id lets tests tell playlists apart.
     */
    static Playlist tones(String id)
    {
        return new Playlist.PlaylistExpander(id, "test").expand(new String[]{"tone_low.wav", "tone_high.wav"},
                new String[]{"Low tone", "High tone"}, new String[]{"", ""}, new String[]{"asset", "asset"}).build();
    }

    private void start(String action, Intent extras)
    {
        // For example, "PLAY" becomes P + "audio.action.PLAY", addressed explicitly to
        // AudioService.
        Intent intent = new Intent(P + "audio.action." + action, null, app, AudioService.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        service.onStartCommand(intent, 0, 1);
        // Runs everything queued on the main looper, so preparation and the broadcasts it triggers
        // have finished when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> toldSince(int from)
    {
        // The slice is copied because a subList view becomes unusable once told grows.
        return new ArrayList<>(told.subList(from, told.size()));
    }

    @Test
    public void playsTracksInTurnThenPausesAndStops()
    {
        Playlist playlist = tones("tones");
        service.setPlaylist(playlist);
        start("PLAY", new Intent().putExtra(P + "extra.TRACK_INDEX", 0));
        assertEquals(Arrays.asList("TEXT Low tone", "STATE Preparing", "STATE Playing"), toldSince(0));
        assertEquals(AudioService.State.Playing, playlist.playerState);
        assertEquals(1000, service.getDuration());

        // At the end of the first track the second one plays; at the end of the list it stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Messages 0 to 2 came from the first play, so the second track's messages start at index
        // 3.
        assertEquals(Arrays.asList("TEXT High tone", "STATE Preparing", "STATE Playing"), toldSince(3));
        assertSame(playlist.getItem(1), service.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The end of the list sends only a state change, with no text.
        assertEquals(Arrays.asList("STATE Stopped"), toldSince(6));

        start("PLAY", new Intent().putExtra(P + "extra.TRACK_INDEX", 0));
        // Taken after the new PLAY, so only the pause, play and stop messages are compared.
        int from = told.size();
        start("PAUSE", null);
        start("PLAY", null);
        start("STOP", null);
        assertEquals(Arrays.asList("STATE Paused", "STATE Playing", "STATE Stopped"), toldSince(from));
        assertTrue(service.isStopped());
    }

    @Test
    public void playWithAnUnheldPlaylistLoadsItThenPlaysTheAskedTrack()
    {
        service.setPlaylist(tones("other"));
        // Names the playlist manager by class, and PendingIntent.getService lets the service start
        // it without knowing that class.
        Intent load = new Intent(P + "Audioplayer_1592507035_6797440f57.PlaylistManager.action.LOAD")
                .setClassName(app, P + "Audioplayer_1592507035_6797440f57_PlaylistManager");
        start("PLAY", new Intent().putExtra(P + "extra.TRACK_INDEX", 1).putExtra(P + "extra.PLAYLIST_ID", "tones")
                .putExtra(P + "extra.TITLE", "High tone")
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 7, load, 0)));
        // filterEquals compares action and component, not extras, so this shows the service fired
        // the load intent it was given.
        assertTrue(load.filterEquals(shadowOf(app).getNextStartedService()));
        // Only the title from the extra is announced while the asked-for list is still missing,
        // with no state change yet.
        assertEquals(Arrays.asList("TEXT High tone"), toldSince(0));

        // Another playlist comes first and is passed over; then the one asked for.
        AudioService.onPlaylistLoaded(tones("another"));
        Playlist tones = tones("tones");
        AudioService.onPlaylistLoaded(tones);
        // Lets the play that follows the matching load run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tones, service.getPlaylist());
        assertSame(tones.getItem(1), service.getCurrentItem());
        assertEquals(AudioService.State.Playing, service.getState());
    }
}
