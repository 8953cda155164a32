/*
 * Robolectric tests of ADirectoryPicker. Each builds a small tree under the emulated external
 * storage, starts the picker with the intent extras its callers use, then reads the shown rows and
 * the location text to check browsing, search, choice of storage roots, folder creation and the
 * files-only mode. Results are read from the shadow activity's result code and result intent,
 * keyed by GET_DIRECTORY_FROM_RESULTS.
 */
package com.nordaro.odirectorypicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ADirectoryPickerTest {
    /**
     * Emulated external storage that tree() fills and that the picker shows as its root.
     */
    private final File root = Environment.getExternalStorageDirectory();

    // Folders Movies (with 2019 and a.pdf), Music, alpha; files b.pdf and notes.txt.
    private void tree() throws Exception {
        new File(root, "Movies/2019").mkdirs();
        new File(root, "Music").mkdirs();
        new File(root, "alpha").mkdirs();
        new File(root, "Movies/a.pdf").createNewFile();
        new File(root, "b.pdf").createNewFile();
        new File(root, "notes.txt").createNewFile();
    }

    // The picker started with the extras its callers give it.
    private static ADirectoryPicker picker(Boolean filesOnly, String... extensions) {
        // Extras are keyed by String.valueOf of the config constants; the request code 8729 comes
        // back later as the result code.
        Intent intent = new Intent().putExtra(String.valueOf(ADirectoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "")
                .putExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true)
                .putExtra(String.valueOf(ADirectoryPickerConfig.ACTIVITY_CODE_REQUEST), 8729);
        if (filesOnly) intent.putExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_FILES_ONLY), true)
                .putExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_FILES_ONLY_WITH_SPECIFIC), extensions);
        ADirectoryPicker picker = Robolectric.buildActivity(ADirectoryPicker.class, intent).setup().get();
        // Runs work the picker posted to the main looper, so its list is filled before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    // The picker on a device whose SECONDARY_STORAGE lists two roots, as such variables do.
    public static class TwoCardsPicker extends ADirectoryPicker {
        @Override
        String[] sdCardDirectory() {
            return new String[]{Environment.getExternalStorageDirectory() + "/Movies:" + Environment.getExternalStorageDirectory() + "/Music"};
        }
    }

    private static RecyclerView.ViewHolder row(ADirectoryPicker picker, int position) {
        RecyclerView list = picker.findViewById(R.id.my_recycler_view);
        // Measuring and laying out a tall area makes the list bind every row;
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 900, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String names(ADirectoryPicker picker) {
        StringBuilder s = new StringBuilder();
        // Folder texts of all rows joined by spaces, e.g. "Movies Music alpha" at the root of
        // tree().
        for (int i = 0; i < ((RecyclerView) picker.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount(); i++)
            s.append(((TextView) row(picker, i).itemView.findViewById(R.id.folder)).getText()).append(' ');
        return s.toString().trim();
    }

    private static String location(ADirectoryPicker picker) {
        return ((TextView) picker.findViewById(R.id.location)).getText().toString();
    }

    @Test
    public void browseBackWithinTheRootSearchConfirmAndCancel() throws Exception {
        tree();
        ADirectoryPicker picker = picker(false);
        // Files are not listed, and the order follows plain character codes, in which capitals
        // sort before lower case.
        assertEquals("Movies Music alpha", names(picker));
        // "MO" keeps Movies, so matching ignores case; Music and alpha contain no "mo".
        picker.onQueryTextChange("MO");
        assertEquals("Movies", names(picker));
        row(picker, 0).itemView.performClick();
        assertEquals(root + "/Movies", location(picker));
        assertEquals("2019", names(picker));
        picker.findViewById(R.id.back).performClick();
        assertEquals(root.getPath(), location(picker));
        // At the storage root, back cannot go higher and only shows a toast.
        picker.findViewById(R.id.back).performClick();
        assertEquals("Can't back to the root.", ShadowToast.getTextOfLatestToast());
        row(picker, 0).itemView.performClick();
        // Confirm returns the folder currently shown, here Movies after tapping it at the root.
        picker.findViewById(R.id.confirm).performClick();
        assertEquals(8729, shadowOf(picker).getResultCode());
        assertEquals(root + "/Movies", shadowOf(picker).getResultIntent().getStringExtra(String.valueOf(ADirectoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));

        picker = picker(false);
        // Cancel finishes the picker without setting a result intent.
        picker.findViewById(R.id.cancel).performClick();
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void eachCardRootOfAListIsOfferedAndConfirmWithoutARequestCodeIsOk() throws Exception {
        tree();
        // No request code is given, so the result code falls back to RESULT_OK.
        Intent intent = new Intent().putExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_SDCARD_STORAGE), true);
        ADirectoryPicker picker = Robolectric.buildActivity(TwoCardsPicker.class, intent).setup().get();
        Spinner roots = picker.findViewById(R.id.spinner);
        assertEquals(2, roots.getCount());
        assertTrue(picker.allAvailableDirectory.contains(root + "/Movies") && picker.allAvailableDirectory.contains(root + "/Music"));
        picker.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    private static String create(ADirectoryPicker picker, String name) {
        // Taps the create-folder menu item, types the name into the dialog's custom view, and
        // returns the toast this produced.
        shadowOf(picker).clickMenuItem(R.id.createfodler);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void createFolderRefusesAnEmptyOrExistingNameAndCreatesANewOne() throws Exception {
        tree();
        ADirectoryPicker picker = picker(false);
        assertEquals("please insert name.", create(picker, ""));
        // A name of only whitespace counts as empty.
        assertEquals("please insert name.", create(picker, " \n "));
        assertEquals("Sorry. The Directory is exists.", create(picker, "Music"));
        assertEquals("Created successful.", create(picker, "New"));
        // The new folder joins the list in the same character-code order.
        assertEquals("Movies Music New alpha", names(picker));
    }

    @Test
    public void filesOnlyListsFilesOfEveryFolderByExtensionAndATapReturnsTheFile() throws Exception {
        tree();
        // Files-only mode lists the files of every folder in one flat list without the folders,
        // and with no extensions given it keeps all of them.
        assertEquals("a.pdf b.pdf notes.txt", names(picker(true)));
        ADirectoryPicker picker = picker(true, "pdf");
        assertEquals("a.pdf b.pdf", names(picker));
        // Tapping a file returns its full path at once, without confirm.
        row(picker, 0).itemView.performClick();
        assertEquals(8729, shadowOf(picker).getResultCode());
        assertEquals(root + "/Movies/a.pdf", shadowOf(picker).getResultIntent().getStringExtra(String.valueOf(ADirectoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
    }
}
