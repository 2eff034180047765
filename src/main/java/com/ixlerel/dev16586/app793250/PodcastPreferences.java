package com.ixlerel.dev16586.app793250;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's playback preferences, kept in the app's default shared preferences.
 */
public final class PodcastPreferences {

    /**
     * STREAM unless another mode is stored.
     */
    public static PlaybackMode getPlaybackMode(Context context) {
        return PlaybackMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("playback_mode", PlaybackMode.STREAM.name()));
    }
}
