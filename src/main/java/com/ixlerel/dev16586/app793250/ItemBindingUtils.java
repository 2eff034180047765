package com.ixlerel.dev16586.app793250;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills the binding of one dashboard item.
 */
public abstract class ItemBindingUtils
{
    public abstract ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent, String aspectRatio);

    public abstract void bind(ViewDataBinding binding, String title);

    /**
     * Keeps the view's height at its width times the aspect ratio, written "width:height" ("16:9").
     */
    protected static void keepAspectRatio(final View view, String aspectRatio)
    {
        String[] sides = aspectRatio.split(":");
        final float ratio = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                int height = Math.round((right - left) * ratio);
                if (view.getLayoutParams().height != height) {
                    view.getLayoutParams().height = height;
                    // a new layout cannot be requested while this one runs
                    view.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            view.requestLayout();
                        }
                    });
                }
            }
        });
    }
}
