/*
 * Robolectric tests that drive the app through its navigation drawer. They check that the queue
 * lists downloads with their state, that the notification switch in settings decides whether a
 * notification is posted at the next start, and that a folder picked in the directory picker
 * becomes the stored download folder. main() builds the launcher and then the screen it starts.
 * drawer() clicks a menu item and builds whatever activity that click started.
 * AMainActivity.downloadid and ASharedFile.url are static, so they outlive a test instance and are
 * reset before each test.
 */
package com.video.odownloader;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.nordaro.odirectorypicker.ADirectoryPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import outil.ADownloaderFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AMiscTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Without this, ids added by an earlier test would show up as extra rows in the queue.
        AMainActivity.downloadid.clear();
        ASharedFile.url = "";
    }

    private static void idle() {
        // Runs main-looper tasks posted with delays up to one second, so work a screen posts
        // during setup has finished before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // The launcher, then the main screen it opens.
    private AMainActivity main() {
        ASharedFile shared = Robolectric.buildActivity(ASharedFile.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        // Robolectric records a started activity instead of launching it, so the main screen is
        // built from the intent the launcher started, extras included.
        AMainActivity main = Robolectric.buildActivity(AMainActivity.class, shadowOf(shared).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    private static <T extends android.app.Activity> T drawer(AMainActivity main, int item, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The menu click only records the started intent; building the screen from it runs its
        // create-start-resume cycle.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, and the cast assumes that row
        // is a single TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void queuedDownloadsShowInTheQueueWithTheirState() {
        AMainActivity main = main();
        AQueue queue = drawer(main, R.id.queue, AQueue.class);
        assertEquals(0, ((ListView) queue.findViewById(R.id.queuelist)).getCount());
        // Before anything is queued, the list has no rows and the empty-state view is shown
        // instead.
        assertTrue(queue.findViewById(R.id.tv_empty).isShown());

        String dir = Environment.getExternalStorageDirectory() + "/ODownloader/";
        // The requests go to Robolectric's shadow DownloadManager, so nothing is fetched and each
        // call just returns a new id.
        long running = ADownloaderFile.notificationDownloader(main, "http://127.0.0.1:9/a.mp4", dir + "a.mp4", true);
        long failed = ADownloaderFile.notificationDownloader(main, "http://127.0.0.1:9/b.jpg", dir + "b.jpg", false);
        // The ids go into the static list the reset step clears, before the queue screen is opened
        // again.
        AMainActivity.downloadid.add(running);
        AMainActivity.downloadid.add(failed);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(manager).getRequest(running)).setStatus(DownloadManager.STATUS_RUNNING);
        // 2000 bytes must render as "2.00 kB", that is 2000 / 1000 with two decimals. The failed
        // request has no byte count set, so it renders "0 B".
        shadowOf(shadowOf(manager).getRequest(running)).setBytesSoFar(2000);
        shadowOf(shadowOf(manager).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);

        // A new queue instance is built because the first one filled its list while nothing was
        // queued.
        ListView list = drawer(main, R.id.queue, AQueue.class).findViewById(R.id.queuelist);
        assertEquals(2, list.getCount());
        // Each row is the file name, a newline, the status in lower case, " - " and the downloaded
        // size.
        assertEquals("a.mp4\nrunning - 2.00 kB", row(list, 0));
        assertEquals("b.jpg\nfailed - 0 B", row(list, 1));
    }

    @Test
    public void notificationSwitchedOffIsNotPostedAtTheNextStart() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        main();
        Switch notification = Robolectric.buildActivity(ASettingsActivity.class).setup().get().findViewById(R.id.notification);
        // The switch starts off, so this click turns it on, and the next main-screen start must
        // post exactly one notification.
        notification.performClick();
        Robolectric.buildActivity(AMainActivity.class).setup();
        assertEquals(1, shadowOf(notifications).size());

        // Clears the shadow's count so the second start is measured from zero.
        notifications.cancelAll();
        ASettingsActivity settings = Robolectric.buildActivity(ASettingsActivity.class).setup().get();
        notification = settings.findViewById(R.id.notification);
        // A fresh settings instance shows the switch still on, so the first click was persisted,
        // not only held in the view.
        assertTrue(notification.isChecked());
        notification.performClick();
        settings.findViewById(R.id.notificationdownloader).performClick();
        Robolectric.buildActivity(AMainActivity.class).setup();
        assertEquals(0, shadowOf(notifications).size());
        // getBoolean defaults to true here, so this passes only if false was actually written
        // under pref_notificationdownloader.
        assertFalse(app.getSharedPreferences("pref_appname", Context.MODE_PRIVATE).getBoolean("pref_notificationdownloader", true));
    }

    @Test
    public void folderChosenInThePickerIsStoredAsTheDownloadFolder() {
        // Without the grant, the settings screen and the picker cannot be expected to list or use
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        // Creates the folder in Robolectric's external storage so the picker has a "Movies" entry
        // to show.
        movies.mkdirs();
        ASettingsActivity settings = drawer(main(), R.id.settings, ASettingsActivity.class);
        settings.findViewById(R.id.btndir).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        ADirectoryPicker picker = Robolectric.buildActivity(ADirectoryPicker.class, pick.intent).setup().get();
        RecyclerView folders = picker.findViewById(R.id.my_recycler_view);
        folders.measure(0, 0);
        // A RecyclerView binds view holders only after layout. The tall 5000-pixel bounds let
        // every item bind, so findViewHolderForAdapterPosition does not return null for later
        // rows.
        folders.layout(0, 0, 900, 5000);
        for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder folder = folders.findViewHolderForAdapterPosition(i);
            if (((TextView) folder.itemView.findViewById(R.id.folder)).getText().toString().equals("Movies")) {
                folder.itemView.findViewById(R.id.card_view).performClick();
                break;
            }
        }
        picker.findViewById(R.id.confirm).performClick();
        // The picker's result is not routed back on its own; receiveResult matches it to the
        // settings request by the original intent and calls its result handler.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The default is "", so an empty value would mean nothing was stored.
        assertEquals(movies.getPath(), app.getSharedPreferences("pref_appname", Context.MODE_PRIVATE).getString("pref_dir", ""));
        assertEquals(movies.getPath(), ((Button) settings.findViewById(R.id.btndir)).getText().toString());
    }
}
