package com.ixlerel.dev16586.app793250;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Fetches what can be found out about a track off the main thread and hands it to its callback on
 * the main thread, unless it was cancelled.
 */
public abstract class MetadataFetchTask<Params> extends AsyncTask<Params, Void, LookupResult> {

    private final MetadataFetchCallback callback;
    /**
     * The track's address, when it has one.
     */
    protected String url;

    protected MetadataFetchTask(MetadataFetchCallback callback) {
        this.callback = callback;
    }

    /**
     * A callback that tells the listener the TrackMetadata that a tags read gave, or null.
     */
    static MetadataFetchCallback toCallback(final TrackInfoListener listener) {
        return new MetadataFetchCallback() {
            @Override
            public void metadataFetchFinished(String url, LookupResult result) {
                listener.onTrackInfo((result instanceof TrackMetadata) ? (TrackMetadata) result : null);
            }
        };
    }

    @Override
    protected void onPostExecute(LookupResult result) {
        callback.metadataFetchFinished(url, result);
    }

    /**
     * The tags of a track, read from a retriever that has its data source.
     */
    static TrackMetadata readTags(MediaMetadataRetriever retriever) {
        final TrackMetadata result = new TrackMetadata();
        final String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        final String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        result.songTitle = (title != null) ? title : "";
        result.bitrate = (bitrate != null) ? Integer.parseInt(bitrate) / 1000 : 0;
        result.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        result.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        result.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        return result;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
