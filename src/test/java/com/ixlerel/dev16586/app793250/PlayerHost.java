package com.ixlerel.dev16586.app793250;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens a player from the dashboard as the user does, and does the host's part: runs the services
 * that the player starts, and binds AudioService to it.
 */
final class PlayerHost
{
    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<AudioService> audio;
    final ActivityController<? extends Activity> screen;
    final Audioplayer_1592507035_6797440f57 player;
    final RecyclerView list;

    /** Forgets the playlists that an earlier test left with the managers. */
    static void reset()
    {
        Audioplayer_1592507035_6797440f57_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1592507038_13910380d7_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1592507040_efe388c878_PlaylistManager.setCurrentPlaylist(null);
    }

    PlayerHost(int dashboardItem) throws Exception
    {
        // Each track plays for three seconds; tasks run at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        audio = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.get().onBind(new Intent()));
        Activity dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        idle();
        ((RecyclerView) dashboard.findViewById(R.id.recycler)).getChildAt(dashboardItem).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
        player = (Audioplayer_1592507035_6797440f57) screen.get();
        list = (RecyclerView) player.findViewById(R.id.recycler);
        runServices();
    }

    /** Saves the player's playlist file with a low tone and tracks of the type titled Radio, for the player to load. */
    static void saveToneAnd(String player, String type, String... uris) throws Exception
    {
        int n = uris.length + 1;
        String[] files = new String[n], titles = new String[n], descriptions = new String[n], types = new String[n];
        Arrays.fill(titles, "Radio");
        Arrays.fill(descriptions, "");
        Arrays.fill(types, type);
        System.arraycopy(uris, 0, files, 1, n - 1);
        files[0] = "tone_low.wav";
        titles[0] = "Low tone";
        descriptions[0] = "One second at 440 Hz";
        types[0] = "asset";
        new Playlist.PlaylistLoader(new Playlist.PlaylistExpander("saved", "test").expand(files, titles, descriptions, types).build())
                .save(RuntimeEnvironment.getApplication(), player + "_playlist.json");
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each service the player started, in turn, until it starts no more. */
    @SuppressWarnings("unchecked")
    void runServices() throws Exception
    {
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (service == AudioService.class) {
                audio.withIntent(intent).startCommand(0, 1);
            } else {
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent();
            }
        }
    }

    List<String> rows()
    {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    /** Long-presses the row and picks the entry of its context menu that has this title. */
    void contextItem(int row, String title) throws Exception
    {
        list.getChildAt(row).performLongClick();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(entries).performItemClick(i);
                runServices();
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    /** The text of the dialog's view, or null while the view is hidden. */
    static String shown(Dialog dialog, int id)
    {
        TextView view = (TextView) dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    void menu(int id)
    {
        assertEquals(true, ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
    }

    void click(int id) throws Exception
    {
        player.findViewById(id).performClick();
        runServices();
    }

    String text(int id)
    {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
