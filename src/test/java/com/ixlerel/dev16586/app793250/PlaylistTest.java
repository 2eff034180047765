/*
 * Tests Playlist and its nested PlaylistExpander and PlaylistLoader under Robolectric. three()
 * builds a playlist of two asset tracks and one url track, and titles() flattens a playlist to
 * "title TYPE;" pairs so that whole track lists compare as one string. The tests walk next and
 * previous through the repeat modes, and cover shuffle, comparison by id against comparison by
 * content, a save and load round trip, and the expansion of .m3u entries served by LocalServer.
 */
package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the id changes between calls, which lets the tests separate isSame from matches.
     */
    private static Playlist three(String id)
    {
        return new Playlist.PlaylistExpander(id, "test").expand(new String[]{"a.wav", "b.wav", "http://h/c.mp3"},
                new String[]{"A", "B", "C"}, new String[]{"", "", ""}, new String[]{"asset", "asset", "url"}).build();
    }

    private static String titles(Playlist playlist)
    {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < playlist.size(); i++) {
            // The type prints through its toString, for example "A ASSET;" for the first track.
            titles.append(playlist.getItem(i).title).append(' ').append(playlist.getItem(i).type).append(';');
        }
        return titles.toString();
    }

    @Test
    public void nextAndPreviousAtBothEndsUnderEachRepeatMode()
    {
        Playlist playlist = three("p");
        // A new playlist has no current track (-1), and the first next moves it to 0.
        assertEquals(-1, playlist.getCurrentIndex());
        assertTrue(playlist.moveToNext(Playlist.Trigger.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());

        // OFF: stops at both ends.
        assertFalse(playlist.moveToPrevious());
        assertEquals(0, playlist.getCurrentIndex());
        // Jumps to the last of the three tracks to test the end.
        playlist.setCurrentIndex(2);
        assertFalse(playlist.moveToNext(Playlist.Trigger.MANUAL));
        assertFalse(playlist.moveToNext(Playlist.Trigger.COMPLETION));
        assertEquals(2, playlist.getCurrentIndex());

        // ALL_TRACKS: wraps both ways.
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // From index 2 of 3, next wraps to 0.
        assertTrue(playlist.moveToNext(Playlist.Trigger.COMPLETION));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.moveToPrevious());
        assertEquals(2, playlist.getCurrentIndex());

        // ONE_TRACK: keeps the track on completion, not on a manual next, which stops at the end.
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertTrue(playlist.moveToNext(Playlist.Trigger.COMPLETION));
        assertEquals(2, playlist.getCurrentIndex());
        // At index 2 a manual next finds no later track, and the index stays where it is.
        assertFalse(playlist.moveToNext(Playlist.Trigger.MANUAL));
        assertTrue(playlist.moveToPrevious());
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(playlist.moveToNext(Playlist.Trigger.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleKeepsTheTracksAndPlaysEachOnce()
    {
        Playlist playlist = three("p");
        Playlist copy = three("p");
        playlist.playlistMode = Playlist.PlaylistMode.SHUFFLE;
        // Reshuffles up to 20 times until the order differs from the unshuffled copy, so one
        // unchanged shuffle does not fail the test.
        for (int i = 0; i < 20 && playlist.isShuffledLike(copy); i++) {
            playlist.shuffle();
        }
        assertFalse(playlist.isShuffledLike(copy));
        assertTrue(playlist.isShuffledLike(playlist));
        // Shuffling changes only the play order; the titles by index stay as built.
        assertEquals(titles(copy), titles(playlist));
        List<Integer> played = new ArrayList<>();
        // Starts from no current track and calls next until it returns false, which under the
        // default repeat mode happens after the last track.
        while (playlist.moveToNext(Playlist.Trigger.MANUAL)) {
            played.add(playlist.getCurrentIndex());
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), new HashSet<>(played));
        assertEquals(3, played.size());
        // The indices are visited in a different order from 0, 1, 2, because the order was
        // shuffled.
        assertFalse(Arrays.asList(0, 1, 2).equals(played));
    }

    @Test
    public void sameIsByIdAndMatchesIsByTracksAndCurrentTrack()
    {
        Playlist playlist = three("p");
        Playlist copy = three("p");
        // isSame compares ids only: the same id "p" is same, "q" is not, and null is not.
        assertTrue(playlist.isSame(copy));
        assertFalse(playlist.isSame(three("q")));
        assertFalse(playlist.isSame(null));
        assertTrue(playlist.matches(copy));
        // matches ignores the id and compares the tracks.
        assertTrue(playlist.matches(three("q")));
        copy.setCurrentIndex(1);
        // The copy's current track is now 1 while the original has none, so matches also compares
        // the current index.
        assertFalse(playlist.matches(copy));
        // A playlist with no tracks does not match one with three.
        assertFalse(playlist.matches(new Playlist.PlaylistExpander("p", "test").build()));
        assertEquals(1, copy.indexOf(playlist.getItem(1)));
        assertEquals(2, copy.indexOfUri("http://h/c.mp3"));
        // The copy's current item is now track 1, "B".
        assertTrue(AudioItem.isSame(copy.getCurrentItem(), playlist.getItem(1)));
        assertFalse(AudioItem.isSame(copy.getCurrentItem(), AudioItem.empty()));
    }

    @Test
    public void savedPlaylistLoadsBackWithItsTracksAndModes() throws Exception
    {
        Playlist playlist = three("p");
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.playlistMode = Playlist.PlaylistMode.SHUFFLE;
        // The artist is set after building, to check that it survives the round trip.
        playlist.getItem(2).artist = "Artist";
        // Lower bound for the lastModified stamp that the save writes.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistLoader(playlist).save(app, "p.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, "p.json");
        assertTrue(loader.isLoaded());
        assertTrue(loader.lastModified >= before && loader.lastModified <= System.currentTimeMillis());
        Playlist loaded = loader.toPlaylist(app);
        assertTrue(loaded.isSame(playlist));
        assertTrue(loaded.matches(playlist));
        assertEquals("Artist", loaded.getItem(2).artist);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals(Playlist.PlaylistMode.SHUFFLE, loaded.playlistMode);
        assertEquals(loader.lastModified, loaded.lastModified);

        // Loading a missing file throws FileNotFoundException instead of returning an empty
        // loader.
        try {
            new Playlist.PlaylistLoader().load(app, "none.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void expandPutsTheM3uEntriesInPlaceOfItsEntryAndLeavesOutAnUnreachableOne() throws Exception
    {
        assertTrue(Playlist.isExpandable(app, R.array.Audioplayer_1592507035_6797440f57_track_types,
                R.array.Audioplayer_1592507035_6797440f57_track_files));
        String unreachable;
        // The server is started and closed at once, so its URL points at a closed server.
        try (LocalServer gone = new LocalServer()) {
            unreachable = gone.url("/gone.m3u");
        }
        try (LocalServer server = new LocalServer()) {
            // The list has two entries: "Live one" with a duration of -1 and "Episode" with 95 and
            // a relative path.
            server.serve("/radio/list.m3u", "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:-1,Live one\nhttp://h/live\n\n"
                    + "#EXTINF:95,Episode\nepisode.mp3\n").getBytes("UTF-8"));
            Playlist playlist = new Playlist.PlaylistExpander("p", "test").expand(
                    new String[]{"a.wav", server.url("/radio/list.m3u"), unreachable, "b.wav"},
                    new String[]{"A", "Radio", "Gone", "B"}, new String[]{"", "Stations", "", ""},
                    new String[]{"asset", "playlist", "playlist", "asset"}).build();
            // The "Radio" entry is replaced by its two entries and "Gone" is left out, so four
            // inputs become four tracks.
            assertEquals("A ASSET;Live one STREAM;Episode URL;B ASSET;", titles(playlist));
            // The relative "episode.mp3" resolves against the list's URL, from /radio/list.m3u to
            // /radio/episode.mp3.
            assertEquals(server.url("/radio/episode.mp3"), playlist.getItemUri(2));
            // The first expanded entry carries the "Stations" description of the playlist entry it
            // came from.
            assertEquals("Stations", playlist.getItem(1).description);
        }
    }
}
