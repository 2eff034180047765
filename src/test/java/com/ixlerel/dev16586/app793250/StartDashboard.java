package com.ixlerel.dev16586.app793250;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (not a test; surefire's names do not match it): starts the app as the launcher
 * does, from its MAIN/LAUNCHER intent, under Robolectric as the host, and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDashboard
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(StartDashboard.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's looper thread outlives the run
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws ClassNotFoundException
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        RecyclerView items = (RecyclerView) screen.findViewById(R.id.recycler);
        for (int i = 0; i < items.getChildCount(); i++) {
            System.out.println("  " + ((TextView) items.getChildAt(i).findViewById(R.id.item_title)).getText());
        }
    }
}
