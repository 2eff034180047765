package com.ixlerel.dev16586.app793250;

/**
 * What the cache knows of one URL: whether its file is stored, the download or playback status,
 * where the file lies, the download id and the position to resume playback from.
 */
public class CacheItem {

    public enum CacheStatus {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public boolean stored;
    public CacheStatus status = CacheStatus.NONE;
    /**
     * The file's name in the cache directory, the last part of filePath.
     */
    public String fileName = "";
    public String filePath = "";
    public int downloadId;
    public int position;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
