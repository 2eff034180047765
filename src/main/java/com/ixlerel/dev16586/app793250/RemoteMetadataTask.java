package com.ixlerel.dev16586.app793250;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote track from its address.
 */
public class RemoteMetadataTask extends MetadataFetchTask<String> {

    public RemoteMetadataTask(MetadataFetchCallback callback) {
        super(callback);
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
