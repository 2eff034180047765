/*
 * Drives the dashboard activity under Robolectric and checks what it shows and does: the toolbar
 * title, one grid item per entry of the activity_000_classes array, the launch of the class behind
 * a tapped item, when the Up arrow shows, and the app bar layout that each target's theme gives.
 * The start helper builds an activity and drains the main looper, so the RecyclerView has its
 * children before any assertion runs. ItemClickState is read through static fields after a tap, so
 * a test sees the state the dashboard leaves behind.
 */
package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
    /**
     * A dashboard that reports it is not the root and names itself as its own parent, so the Up
     * check should find it listed and show the arrow.
     */
    public static class SubDashboard extends Dashboard_000
    {
        @Override
        protected boolean isRootDashboard()
        {
            return false;
        }

        @Override
        public String[] getParentClassNamesArray()
        {
            return new String[] {SubDashboard.class.getName()};
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The class names that the dashboard items launch, in item order; the tests index items by
     * this array.
     */
    private final String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);

    private static <T extends Dashboard_000> T start(Class<T> dashboardClass)
    {
        // setup() takes the activity through create, start and resume, and the idle then runs
        // posted work such as the RecyclerView's layout.
        T dashboard = Robolectric.buildActivity(dashboardClass).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    @Test
    public void showsTheAppTitleAndOneItemPerClassInAColumnGrid()
    {
        Dashboard_000 dashboard = start(Dashboard_000.class);
        assertEquals("Audio Players", ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView recycler = (RecyclerView) dashboard.findViewById(R.id.recycler);
        assertTrue(recycler.getLayoutManager() instanceof ColumnGridLayoutManager);
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // The child count equals the item count only while every item fits on the test screen at
        // once.
        assertEquals(classes.length, recycler.getChildCount());
        for (int i = 0; i < classes.length; i++) {
            TextView title = (TextView) recycler.getChildAt(i).findViewById(R.id.item_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }

    @Test
    public void tapLaunchesTheClassAtItsPositionAndResetsTheClickState()
    {
        Dashboard_000 dashboard = start(Dashboard_000.class);
        RecyclerView recycler = (RecyclerView) dashboard.findViewById(R.id.recycler);
        recycler.getChildAt(0).performClick();
        assertEquals(classes[0], shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // The tap must leave the click state cleared, so a later tap is not held back by a pending
        // flag or a leftover count.
        assertFalse(ItemClickState.pending);
        assertEquals(0, ItemClickState.counter);

        ItemViewHolder holder = (ItemViewHolder) recycler.getChildViewHolder(recycler.getChildAt(0));
        // A position equal to the array length is one past the last item, so no activity may
        // start.
        dashboard.onItemClick(holder.itemView, classes.length, classes.length, holder.binding);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // While the adapter updates, a tapped item has no position.
        recycler.getAdapter().notifyDataSetChanged();
        recycler.getChildAt(0).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void upShowsOnlyOnAScreenThatItsParentLists()
    {
        Dashboard_000 root = start(Dashboard_000.class);
        assertEquals(0, root.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // ParentChecker reports the root as not reachable for this name, which agrees with the
        // missing Up flag above.
        assertFalse(new AndromoActivity.ParentChecker().isReachable(root, "material"));
        SubDashboard listed = start(SubDashboard.class);
        assertTrue((listed.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void targetThemeGivesItsAppBarLayout()
    {
        // the three players are in the manifest with the app's theme
        for (String target : classes) {
            // Each target class's manifest theme must resolve the app_bar_layout attribute to the
            // standard app bar without an image.
            assertEquals(R.layout.standard_app_bar_no_image, ActivityUtils.getThemeAttributeResourceId(
                    ActivityUtils.getActivityTheme(context, target), R.attr.app_bar_layout));
        }
    }
}
