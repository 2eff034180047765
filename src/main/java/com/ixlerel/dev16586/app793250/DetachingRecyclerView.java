/*
 * A RecyclerView that gives up its adapter whenever it is detached from its window.
 */
package com.ixlerel.dev16586.app793250;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView
{
    public DetachingRecyclerView(Context context)
    {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Runs the superclass first, then swapAdapter(null, true) so existing item views are
        // removed and recycled; after reattaching, the list stays empty until an adapter is set
        // again.
        super.onDetachedFromWindow();
        // clear adapter
        swapAdapter(null, true);
    }
}
