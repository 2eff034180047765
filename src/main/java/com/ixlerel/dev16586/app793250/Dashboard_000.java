/*
 * Configures the root dashboard screen as a grid of items whose positions map to activity class
 * names in a string array resource; tapping an item launches the class at that position by name.
 * The activity feeds fixed settings to its DashboardActivity superclass (toolbar, share action,
 * layout and decoration values, ads) and supplies the item binding type and one shared
 * DashboardItemBindingUtils. A click goes from the view holder to the position-based overload.
 * That overload checks the position and, when ANIMATE_ACTIVITY_LAUNCH is set, tags the item views
 * with transition names tied to the item id and chooses target names from the destination's app
 * bar layout. It then launches the activity and resets ItemClickState.
 */
package com.ixlerel.dev16586.app793250;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.ixlerel.dev16586.app793250.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class Dashboard_000 extends DashboardActivity implements ItemClickListener, ItemBindingProvider
{
    /**
     * Constant true, so isRootDashboard always reports this screen as the root, and
     * isParentReachable short-circuits to false.
     */
    private static final boolean rootDashboard = true;
    /**
     * Static and shared by every instance; it is consulted only inside isParentReachable, after
     * the root check.
     */
    private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

    /**
     * Static so that all instances share one utils object, created on the first call to
     * getItemBindingUtils.
     */
    private static DashboardItemBindingUtils itemBindingUtils;

    private boolean firstLayout = true;
    private boolean firstResume = true;

    @Override
    protected boolean isRootDashboard()
    {
        return rootDashboard;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Dashboard";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Dashboard_000_activity_title);
    }

    @Override
    public String[] getClassNamesArray(@NonNull Context context)
    {
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Reads the same array resource as getClassNamesArray, but through this activity's own
        // resources rather than a passed Context, so both return the same class names.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        // Because rootDashboard is true, the negation is false, && stops there, and hasNavigation
        // is never called; the result is always false.
        return ! isRootDashboard()
                && helper.hasNavigation(this, "material")
                ;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isShareActionEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.material_dashboard_vertical_main);
    }

    @Override
    protected DashboardAdapter createAdapter()
    {
        return new DashboardAdapter(this, this, "16:9");
    }

    @Override
    protected boolean isHiddenActivity()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @NonNull
    @Override
    public ItemBindingUtils getItemBindingUtils()
    {
        // Created lazily on first request and then reused; later calls, from this or another
        // instance, return the same object.
        if (itemBindingUtils == null) {
            itemBindingUtils = new DashboardItemBindingUtils();
        }
        return itemBindingUtils;
    }

    public Class<DashboardItemBinding> getItemBindingClass()
    {
        return DashboardItemBinding.class;
    }

    public DashboardItemBinding getBinding(ViewDataBinding viewDataBinding) throws ClassCastException
    {
        // Class.cast returns null for a null binding and throws ClassCastException for any binding
        // that is not a DashboardItemBinding.
        return DashboardItemBinding.class.cast(viewDataBinding);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // set the Toolbar title
        setToolbarTitle(R.string.Dashboard_000_activity_title);
    }

    public static Intent createIntent(Context context)
    {
        // With FLAG_ACTIVITY_CLEAR_TOP and no other flag, an existing Dashboard_000 in the task
        // has the activities above it finished, and is itself restarted under the standard launch
        // mode.
        Intent intent = new Intent(context, Dashboard_000.class);
        // clear dashboard history
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    @Override
    public void onItemClick(View view, ItemViewHolder itemViewHolder)
    {
        // Reads the adapter position and the stable item id from the holder, then hands them with
        // its binding to the overload below, which does all the work.
        int viewPosition = itemViewHolder.getAdapterPosition();
        long viewId = itemViewHolder.getItemId();
        ViewDataBinding viewDataBinding = itemViewHolder.binding;
        onItemClick(view, viewPosition, viewId, viewDataBinding);
    }

    public void onItemClick(View view, int viewPosition, long viewId, ViewDataBinding viewDataBinding)
    {
        // class names of the dashboard items, by position
        String[] classNames = getResources().getStringArray(R.array.activity_000_classes);

        // A position outside the class array (past its end, or no position while the adapter
        // updates) launches nothing and leaves ItemClickState unchanged.
        if (viewPosition >= 0 && viewPosition < classNames.length)
        {
            // The class name at the clicked position, for example index 2 for the third item in
            // activity_000_classes.
            String clazz = classNames[viewPosition];
            if (ANIMATE_ACTIVITY_LAUNCH)
            {
                // determine the app bar style from the activity/theme the user is launching
                int appBarLayoutId = ActivityUtils.getThemeAttributeResourceId(ActivityUtils.getActivityTheme(this, clazz), R.attr.app_bar_layout);
                boolean hasAppBarImage, hasCollapsingToolbar;
                // Maps the destination's app bar layout to two flags:
                // collapsing_app_bar_with_image sets both true, collapsing_app_bar_no_image sets
                // only hasCollapsingToolbar, standard_app_bar_no_image sets neither, and any other
                // id counts as a standard bar with an image.
                switch (appBarLayoutId) {
                    case R.layout.standard_app_bar_no_image:
                        hasAppBarImage = hasCollapsingToolbar = false;
                        break;
                    case R.layout.collapsing_app_bar_no_image:
                        hasCollapsingToolbar = true;
                        hasAppBarImage = false;
                        break;
                    case R.layout.collapsing_app_bar_with_image:
                        hasCollapsingToolbar = true;
                        hasAppBarImage = true;
                        break;
                    default:
                        hasCollapsingToolbar = false;
                        hasAppBarImage = true;
                        break;
                }

                // A direct cast, so a binding of another type throws ClassCastException here.
                DashboardItemBinding binding = (DashboardItemBinding) viewDataBinding;

                if (binding.itemRoot != null) {
                    // Names are built from the item id, so item id 7 gets "item_root_7" and no two
                    // items share a name.
                    ViewCompat.setTransitionName(binding.itemRoot, "item_root_" + viewId);
                }

                if (binding.itemImage != null) {
                    ViewCompat.setTransitionName(binding.itemImage, "item_image_" + viewId);
                }

                ImageView itemImage = binding.itemImage;
                View statusBarBackground = findViewById(android.R.id.statusBarBackground);
                View navigationBarBackground = findViewById(android.R.id.navigationBarBackground);

                // Capacity of 8, while at most five pairs are added: image, title, status bar,
                // navigation bar and toolbar.
                final List<Pair> pairs = new ArrayList<>(2 + 6);
                if (itemImage != null) {
                    // A plain color drawable, or a destination without an app bar image, pairs the
                    // item image with "app_bar_layout"; otherwise it pairs with "activity_image".
                    if (itemImage.getDrawable() instanceof ColorDrawable || ! hasAppBarImage) {
                        pairs.add(Pair.create(itemImage, "app_bar_layout"));
                    } else {
                        pairs.add(Pair.create(itemImage, "activity_image"));
                    }
                }
                if (binding.itemTitle != null) {
                    ViewCompat.setTransitionName(binding.itemTitle, "item_title_" + viewId);

                    // The title pairs with "collapsing_toolbar" when the destination has a
                    // collapsing toolbar, and with "toolbar" otherwise.
                    if (hasCollapsingToolbar) {
                        pairs.add(Pair.create(binding.itemTitle, "collapsing_toolbar"));
                    } else {
                        pairs.add(Pair.create(binding.itemTitle, "toolbar"));
                    }
                }
                pairs.add(Pair.create(statusBarBackground, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
                pairs.add(Pair.create(navigationBarBackground, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
                pairs.add(Pair.create(toolbar, "toolbar"));

                Pair[] pairsArray = pairs.toArray(new Pair[pairs.size()]);
                // Both branches launch the same class name through ActivityLauncher; the animated
                // branch only adds the naming work above.
                ActivityLauncher.launch(this, classNames[viewPosition]);
            } else {
                ActivityLauncher.launch(this, classNames[viewPosition]);
            }

            // reset the state after launching an item
            ItemClickState.pending = false;
            ItemClickState.counter = 0;
        }
    }

    private void unbindDrawables(View view)
    {
        if (view != null) {
            // release callbacks
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    @Override
    protected int getLayoutStyle()
    {
        // This getter and the ones after it through getDecorationSize return constants; portrait
        // and landscape differ only in maximum spans, 4 against 5.
        return 0;
    }

    @Override
    protected int getDecorationType()
    {
        return 1;
    }

    @Override
    protected int getLayoutColumns()
    {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0F;
    }

    @Override
    protected float getLayoutMaxSpanSize()
    {
        return 0.0F;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize()
    {
        return true;
    }

    @Override
    protected int getLayoutMinSpans()
    {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected float getDecorationSize()
    {
        return 4.0F;
    }

    @Override
    protected int getBackgroundImageDrawableId()
    {
        // Zero resource id, which agrees with getBackgroundImageEnabled returning false.
        return 0;
    }

    @Override
    protected boolean getBackgroundImageEnabled()
    {
        return false;
    }

    @Override
    protected boolean getShowAdsOnDashboard()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return true;
    }
}
