package com.ixlerel.dev16586.app793250;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * STAND-IN: ads are an outside service, and this plain stand-in shows none. It keeps the content
 * ad layout it is given empty and hidden; refresh() does so again for the last one given.
 */
public final class AdManager
{
    private static WeakReference<LinearLayout> lastLayout = new WeakReference<>(null);

    public static void loadContentAd(Activity activity, LinearLayout layout)
    {
        lastLayout = new WeakReference<>(layout);
        refresh();
    }

    public static void refresh()
    {
        LinearLayout layout = lastLayout.get();
        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }
}
