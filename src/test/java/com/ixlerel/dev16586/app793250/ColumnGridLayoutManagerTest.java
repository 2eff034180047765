/*
 * Checks that ColumnGridLayoutManager sets its span count from the RecyclerView's own width, not
 * from the fixed default of three, on a portrait xxhdpi screen with a 1440 px wide view.
 */
package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest
{
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void portraitSpanCountKeepsColumnsNearTheDefaultWidth()
    {
        // Screen 1080 px over 3 columns aims at 360 px; a 1440 px view gets closest with 4.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        activity.setContentView(recycler, new ViewGroup.LayoutParams(1440, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs the main looper's queued work, such as the pending layout pass, before the manager
        // is attached.
        shadowOf(Looper.getMainLooper()).idle();

        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        recycler.setLayoutManager(manager);

        // Other column counts fit worse: three columns would be 480 px wide and five would be 288
        // px, while four give exactly 360 px.
        assertEquals(4, manager.getSpanCount());
    }
}
