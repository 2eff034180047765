package com.ixlerel.dev16586.app793250;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The tracks of a player, the current one among them, and how to move through them. Built by a
 * PlaylistExpander from resource arrays, saved to and read back from a file by a PlaylistLoader.
 */
public class Playlist {

    public enum RepeatMode {
        OFF, ONE_TRACK, ALL_TRACKS
    }

    public enum PlaylistMode {
        SEQUENTIAL, SHUFFLE
    }

    /**
     * AUTOMATIC: the expander takes the tracks from the arrays it is given.
     */
    public enum LoadMode {
        AUTOMATIC
    }

    /**
     * What asks for the next track: the user, or AudioService when a track has played to its end.
     */
    public enum Trigger {
        MANUAL, COMPLETION
    }

    /**
     * Builders hold the read lock while they build, so that sync() (the write lock) waits for
     * them.
     */
    private static final ReentrantReadWriteLock BUILDS = new ReentrantReadWriteLock();

    public String id;
    public String name;
    public String source;
    public String path;
    public String cacheKey;
    public long lastModified;
    /**
     * The folder under assets/ that holds the asset tracks; empty when they lie at its root.
     */
    public String assetFolder = "";
    public RepeatMode repeatMode;
    public PlaylistMode playlistMode;
    public AudioService.State playerState = AudioService.State.Stopped;

    private final List<AudioItem> items;
    /**
     * The order of play under SHUFFLE, as indexes of items; in SEQUENTIAL mode it is not used.
     */
    private final int[] order;
    private int currentIndex = -1;

    private Playlist(PlaylistExpander expander) {
        BUILDS.readLock().lock();
        try {
            // A playlist of the player's own is known by its name and comes from its owner.
            id = (expander.id != null) ? expander.id : expander.playlistName;
            source = (expander.source != null) ? expander.source : expander.ownerClassName;
            name = expander.playlistName;
            path = expander.path;
            cacheKey = expander.cacheKey;
            lastModified = expander.lastModified;
            repeatMode = expander.repeatMode;
            playlistMode = expander.playlistMode;
            items = new ArrayList<>(expander.tracks);
            order = new int[items.size()];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
            if (playlistMode == PlaylistMode.SHUFFLE) {
                shuffle();
            }
        } finally {
            BUILDS.readLock().unlock();
        }
    }

    /**
     * A barrier with the threads that build playlists: returns once none is being built, and
     * what they built is then seen whole by the caller.
     */
    public static void sync() {
        BUILDS.writeLock().lock();
        BUILDS.writeLock().unlock();
    }

    /**
     * True when one of the tracks is a playlist entry, whose .m3u expanding turns into tracks.
     */
    public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
        final String[] types = context.getResources().getStringArray(typesArrayId);
        final String[] files = context.getResources().getStringArray(filesArrayId);
        for (int i = 0; i < types.length; i++) {
            if ((AudioItem.Type.of(types[i]) == AudioItem.Type.PLAYLIST) && (files[i].length() > 0)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return (index >= 0) && (index < items.size());
    }

    /**
     * Null for an index outside the list.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        final AudioItem item = getItem(index);
        return (item != null) ? item.uri : null;
    }

    /**
     * -1 while no track is current.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentTrack(int index) {
        return isValidIndex(index) && (index == currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track in the order of the playlist mode. At the end ALL_TRACKS wraps to
     * the first; otherwise the current track stays and false is returned. ONE_TRACK keeps the
     * current track when it has played to its end, but not for a manual next.
     */
    public boolean moveToNext(Trigger trigger) {
        if ((trigger == Trigger.COMPLETION) && (repeatMode == RepeatMode.ONE_TRACK) && isValidIndex(currentIndex)) {
            return true;
        }
        int position = positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            if ((repeatMode != RepeatMode.ALL_TRACKS) || items.isEmpty()) {
                return false;
            }
            position = 0;
        }
        currentIndex = trackAt(position);
        return true;
    }

    /**
     * Moves to the previous track; at the start ALL_TRACKS wraps to the last, otherwise the
     * current track stays and false is returned.
     */
    public boolean moveToPrevious() {
        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            if ((repeatMode != RepeatMode.ALL_TRACKS) || items.isEmpty()) {
                return false;
            }
            position = items.size() - 1;
        }
        currentIndex = trackAt(position);
        return true;
    }

    private int positionOf(int index) {
        if (playlistMode == PlaylistMode.SHUFFLE) {
            for (int position = 0; position < order.length; position++) {
                if (order[position] == index) {
                    return position;
                }
            }
            return -1;
        }
        return index;
    }

    private int trackAt(int position) {
        return (playlistMode == PlaylistMode.SHUFFLE) ? order[position] : position;
    }

    /**
     * Draws a new order of play; the tracks and their list order stay as they are.
     */
    public void shuffle() {
        final Random random = new Random();
        for (int i = order.length - 1; i > 0; i--) {
            final int j = random.nextInt(i + 1);
            final int track = order[i];
            order[i] = order[j];
            order[j] = track;
        }
    }

    /**
     * True when both play their tracks in the same shuffled order.
     */
    public boolean isShuffledLike(Playlist other) {
        return (other != null) && Arrays.equals(order, other.order);
    }

    /**
     * The same playlist, perhaps in another version: the same id.
     */
    public boolean isSame(Playlist other) {
        return (other != null) && id.equals(other.id);
    }

    /**
     * The same tracks in the same list order, and the same current track.
     */
    public boolean matches(Object o) {
        if (!(o instanceof Playlist)) {
            return false;
        }
        final Playlist other = (Playlist) o;
        if ((other.items.size() != items.size()) || (other.currentIndex != currentIndex)) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).matches(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gathers tracks from arrays of files, titles, descriptions and types (the same length, in
     * the same order) and builds a Playlist of them. Has no Context of its own, so it can run on
     * a service's worker thread; fetches over HTTP.
     */
    public static class PlaylistExpander {
        String id;
        String source;
        public String playlistName;
        public LoadMode loadMode = LoadMode.AUTOMATIC;
        public PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClassName;
        public long lastModified = System.currentTimeMillis();
        public String path;
        public String cacheKey;

        private final List<AudioItem> tracks = new ArrayList<>();
        private volatile boolean running;
        private volatile boolean done;
        private volatile boolean cancelled;

        /**
         * For a playlist that the context owns.
         */
        public PlaylistExpander(Context context) {
            this(null, null);
            ownerClassName = context.getClass().getName();
        }

        public PlaylistExpander(String id, String source) {
            this.id = id;
            this.source = source;
        }

        /**
         * Adds the tracks of the given resource arrays as they are.
         */
        public PlaylistExpander addTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
            final Resources res = context.getResources();
            return add(res.getStringArray(filesId), res.getStringArray(titlesId), res.getStringArray(descriptionsId),
                    res.getStringArray(typesId), false);
        }

        /**
         * Adds the tracks, putting in place of each playlist entry the entries of its .m3u. An
         * entry whose .m3u cannot be fetched is left out.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            return add(files, titles, descriptions, types, true);
        }

        private PlaylistExpander add(String[] files, String[] titles, String[] descriptions, String[] types, boolean expanding) {
            running = true;
            for (int i = 0; (i < files.length) && !cancelled; i++) {
                final AudioItem.Type type = AudioItem.Type.of(types[i]);
                if (expanding && (type == AudioItem.Type.PLAYLIST)) {
                    try {
                        tracks.addAll(fetch(files[i], descriptions[i]));
                    } catch (IOException e) {
                        Log.w("Playlist", "Left out " + files[i], e);
                    }
                } else {
                    tracks.add(new AudioItem(titles[i], descriptions[i], files[i], type));
                }
            }
            running = false;
            done = true;
            return this;
        }

        /**
         * Reads an .m3u: each address becomes a track, titled by the #EXTINF line before it. A
         * length of -1 there (or none) marks a live stream, any other a remote file.
         */
        private List<AudioItem> fetch(String url, String description) throws IOException {
            final List<AudioItem> entries = new ArrayList<>();
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + ": " + url);
                }
                final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                try {
                    String title = null;
                    boolean live = true;
                    String line;
                    while (((line = reader.readLine()) != null) && !cancelled) {
                        line = line.trim();
                        if (line.startsWith("#EXTINF:")) {
                            final int comma = line.indexOf(',');
                            live = line.startsWith("#EXTINF:-");
                            title = (comma != -1) ? line.substring(comma + 1).trim() : null;
                        } else if ((line.length() > 0) && !line.startsWith("#")) {
                            final String uri = new URL(new URL(url), line).toString();
                            entries.add(new AudioItem((title != null) ? title : uri, description, uri,
                                    live ? AudioItem.Type.STREAM : AudioItem.Type.URL));
                            title = null;
                            live = true;
                        }
                    }
                } finally {
                    reader.close();
                }
            } finally {
                connection.disconnect();
            }
            return entries;
        }

        public Playlist build() {
            return new Playlist(this);
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isDone() {
            return done;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Saves a playlist to a JSON file in the app's private files, with the time it was saved,
     * and reads one back.
     */
    public static class PlaylistLoader {
        public enum LoaderState {
            IDLE, LOADING, LOADED, SAVING, SAVED, CANCELLED, FAILED
        }

        /**
         * Set to CANCELLED from another thread to cancel; a load or save then leaves it so.
         */
        public volatile LoaderState state = LoaderState.IDLE;
        /**
         * When the file was saved.
         */
        public long lastModified;
        private final Playlist playlist;
        private JSONObject json;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Throws FileNotFoundException when there is no such file.
         */
        public void load(Context context, String filename) throws IOException {
            state = LoaderState.LOADING;
            try {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
                final StringBuilder text = new StringBuilder();
                try {
                    String line;
                    while (((line = reader.readLine()) != null) && (state != LoaderState.CANCELLED)) {
                        text.append(line).append('\n');
                    }
                } finally {
                    reader.close();
                }
                if (state != LoaderState.CANCELLED) {
                    json = new JSONObject(text.toString());
                    lastModified = json.getLong("lastModified");
                    finish(LoaderState.LOADED);
                }
            } catch (JSONException | IOException e) {
                throw failed(filename, e);
            }
        }

        public void save(Context context, String filename) throws IOException {
            state = LoaderState.SAVING;
            try {
                final JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("title", item.title).put("description", item.description).put("uri", item.uri)
                            .put("artist", item.artist).put("album", item.album).put("year", item.year).put("type", item.type.name()));
                }
                final long now = System.currentTimeMillis();
                final JSONObject file = new JSONObject().put("lastModified", now).put("id", playlist.id).put("name", playlist.name)
                        .put("source", playlist.source).put("path", playlist.path).put("cacheKey", playlist.cacheKey)
                        .put("repeatMode", playlist.repeatMode.name()).put("playlistMode", playlist.playlistMode.name())
                        .put("tracks", tracks);
                final OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(file.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                lastModified = now;
                finish(LoaderState.SAVED);
            } catch (JSONException | IOException e) {
                throw failed(filename, e);
            }
        }

        private IOException failed(String filename, Exception e) {
            state = LoaderState.FAILED;
            return (e instanceof IOException) ? (IOException) e : new IOException(filename + ": " + e.getMessage(), e);
        }

        private void finish(LoaderState done) {
            if (state != LoaderState.CANCELLED) {
                state = done;
            }
        }

        /**
         * The playlist that load read, built as its owner builds one.
         */
        public Playlist toPlaylist(Context context) {
            final PlaylistExpander expander = new PlaylistExpander(context);
            expander.id = json.optString("id", null);
            expander.source = json.optString("source", null);
            expander.playlistName = json.optString("name", null);
            expander.path = json.optString("path", null);
            expander.cacheKey = json.optString("cacheKey", null);
            expander.lastModified = lastModified;
            expander.repeatMode = RepeatMode.valueOf(json.optString("repeatMode"));
            expander.playlistMode = PlaylistMode.valueOf(json.optString("playlistMode"));
            final JSONArray tracks = json.optJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                final JSONObject track = tracks.optJSONObject(i);
                final AudioItem item = new AudioItem(track.optString("title", null), track.optString("description", null),
                        track.optString("uri", null), AudioItem.Type.valueOf(track.optString("type")));
                item.artist = track.optString("artist", null);
                item.album = track.optString("album", null);
                item.year = track.optString("year", null);
                expander.tracks.add(item);
            }
            return expander.build();
        }

        public boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        public boolean isLoaded() {
            return state == LoaderState.LOADED;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean isFailed() {
            return state == LoaderState.FAILED;
        }
    }
}
