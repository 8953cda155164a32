/*
 * Tests the feedback form against the file-backed Bmob classes. Setting the system property
 * bmob.dir to a temporary folder makes each saved row a JSON file under FeedbackInfo there. send()
 * types the text, clicks send and then idles the main looper, because the save answer arrives as a
 * posted task. The tests check what is written to that file, the toast shown, and whether the form
 * closes.
 */
package seltadex;

import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.video.odownloader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AFeedbackActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File table;

    @Before
    public void bmobDir() {
        // Each test gets its own empty root, so listFiles sees only the rows saved by that test.
        System.setProperty("bmob.dir", tmp.getRoot().getPath());
        table = new File(tmp.getRoot(), "FeedbackInfo");
    }

    @After
    public void clear() {
        // Clearing the property sends later saves back to the default folder under the app's files
        // dir.
        System.clearProperty("bmob.dir");
    }

    private static AFeedbackActivity send(String text) {
        AFeedbackActivity form = Robolectric.buildActivity(AFeedbackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.feedbacktext)).setText(text);
        form.findViewById(R.id.send).performClick();
        // Without idling, the posted save answer has not run yet, so there would be no toast and
        // no finish.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    @Test
    public void sentFeedbackIsSavedWithItsFieldsAndTheFormCloses() throws Exception {
        AFeedbackActivity form = send(" The video would not play \n");
        assertTrue(form.isFinishing());
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        File[] saved = table.listFiles();
        assertEquals(1, saved.length);
        JSONObject row = new JSONObject(new String(Files.readAllBytes(saved[0].toPath())));
        assertEquals("com.video.odownloader", row.getString("applicationId"));
        assertEquals(Build.MODEL, row.getString("deviceType"));
        assertEquals(Build.VERSION.RELEASE, row.getString("systemVersion"));
        assertEquals(form.getPackageManager().getPackageInfo("com.video.odownloader", 0).versionName, row.opt("versionNme"));
        // The text was sent with surrounding spaces and a newline, and it must be stored trimmed.
        assertEquals("The video would not play", row.getString("feedbackText"));
    }

    @Test
    public void anEmptyTextSavesNothingAndAFailedSaveKeepsTheForm() throws Exception {
        // Text made only of whitespace counts as empty. It must be refused before any save, which
        // is why the table folder is never created.
        AFeedbackActivity form = send(" \n ");
        assertEquals("Please write your feedback first.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertFalse(table.exists());

        // Pointing bmob.dir at an ordinary file makes the folder creation and the write fail. The
        // save then answers with an error, and the form must stay open.
        System.setProperty("bmob.dir", tmp.newFile().getPath());
        form = send("Slow");
        assertEquals("Sorry, your feedback was not sent. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
