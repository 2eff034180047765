package com.ixlerel.dev16586.app793250;

/**
 * What a lookup found out about a track: for a live stream its status page (status, listeners,
 * bitrate and the song on air), for a file its tags' title and bitrate.
 */
public class LookupResult {

    private static final LookupResult EMPTY = new LookupResult();

    /**
     * Non-zero while the stream is on air.
     */
    public int status;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    /**
     * In kbps.
     */
    public int bitrate;
    String songTitle = "";

    public String getSongTitle() {
        return songTitle;
    }

    /**
     * The one instance that stands for "nothing found"; the players compare it by reference.
     */
    public static LookupResult empty() {
        return EMPTY;
    }
}
