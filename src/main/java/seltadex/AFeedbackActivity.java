/*
 * Feedback screen. onCreate sets up the layout, an up button and the send button. sendFeedback
 * checks the text, gathers the package name, device model, system release and app version into a
 * FeedbackInfo, and saves it in the background through Bmob. The screen closes only after a
 * successful save.
 */
package seltadex;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.video.odownloader.R;

import bean.FeedbackInfo;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

/**
 * Feedback form: the text with the package, device, system and app versions, saved as a
 * FeedbackInfo through Bmob.
 */
public class AFeedbackActivity extends AppCompatActivity {

    /**
     * Bound in onCreate and read by sendFeedback, so it is only usable after onCreate.
     */
    EditText feedbackText;

    void sendFeedback() {
        // The text is trimmed, so text made only of spaces or newlines counts as empty and nothing
        // is sent.
        String text = feedbackText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Please write your feedback first.", Toast.LENGTH_SHORT).show();
            return;
        }

        FeedbackInfo feedbackInfo = new FeedbackInfo();
        feedbackInfo.setApplicationId(getPackageName());
        feedbackInfo.setDeviceType(Build.MODEL);
        feedbackInfo.setSystemVersion(Build.VERSION.RELEASE);
        // This looks up the app's own package; if that fails, the version stays unset and the
        // feedback is still saved.
        try {
            feedbackInfo.setVersionNme(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }
        feedbackInfo.setFeedbackText(text);
        feedbackInfo.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // A null exception means the save worked; on failure the screen stays open with
                // the text kept, so the user can send again.
                if (e == null) {
                    Toast.makeText(AFeedbackActivity.this, "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AFeedbackActivity.this, "Sorry, your feedback was not sent. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_feedback);

        // A theme without an action bar gives null here, hence the check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_feedback));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        feedbackText = findViewById(R.id.feedbacktext);
        findViewById(R.id.send).setOnClickListener(view -> sendFeedback());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
