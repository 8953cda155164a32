/*
 * Robolectric tests that drive the app as a user would. They start from the launcher, follow each
 * started activity by building it from the recorded intent, tap rows and popup-menu items, and
 * check files on the emulated external storage along with toasts, intents and list titles. They
 * cover the status-folder screen, the downloads list (sorting, search, row menu, folder choice),
 * the rename dialog, the AAllinone type tests and moveFile. Before every test, write permission is
 * granted and storage is mounted, and the main looper is idled after each step so that posted work
 * runs.
 */
package com.video.odownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordaro.odirectorypicker.ADirectoryPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import outil.AAllinone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AFilesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the status screen reads; files placed here appear there.
     */
    private final File status = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    /**
     * Download folder the downloads list shows by default and the place where saved statuses are
     * copied.
     */
    private final File videos = new File(Environment.getExternalStorageDirectory(), "ODownloader");

    @Before
    public void storage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void idle() {
        // Advances the main looper clock by one second, so delayed posts run as well as those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Files named as given, each an hour newer than the one before; a .gif is a real 1x1 GIF.
    private static void make(File dir, String... names) throws Exception {
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            Files.write(f.toPath(), names[i].endsWith(".gif") ? Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7") : names[i].getBytes());
            // Contents equal the name, so clip.mp4 holds 8 bytes; the file at index i is stamped
            // 1500000000000 + i * 3600000 ms, e.g. clip.mp4 at index 1 gets 1500003600000.
            f.setLastModified(1500000000000L + i * 3600000L);
        }
    }

    // The launcher, then the main screen it opens, as a user starts the app.
    private static AMainActivity main() {
        // The launcher gets ACTION_MAIN, as from the home screen, and is expected to start
        // AMainActivity.
        ASharedFile shared = Robolectric.buildActivity(ASharedFile.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        return follow(shared, AMainActivity.class);
    }

    private static ARecyclerView myVideos() {
        AMainActivity main = main();
        main.findViewById(R.id.fac_go_download).performClick();
        return follow(main, ARecyclerView.class);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so a test that needs that intent
        // again peeks at it first.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the recorded intent gives the new screen the same extras the app passed.
        T to = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return to;
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 900, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String titles(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            s.append(((TextView) row(screen, i).findViewById(R.id.title)).getText()).append(' ');
        return s.toString().trim();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search for the first view of the type, starting with the view itself.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    // Taps an item of the popup menu that is open on top of the screen.
    private static void pick(int item) {
        // The window manager's view list is read by reflection; its last entry is the most
        // recently added window, the open popup, whose ListView holds the menu items.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        find(windows.get(windows.size() - 1), ListView.class).performItemClick(null, item, 0);
        idle();
    }

    private static AlertDialog renameDialog(ARecyclerView my) {
        // The row menu's rename and the rename test both show the dialog under this tag.
        return (AlertDialog) ((DialogFragment) my.getSupportFragmentManager().findFragmentByTag("fragment_alert")).getDialog();
    }

    private static EditText input(AlertDialog dialog) {
        // The dialog's custom view holds the name field as its first child.
        return (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
    }

    @Test
    public void whatsAppListsStatusesNewestFirstViewsAndSavesACopy() throws Exception {
        // new.jpg is stamped an hour after old.mp4, so it becomes row 0.
        make(status, "old.mp4", "new.jpg");
        AMainActivity main = main();
        RecyclerView tiles = main.findViewById(R.id.my_recycler_view);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 900, 5000);
        // Tile 1 of the main screen opens the status screen.
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        AWhatsAppApi whatsApp = follow(main, AWhatsAppApi.class);

        row(whatsApp, 0).findViewById(R.id.framelayout).performClick();
        // An image opens in the image viewer with its file URI in the "src" extra.
        assertEquals("file://" + status + "/new.jpg", follow(whatsApp, ADImageView.class).getIntent().getStringExtra("src"));
        assertEquals(View.VISIBLE, row(whatsApp, 1).findViewById(R.id.iconplayer).getVisibility());
        row(whatsApp, 1).findViewById(R.id.framelayout).performClick();
        ADPlayer player = follow(whatsApp, ADPlayer.class);
        assertEquals("file://" + status + "/old.mp4", player.getIntent().getStringExtra("vid"));
        // A simulated playback error makes the player finish and hand the same URI to another
        // activity.
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
        assertTrue(player.isFinishing());
        assertEquals("file://" + status + "/old.mp4", shadowOf(player).getNextStartedActivity().getDataString());

        // Saving copies the file into the download folder: the content matches and the status file
        // stays.
        row(whatsApp, 1).findViewById(R.id.download).performClick();
        assertEquals("Saved Successful.", ShadowToast.getTextOfLatestToast());
        assertEquals("old.mp4", new String(Files.readAllBytes(new File(videos, "old.mp4").toPath())));
        assertTrue(new File(status, "old.mp4").exists());
    }

    @Test
    public void whatsAppWithAnEmptyStatusFolderSaysSo() {
        status.mkdirs();
        Robolectric.buildActivity(AWhatsAppApi.class).setup();
        // An empty status folder gives this toast instead of rows.
        assertEquals("No items to display", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myVideosListsMediaNewestFirstWithDateAndSizeAndSearches() throws Exception {
        make(videos, "notes.txt", "clip.mp4", "photo.jpg", "song.mp3", "doc.pdf", "funny.gif");
        ARecyclerView my = myVideos();
        // notes.txt is left out as not media; titles drop the extension and run newest first, with
        // the pdf included.
        assertEquals("funny doc song photo clip", titles(my));
        assertEquals("2017-07-14 03:40:00", ((TextView) row(my, 4).findViewById(R.id.lastmodifed)).getText().toString());
        // 8 B is the length of "clip.mp4", the bytes make() wrote.
        assertEquals("8 B", ((TextView) row(my, 4).findViewById(R.id.size)).getText().toString());
        // Rows reused for other files, as scrolling does: the gif's row for the pdf, the video's for the photo.
        RecyclerView list = my.findViewById(R.id.my_recycler_view);
        RecyclerView.ViewHolder gif = list.findViewHolderForAdapterPosition(0), video = list.findViewHolderForAdapterPosition(4);
        list.getAdapter().bindViewHolder(gif, 1);
        list.getAdapter().bindViewHolder(video, 3);
        // Each bind has to reset the icons, or a reused row would keep the icon of its previous
        // file.
        assertEquals(View.GONE, gif.itemView.findViewById(R.id.iconplayergif).getVisibility());
        assertEquals(View.GONE, video.itemView.findViewById(R.id.iconplayer).getVisibility());
        // "O" matches doc, song and photo but not funny or clip, so search ignores case.
        my.onQueryTextChange("O");
        assertEquals("doc song photo", titles(my));
    }

    @Test
    public void folderButtonOpensThePickerAndTheChosenFolderBecomesTheDownloadFolder() throws Exception {
        make(new File(Environment.getExternalStorageDirectory(), "Movies"), "film.mp4");
        ARecyclerView my = myVideos();
        my.findViewById(R.id.btndir).performClick();
        // Peeked rather than taken, so receiveResult can be given the request intent after follow
        // has taken it.
        Intent pick = shadowOf(my).peekNextStartedActivity();
        ADirectoryPicker picker = follow(my, ADirectoryPicker.class);
        row(picker, 0).performClick(); // Movies, before ODownloader
        picker.findViewById(com.nordaro.odirectorypicker.R.id.confirm).performClick();
        // The picker's result is handed back to the downloads screen as if the picker had
        // returned.
        shadowOf(my).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String dir = AMainActivity.sharedPref.getString("pref_dir", "");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies").getPath(), dir);
        assertEquals(dir, ((TextView) my.findViewById(R.id.btndir)).getText().toString());
        // The list now reads from the chosen folder.
        assertEquals("film", titles(my));
    }

    @Test
    public void rowMenuAndLongPressPlayRenameMoveShareAndDelete() throws Exception {
        make(videos, "clip.mp4", "funny.gif", "photo.jpg", "doc.pdf");
        ARecyclerView my = myVideos();
        // rows: doc photo funny clip
        row(my, 3).findViewById(R.id.menu).performClick();
        // Menu items in order: 0 open, 1 rename, 2 move, 3 share, 4 delete; the long-press menu
        // uses the same order.
        pick(0);
        Intent play = shadowOf(my).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Opening a video hands the file to an outside player through a FileProvider URI.
        assertEquals("content://com.video.odownloader.provider/external_files/ODownloader/clip.mp4", play.getDataString());

        assertTrue(row(my, 2).findViewById(R.id.card_view).performLongClick());
        pick(0);
        AGifAnimate gif = follow(my, AGifAnimate.class);
        assertEquals("funny", gif.getSupportActionBar().getTitle().toString());
        // A drawable shows that the real GIF bytes from make() were decoded.
        assertNotNull(((ImageView) gif.findViewById(R.id.gif)).getDrawable());

        row(my, 3).findViewById(R.id.menu).performClick();
        pick(1);
        AlertDialog rename = renameDialog(my);
        input(rename).setText("movie");
        // The typed name gets the old extension back, giving movie.mp4.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(videos, "movie.mp4").exists());
        assertEquals("doc photo funny movie", titles(my));

        row(my, 1).findViewById(R.id.menu).performClick();
        pick(2);
        Intent move = shadowOf(my).peekNextStartedActivity();
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // Created before the picker opens, so it appears in the picker's list.
        pictures.mkdirs();
        ADirectoryPicker picker = follow(my, ADirectoryPicker.class);
        row(picker, 1).performClick(); // Pictures, after ODownloader
        picker.findViewById(com.nordaro.odirectorypicker.R.id.confirm).performClick();
        shadowOf(my).receiveResult(move, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Moved Successful.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(pictures, "photo.jpg").exists());
        // The moved file leaves both the download folder and the list.
        assertEquals("doc funny movie", titles(my));

        row(my, 0).findViewById(R.id.menu).performClick();
        pick(3);
        // Sharing goes through a chooser; the actual send intent is its EXTRA_INTENT.
        Intent share = shadowOf(my).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals("content://com.video.odownloader.provider/external_files/ODownloader/doc.pdf", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        row(my, 0).findViewById(R.id.card_view).performLongClick();
        pick(4);
        // Delete removes the file from disk, not only from the list.
        assertFalse(new File(videos, "doc.pdf").exists());
        assertEquals("funny movie", titles(my));
    }

    @Test
    public void mediaTypeFilter() {
        // Type tests ignore case and need the extension at the very end.
        assertTrue(AAllinone.isVideo("/a/b.MP4") && AAllinone.isVideo("b.3gp") && !AAllinone.isVideo("b.mp4.txt"));
        assertTrue(AAllinone.isAudio("b.mp3") && !AAllinone.isAudio("b.mp4"));
        assertTrue(AAllinone.isImage("b.JPEG") && AAllinone.isImage("b.gif") && !AAllinone.isImage("gif"));
        assertTrue(AAllinone.isPDF("b.Pdf") && !AAllinone.isPDF("b.txt"));
    }

    @Test
    public void renameKeepsTheLastExtensionAndRefusesAnUnchangedNameOrNoExtension() throws Exception {
        make(videos, "clip.v1.mp4", "README", "take #2.mp4");
        ARecyclerView my = myVideos();
        ADialogRename.newInstance(new File(videos, "clip.v1.mp4").getPath()).show(my.getSupportFragmentManager(), "fragment_alert");
        idle();
        AlertDialog rename = renameDialog(my);
        // Only the last extension is cut off for editing.
        assertEquals("clip.v1", input(rename).getText().toString());
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Submitting the unchanged name is refused with this toast.
        assertEquals("Sorry we aren't able to rename your file.", ShadowToast.getTextOfLatestToast());

        ADialogRename.newInstance(new File(videos, "README").getPath()).show(my.getSupportFragmentManager(), "fragment_alert");
        idle();
        rename = renameDialog(my);
        input(rename).setText("readme2");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A file without an extension can't be renamed either.
        assertEquals("Sorry we aren't able to rename your file.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(videos, "README").exists() && new File(videos, "clip.v1.mp4").exists());

        ADialogRename.newInstance(new File(videos, "take #2.mp4").getPath()).show(my.getSupportFragmentManager(), "fragment_alert");
        idle();
        rename = renameDialog(my);
        input(rename).setText("take 3");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Spaces and # in names are accepted, and the .mp4 is kept.
        assertEquals("Renamed Successful.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(videos, "take 3.mp4").exists());
    }

    @Test
    public void moveFileCopiesOrMoves() throws Exception {
        make(videos, "a.mp4", "b.mp4");
        File to = new File(Environment.getExternalStorageDirectory(), "to");
        to.mkdirs();
        // With false the source stays, and the File of the copy is returned.
        assertEquals(new File(to, "a.mp4"), AAllinone.moveFile(new File(videos, "a.mp4"), to, false));
        AAllinone.moveFile(new File(videos, "b.mp4"), to, true);
        assertTrue(new File(videos, "a.mp4").exists() && !new File(videos, "b.mp4").exists());
        // With true the source is deleted after its bytes were copied.
        assertEquals("b.mp4", new String(Files.readAllBytes(new File(to, "b.mp4").toPath())));
    }
}
