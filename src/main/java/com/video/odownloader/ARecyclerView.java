/*
 * Lists the media files of one folder in a RecyclerView, newest first, and lets the user filter
 * them by name, pick another folder, and finish moves started from a row's menu. onCreate checks
 * storage permission. Once it is granted, baseFolderPath resolves the folder from the shared
 * preference and loadMedia refills jData and sets a fresh ARecyclerViewAdapter over it. Row menus
 * in the adapter store the source path in the static filepath and start the directory picker with
 * ACTIVITY_CODE_REQUEST_PATH, so the move itself happens here in onActivityResult. Picking a
 * folder with the button saves it to the preference and reloads the list.
 */
package com.video.odownloader;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nordaro.odirectorypicker.ADirectoryPicker;
import com.nordaro.odirectorypicker.ADirectoryPickerConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import outil.AAllinone;
import outil.APermission;

public class ARecyclerView extends BaseActivity implements SearchView.OnQueryTextListener, ADialogRename.OnCompleteListener {

    private RecyclerView mRecyclerView;
    /**
     * Holds the full, unfiltered list. loadMedia clears and refills it in place, and the adapter
     * set by loadFiles holds this same list, so deletions made there remove entries from it.
     */
    public ArrayList<ARecyclerViewMapAdapter> jData = new ArrayList<>();
    public String folderName = "";
    /**
     * Static so the adapter can start the picker with it; onActivityResult treats this code as a
     * finished move.
     */
    static int ACTIVITY_CODE_REQUEST_PATH = 234;
    /**
     * Path of the file to move, set by the adapter just before it opens the picker. While it is
     * empty, onActivityResult shows the error toast instead of moving anything.
     */
    public static String filepath = "";
    /**
     * Both permission checks use this code, so a grant from either of them restarts the activity
     * in onRequestPermissionsResult.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    /**
     * Holds the latest check made, which onRequestPermissionsResult uses to report a refusal.
     */
    APermission mAPermission;
    Button dir;
    final int REQUEST_DIRECTORY = 8729;

    /**
     * Opens the directory picker for choosing the base folder; its result arrives in
     * onActivityResult under REQUEST_DIRECTORY.
     */
    void dirPicker() {
        Intent intent = new Intent(ARecyclerView.this, ADirectoryPicker.class);
        //Set if you want to create new Directory feature to activate, if you want to show new directory button just pass the String of the new directory to start with
        intent.putExtra(String.valueOf(ADirectoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
        //this flag is to make sure that the user really want to read data from external Storage
        intent.putExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
        //This is the activity code for your onActivityResult
        intent.putExtra(String.valueOf(ADirectoryPickerConfig.ACTIVITY_CODE_REQUEST), REQUEST_DIRECTORY);

        startActivityForResult(intent, REQUEST_DIRECTORY);

    }

    /**
     * Appends the matching files of the base folder to data, sorts all of data newest first and
     * shows it through a new adapter. When listFiles gives null, neither data nor the adapter is
     * touched. It does not clear data itself, so callers go through loadMedia to avoid duplicate
     * entries.
     */
    void loadFiles(ArrayList<ARecyclerViewMapAdapter> data, RecyclerView myRecycler) {
        File mainFile = new File(baseFolderPath());
        File[] files = mainFile.listFiles();
        ARecyclerViewAdapter adapter;
        if (files != null) {

            for (File file : files) {

                // Keeps only entries whose path the AAllinone checks report as video, audio, image
                // or PDF.
                if ((!file.isDirectory() && AAllinone.isVideo(file.getAbsolutePath())) || AAllinone.isAudio(file.getAbsolutePath()) || AAllinone.isImage(file.getAbsolutePath()) || AAllinone.isPDF(file.getAbsolutePath())) {
                    data.add(new ARecyclerViewMapAdapter(file.getAbsolutePath(), file.getName(), file.lastModified()));

                }
            }

            /** sorting files*/
            Collections.sort(data, new Comparator<ARecyclerViewMapAdapter>() {
                @Override
                public int compare(ARecyclerViewMapAdapter o1, ARecyclerViewMapAdapter o2) {
                    // Sorts in descending order: for timestamps 1000 and 2000, compare(1000, 2000)
                    // returns 1, so the 2000 entry comes first.
                    return o2.getLastModified().compareTo(o1.getLastModified());
                }
            });

            adapter = new ARecyclerViewAdapter(this, data);
            myRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    // renamefrom dialog
    @Override
    public void renameFromDialog() {
       loadMedia();
    }


    /**
     * Called at start, after a rename, after a move and after a folder change.
     */
    public void loadMedia() {
        jData.clear();
        loadFiles(jData, mRecyclerView);

    }

    /**
     * Returns the folder to list, creating it with a single mkdir when it is missing. The
     * preference holds the "DEFAULT" marker until a folder is first saved. In that case the path
     * is the external storage root plus the foldername resource, and it is written back so later
     * calls take the first branch.
     */
    String baseFolderPath() {
        String baseDir;
        if (!AMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            baseDir = AMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(baseDir).exists()) new File(baseDir).mkdir();
        } else {
            baseDir = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if (!new File(baseDir).exists()) new File(baseDir).mkdir();
            SharedPreferences.Editor editor = AMainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), baseDir);
            editor.apply();
        }
        return baseDir;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A move needs both the stored source path and a picker result. The source is moved into
        // the chosen directory, the list is reloaded, and the gallery is told about the old and
        // new paths. Any missing input or an IOException leaves flag false and shows the error
        // toast.
        if (requestCode == ACTIVITY_CODE_REQUEST_PATH) {
            boolean flag = false;
            if(!filepath.isEmpty() && data != null){
                File src = new File(filepath);
                File dst = new File(data.getStringExtra(String.valueOf(ADirectoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));

                try {
                    AAllinone.moveFile(src, dst, true);
                    loadMedia();
                    Toast.makeText(this, "Moved Successful.", Toast.LENGTH_SHORT).show();
                    AAllinone.removeFromGallery(src, this);
                    AAllinone.addToGallery(dst, this);
                    flag = true;
                }catch (IOException e){
                    // move failed, the error toast below is shown
                }

            }

            if (!flag) Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();

        } else if (requestCode == REQUEST_DIRECTORY && data != null) {
            SharedPreferences.Editor editor = AMainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra(String.valueOf(ADirectoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
            editor.apply();
            dir.setText(data.getStringExtra(String.valueOf(ADirectoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
            loadMedia();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_recyclerview);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_files));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        initGoneTextView();

        /**+++++++++++++++++++++++++ Dir ++++++++++++++++++++++++++++++*/

        dir = findViewById(R.id.btndir);
        // Each click replaces mAPermission with a new APermission, so the picker opens only once
        // write access is held.
        dir.setOnClickListener((View view) -> {
            mAPermission = new APermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, () -> dirPicker(), CODE_REQUEST_PERMISSION_STORAGE);
            mAPermission.check(ARecyclerView.this);

        });


        folderName = getResources().getString(R.string.foldername);


        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        // Must run after dir and mRecyclerView are set, since it writes the folder path into dir
        // and loads the list into the RecyclerView.
        Runnable ok = new Runnable() {
            public void run() {
                dir.setText(baseFolderPath());
                loadMedia();
            }

        };

        mAPermission = new APermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ok, CODE_REQUEST_PERMISSION_STORAGE);
        mAPermission.check(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a_menu_recycler, menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        search.setOnQueryTextListener(this);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }


    /**
     * Matches titles by case-insensitive substring, so an empty query matches every entry. Each
     * change sets a new adapter over a new list, so a delete made while filtered removes the entry
     * from that list only, not from jData.
     */
    @Override
    public boolean onQueryTextChange(String query) {

        ArrayList<ARecyclerViewMapAdapter> filteredModelList = new ArrayList<>();

        for (int i = 0; i < jData.size(); i++) {

            if (jData.get(i).getTitle().toLowerCase().contains(query.toLowerCase())) {

                filteredModelList.add(jData.get(i));
            }
        }

        ARecyclerViewAdapter adapter = new ARecyclerViewAdapter(this, filteredModelList);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, the activity is restarted after 500 ms so onCreate runs again with the
        // permission held and loads the list. On a refusal, the latest APermission reports it
        // after the same delay.
        if (requestCode == CODE_REQUEST_PERMISSION_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(() -> {
                    finish();
                    startActivity(getIntent());
                }, 500);
            } else {
                new Handler().postDelayed(() -> mAPermission.notgrantedPermission(ARecyclerView.this), 500);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
