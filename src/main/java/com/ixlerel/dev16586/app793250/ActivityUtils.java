package com.ixlerel.dev16586.app793250;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * The theme an activity of the app starts with, read before it starts.
 */
public final class ActivityUtils
{
    /**
     * The theme of the named activity as its manifest entry gives it (its own, else the app's); an
     * activity not in the manifest gets the app's theme.
     */
    public static Resources.Theme getActivityTheme(Context context, String className)
    {
        int themeId;
        try {
            themeId = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            themeId = context.getApplicationInfo().theme;
        }
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(themeId, true);
        return theme;
    }

    /**
     * The resource that the theme's attribute refers to, or 0 when the theme does not set it.
     */
    public static int getThemeAttributeResourceId(Resources.Theme theme, int attr)
    {
        TypedValue value = new TypedValue();
        return theme.resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }
}
