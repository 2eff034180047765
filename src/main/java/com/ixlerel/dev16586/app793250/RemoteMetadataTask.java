package com.ixlerel.dev16586.app793250;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote track from its address; gives LookupResult.empty() when they cannot
 * be read.
 */
public class RemoteMetadataTask extends MetadataFetchTask<String> {

    public RemoteMetadataTask(MetadataFetchCallback callback) {
        super(callback);
    }

    public RemoteMetadataTask(TrackInfoListener listener) {
        super(toCallback(listener));
    }

    @Override
    protected LookupResult doInBackground(String... urls) {
        url = urls[0];
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // a track the retriever cannot reach or read has no tags to show
            return LookupResult.empty();
        } finally {
            release(retriever);
        }
    }
}
