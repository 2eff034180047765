package com.ixlerel.dev16586.app793250;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher
{
    /**
     * Starts the app's activity of that class name.
     */
    public static void launch(Activity activity, String className)
    {
        activity.startActivity(new Intent().setClassName(activity, className));
    }
}
