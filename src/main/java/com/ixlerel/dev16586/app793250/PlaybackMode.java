package com.ixlerel.dev16586.app793250;

/**
 * How the players play a remote track: STREAM plays it from the network.
 */
public enum PlaybackMode {
    STREAM
}
