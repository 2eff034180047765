/*
 * A GridLayoutManager that, when attached in portrait, swaps its span count for the column count
 * whose width on the actual RecyclerView comes closest to an equal share of the screen width; in
 * landscape it keeps its current count. When the view has no width yet, a one-shot global layout
 * listener repeats the calculation after layout. columnCount follows every setSpanCount call, so
 * each calculation starts from the last count applied.
 */
package com.ixlerel.dev16586.app793250;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak so the manager does not keep a detached view alive; it is cleared on detach, after
     * which calculateSpanCount returns its default.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    protected int columnCount;

    public ColumnGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.columnCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<>(view);
        // The result goes through setSpanCount, so it also becomes the columnCount base for the
        // next calculation.
        setSpanCount(calculateSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<>(null);
    }

    protected final int calculateSpanCount(int defaultSpanCount) {
        final RecyclerView view = this.recyclerViewRef.get();
        if(view == null)
            return defaultSpanCount;

        if(view.getWidth() == 0) {
            //wait for the layout to be complete and measure again
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnLayoutListener(view));
            // The listener registered above recalculates once layout has given the view a width.
            return defaultSpanCount;
        }

        Context context = view.getContext();
        if (ScreenUtils.isPortrait(context)) {
            // portrait
            final int realWidth = view.getWidth();
            // The target is the screen width split over the default count. The loop only adds
            // columns and stops once the gap to the target grows: with a view 1440 wide, a screen
            // 1080 wide and a default of 2, the target is 540. Two columns give 720 (gap 180),
            // three give 480 (gap 60) and four give 360 (gap 180, growing), so the result is 3.
            final int targetWidth = ScreenUtils.getScreenWidth(context) / defaultSpanCount;
            int computedSpanCount = defaultSpanCount;
            int minDiff = Integer.MAX_VALUE;
            int previousDiff = Integer.MAX_VALUE;
            // try up to 9 column counts; stop once the difference starts growing again
            for (int offset = 0; offset < 9; offset++) {
                int futureColumnCount = defaultSpanCount + offset;
                int currentWidth = realWidth / futureColumnCount;
                int currentDiff = Math.abs(currentWidth - targetWidth);
                if (currentDiff < minDiff) {
                    minDiff = currentDiff;
                    computedSpanCount = futureColumnCount;
                } else if (currentDiff > previousDiff) {
                    return computedSpanCount;
                }
                previousDiff = currentDiff;
            }
            return computedSpanCount;
        }

        // landscape - return default span count
        return defaultSpanCount;
    }

    protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public ColumnLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            final RecyclerView recyclerView = this.recyclerView;

            // Removing itself first makes the listener fire once; a later call that still sees
            // zero width registers a new one. The pre-Jelly Bean method is the deprecated name for
            // the same removal.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // The cast expects the view's layout manager to be a GridLayoutManager.
            // calculateSpanCount reads the outer recyclerViewRef, so if the view was detached in
            // the meantime, columnCount is applied unchanged.
            GridLayoutManager glm = (GridLayoutManager) this.recyclerView.getLayoutManager();
            glm.setSpanCount(calculateSpanCount(ColumnGridLayoutManager.this.columnCount));
        }
    }
}
