/*
 * Shows a grid of items in a RecyclerView: onCreate lays the recycler out in columns and fills it
 * from the subclass's adapter. Subclasses fill in the abstract hooks, and the delayed ad load runs
 * only when the subclass allows ads on this screen.
 */
package com.ixlerel.dev16586.app793250;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * A screen of items in a grid, one per activity class that the subclass lists; the subclass
 * supplies the adapter and describes the grid through the layout hooks.
 */
public abstract class DashboardActivity extends AndromoActivity
{
    protected abstract boolean isRootDashboard();

    protected abstract DashboardAdapter createAdapter();

    protected abstract int getLayoutStyle();

    protected abstract int getDecorationType();

    protected abstract int getLayoutColumns();

    protected abstract float getLayoutMinSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract float getDecorationSize();

    protected abstract int getBackgroundImageDrawableId();

    protected abstract boolean getBackgroundImageEnabled();

    protected abstract boolean getShowAdsOnDashboard();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The column count comes from getLayoutColumns alone, and each onCreate asks createAdapter
        // for a new adapter.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, getLayoutColumns()));
        recyclerView.setAdapter(createAdapter());
    }

    @Override
    public void onDelayedAdLoad()
    {
        // When getShowAdsOnDashboard returns false, the superclass's delayed ad load is skipped
        // entirely.
        if (getShowAdsOnDashboard()) {
            super.onDelayedAdLoad();
        }
    }
}
