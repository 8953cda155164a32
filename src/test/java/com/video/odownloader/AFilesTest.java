package com.video.odownloader;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaro.odirectorypicker.ADirectoryPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AFilesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File ext = Environment.getExternalStorageDirectory();
    private final File status = new File(ext, "WhatsApp/Media/.Statuses");
    private final File videos = new File(ext, "ODownloader");

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Files named as given, each an hour newer than the one before it.
    private static void make(File dir, String... names) throws Exception {
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            Files.write(f.toPath(), names[i].getBytes());
            f.setLastModified(1500000000000L + i * 3600000L);
        }
    }

    // The launcher, then the main screen it opens, as a user starts the app.
    private AMainActivity main() {
        ASharedFile shared = Robolectric.buildActivity(ASharedFile.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        AMainActivity main = Robolectric.buildActivity(AMainActivity.class, shadowOf(shared).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T to = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return to;
    }

    private static RecyclerView.ViewHolder row(android.app.Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 900, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void explore() throws Exception {
        make(status, "a.mp4", "b.jpg", "c.gif");
        AMainActivity main = main();
        main.findViewById(R.id.fac_go_download).performClick();
        ARecyclerView my = follow(main, ARecyclerView.class);
        System.out.println("count " + ((RecyclerView) my.findViewById(R.id.my_recycler_view)).getAdapter());
        System.out.println(status + " " + status.isDirectory() + " " + Environment.getExternalStorageDirectory() + " " + Environment.getExternalStorageState());
        AWhatsAppApi wa = Robolectric.buildActivity(AWhatsAppApi.class).setup().get();
        idle();
        RecyclerView.ViewHolder r = row(wa, 0);
        System.out.println("wa " + ((RecyclerView) wa.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        r.itemView.findViewById(R.id.framelayout).performClick();
        System.out.println(shadowOf(wa).getNextStartedActivity());
        r.itemView.findViewById(R.id.download).performClick();
        System.out.println(ShadowToast.getTextOfLatestToast() + " " + java.util.Arrays.toString(videos.list()));
    }
}
