package com.ixlerel.dev16586.app793250;

/**
 * What a file's tags tell of its track: the title and bitrate that a LookupResult holds, and the
 * artist, album and genre, each null where the tags have none.
 */
public class TrackMetadata extends LookupResult {
    public String artist;
    public String album;
    public String genre;
}
