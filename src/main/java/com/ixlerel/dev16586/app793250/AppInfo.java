package com.ixlerel.dev16586.app793250;

import android.content.Context;

/**
 * The app's theme and name, as its manifest gives them.
 */
public final class AppInfo
{
    public static int getThemeId(Context context)
    {
        return context.getApplicationInfo().theme;
    }

    /**
     * The app's label; it is the same under every theme of the app.
     */
    public static String getAppName(Context context, int themeId)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
