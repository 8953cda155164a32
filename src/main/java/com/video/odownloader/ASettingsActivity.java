/*
 * Binds two switches and a folder button to the app's preference file. Each switch writes its key
 * as soon as it is toggled. The folder button runs a storage permission check through APermission
 * before it opens ADirectoryPicker. The picker's answer arrives in onActivityResult, which stores
 * the chosen path under pref_dir and shows it on the button. sharedPref must be assigned before
 * bindSwitch runs, since each switch reads it at once.
 */
package com.video.odownloader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Switch;

import com.nordaro.odirectorypicker.ADirectoryPicker;
import com.nordaro.odirectorypicker.ADirectoryPickerConfig;

import outil.APermission;

/**
 * The main screen's ongoing notification, the downloads' notification, and the download folder,
 * kept in the preference file and under the keys that AMainActivity writes on first run.
 */
public class ASettingsActivity extends AppCompatActivity {

    /**
     * Request code for the picker. onActivityResult matches results on it, and it is also passed
     * to the picker as an extra.
     */
    final int REQUEST_DIRECTORY = 8730;
    /**
     * Request code for the storage permission prompt that APermission starts.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE = 124;
    SharedPreferences sharedPref;
    Button dir;

    void dirPicker() {
        Intent intent = new Intent(ASettingsActivity.this, ADirectoryPicker.class);
        intent.putExtra(String.valueOf(ADirectoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
        intent.putExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
        intent.putExtra(String.valueOf(ADirectoryPickerConfig.ACTIVITY_CODE_REQUEST), REQUEST_DIRECTORY);
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }

    /**
     * Shows the stored value, or byDefault when the key is absent, then saves each toggle with
     * apply, which writes in the background.
     */
    void bindSwitch(int id, int key, boolean byDefault) {
        Switch button = findViewById(id);
        button.setChecked(sharedPref.getBoolean(getResources().getString(key), byDefault));
        button.setOnCheckedChangeListener((view, checked) -> sharedPref.edit().putBoolean(getResources().getString(key), checked).apply());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_settings);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_settings));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        sharedPref = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        bindSwitch(R.id.notification, R.string.pref_notification, false);
        // The downloads switch defaults to on, matching how ANewDownloadDialog reads the key; the
        // ongoing notification defaults to off.
        bindSwitch(R.id.notificationdownloader, R.string.pref_notificationdownloader, true);

        dir = findViewById(R.id.btndir);
        // Shows empty text until a folder is chosen, even though downloads then go to
        // ANewDownloadDialog's default folder.
        dir.setText(sharedPref.getString(getResources().getString(R.string.pref_dir), ""));
        // Without storage access the picker shows nothing: the first tap asks, the next one opens it.
        dir.setOnClickListener(view -> new APermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this::dirPicker, CODE_REQUEST_PERMISSION_STORAGE).check(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker closes without a choice, so the stored folder stays as it
        // was.
        if (requestCode == REQUEST_DIRECTORY && data != null) {
            String directory = data.getStringExtra(String.valueOf(ADirectoryPickerConfig.GET_DIRECTORY_FROM_RESULTS));
            sharedPref.edit().putString(getResources().getString(R.string.pref_dir), directory).apply();
            dir.setText(directory);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
