package com.ixlerel.dev16586.app793250;

/**
 * Told on the main thread when a MetadataFetchTask has finished.
 */
public interface MetadataFetchCallback {
    void metadataFetchFinished(String url, LookupResult result);
}
