package com.ixlerel.dev16586.app793250;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * The frame of every screen of the app: the subclass's layout, its Toolbar with "up" when the
 * screen is reachable from its parent dashboard, the share action and the delayed ad load.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
    /**
     * Shared element transitions exist from API 21.
     */
    public static final boolean ANIMATE_ACTIVITY_LAUNCH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    protected Toolbar toolbar;

    protected abstract boolean isParentReachable();

    /**
     * The class names listed by the parent dashboard of this screen.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /**
     * Calls setContentView with the subclass's layout.
     */
    protected abstract void setContentView();

    protected boolean isShareActionEnabled()
    {
        return false;
    }

    /**
     * A hidden screen is not listed for its parent, so it is never reachable from there.
     */
    protected boolean isHiddenActivity()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView();
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ThemeUtils.getAttributeColor(this, R.attr.colorPrimaryDark));
        }
        if (isToolbarEnabled()) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // no toolbar image here, so there is no swatch to report
        onToolbarSwatchReady(-1, -1);
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int titleId)
    {
        setTitle(titleId);
    }

    /**
     * swatch colours the toolbar and primarySwatchColor its title; -1 leaves the theme's colours.
     */
    protected void onToolbarSwatchReady(int swatch, int primarySwatchColor)
    {
        if (toolbar != null && swatch != -1) {
            toolbar.setBackgroundColor(swatch);
            toolbar.setTitleTextColor(primarySwatchColor);
        }
    }

    public void onDelayedAdLoad()
    {
        AdManager.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return onCreateOptionsMenu(getMenuInflater(), menu, true);
    }

    /**
     * addShareItem adds the action that shares the app, when isShareActionEnabled().
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addShareItem)
    {
        if (addShareItem && isShareActionEnabled()) {
            inflater.inflate(R.menu.share_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // a detail screen goes back to its list, any other screen up to the dashboard
                if (!isDetailActivity()) {
                    Intent up = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    startActivity(up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                finish();
                return true;
            case R.id.share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppInfo.getAppName(this, AppInfo.getThemeId(this))
                        + " https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(shareIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A screen is reachable from its parent dashboard when it is listed there and not hidden.
     * The style names the parent's navigation ("material": the dashboard's grid).
     */
    public static class ParentChecker
    {
        public boolean isReachable(AndromoActivity activity, String style)
        {
            return !activity.isHiddenActivity()
                    && Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }

    /**
     * A dashboard below the root has navigation up when its parent lists it.
     */
    public static class NavigationHelper extends ParentChecker
    {
        public boolean hasNavigation(AndromoActivity activity, String style)
        {
            return isReachable(activity, style);
        }
    }
}
