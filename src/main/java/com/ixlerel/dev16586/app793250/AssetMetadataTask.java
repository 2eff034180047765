package com.ixlerel.dev16586.app793250;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset track from its AssetFileDescriptor, which it closes; gives
 * LookupResult.empty() when they cannot be read.
 */
public class AssetMetadataTask extends MetadataFetchTask<AssetFileDescriptor> {

    public AssetMetadataTask(MetadataFetchCallback callback) {
        super(callback);
    }

    public AssetMetadataTask(TrackInfoListener listener) {
        super(toCallback(listener));
    }

    @Override
    protected LookupResult doInBackground(AssetFileDescriptor... files) {
        final AssetFileDescriptor file = files[0];
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // a file the retriever cannot read has no tags to show
            return LookupResult.empty();
        } finally {
            release(retriever);
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
