package com.ixlerel.dev16586.app793250;

/**
 * Told on the main thread what the tags of a track say; metadata is null when they cannot be read.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackMetadata metadata);
}
