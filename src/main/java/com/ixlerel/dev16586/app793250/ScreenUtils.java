package com.ixlerel.dev16586.app793250;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts read from the resources: orientation and width in pixels.
 */
public final class ScreenUtils
{
    public static boolean isPortrait(Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
