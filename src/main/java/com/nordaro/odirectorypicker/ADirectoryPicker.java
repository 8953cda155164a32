/*
 * Lets the user pick a folder, or browse files, under one of several storage roots, and returns
 * the chosen folder path to the calling activity. onCreate reads the options from the launching
 * intent, builds the list of roots shown in a spinner and loads the first one. Every later
 * navigation goes through loadDirectory, which refills the shared directoryList and installs a new
 * recycler adapter. The search box filters that same list, the menu can create a folder inside the
 * current one, and Confirm sends currentDirectory back as a result extra.
 */
package com.nordaro.odirectorypicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class ADirectoryPicker extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * The caller's request code from the extra, or RESULT_OK when none is given.
     */
    static int SEND_REQUEST_CODE_TO_ACTIVITY;
    /**
     * Shows currentDirectory; loadDirectory updates it on each call.
     */
    TextView location;
    ImageButton back;
    /**
     * Root last picked in the spinner; the back button only moves to a parent whose path still
     * starts with it.
     */
    String baseDirectory = "";
    RecyclerView mRecyclerView;
    /**
     * Default text for the create-folder dialog, taken from the intent; empty when the extra is
     * absent.
     */
    String newFolder = "";
    /**
     * Path last passed to loadDirectory; Confirm returns it, and it stays empty until a root is
     * loaded.
     */
    String currentDirectory = "";
    /**
     * Entries currently listed; each loadDirectory call rebuilds it and the search filter reads
     * it.
     */
    ArrayList<ADirectory> directoryList = new ArrayList<>();
    /**
     * Storage roots offered in the spinner, filled in onCreate and then de-duplicated.
     */
    ArrayList<String> allAvailableDirectory = new ArrayList<>();
    /**
     * When true, listings show files from the whole subtree instead of subfolders.
     */
    boolean ALLOWED_FILES_ONLY = false;
    /**
     * Extensions without the dot; an empty array accepts every file.
     */
    String[] ALLOWED_FILES_ONLY_WITH_SPECIFIC = new String[]{};

    private void initGoneTextView() {
        TextView tvGone = findViewById(R.id.tv_gone);
        tvGone.setVisibility(View.GONE);
    }

    /**
     * Clears and refills directoryList for path, sorts it and installs a fresh adapter. In files
     * mode it lists the files directly in path and, through extractFiles, the files in every
     * folder below, giving one flat list. Otherwise it lists only the direct subfolders of path. A
     * path that cannot be listed yields an empty list.
     */
    public void loadDirectory(String path) {
        currentDirectory = path;
        location.setText(currentDirectory);
        directoryList.clear();
        if (ALLOWED_FILES_ONLY) {
            // This runs after onCreate has set the back listener, so in files mode back stays
            // unclickable.
            back.setClickable(false);
            if(new File(path).listFiles() != null )
            for (File f : new File(path).listFiles()) {
                if (f.isFile()){
                    if (ALLOWED_FILES_ONLY_WITH_SPECIFIC.length > 0) {
                        for (String s : ALLOWED_FILES_ONLY_WITH_SPECIFIC) {
                            // Extensions are given without the dot. A file is added once, for the
                            // first entry that its name ends with.
                            if (f.getName().endsWith("."+s)) {
                                directoryList.add(new ADirectory(f.getName(), f.getAbsolutePath()));
                                break;
                            }
                        }
                    } else
                        directoryList.add(new ADirectory(f.getName(), f.getAbsolutePath()));
                }
                else {
                    // Any entry that is not a file, such as a folder, is searched recursively.
                    extractFiles(f);
                }

            }
        } else {
            if(new File(path).listFiles() != null )
                for (File f : new File(path).listFiles())
                if (f.isDirectory()) {
                    directoryList.add(new ADirectory(f.getName(), f.getAbsolutePath()));
                }
        }
        try {
            // Sorts by name with String.compareTo, which is case-sensitive: "Zeta" sorts before
            // "alpha" because uppercase letters have lower code points.
            Collections.sort(directoryList, new Comparator<ADirectory>() {
                @Override
                public int compare(ADirectory first, ADirectory second) {
                    return first.getName().compareTo(second.getName());
                }
            });
        } catch (Exception e) {
            e.getStackTrace();
        }
        // A new adapter is built on each load rather than updating the old one.
        AMyAdapter mAdapter = new AMyAdapter(this, directoryList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Depth-first recursion that appends to directoryList, filtered the same way as
     * loadDirectory. Null or unreadable folders add nothing.
     */
    void extractFiles(File file) {
        if (file != null && file.listFiles() != null) {
            for (File f : file.listFiles()) {
                // Here entries that are neither files nor folders are skipped, whereas
                // loadDirectory recurses into any non-file entry.
                if (f.isFile()) {
                    if (ALLOWED_FILES_ONLY_WITH_SPECIFIC.length > 0) {
                        for (String s : ALLOWED_FILES_ONLY_WITH_SPECIFIC) {
                            if (f.getName().endsWith("."+s)) {
                                directoryList.add(new ADirectory(f.getName(), f.getAbsolutePath()));
                                break;
                            }
                        }
                    } else
                        directoryList.add(new ADirectory(f.getName(), f.getAbsolutePath()));
                } else if (f.isDirectory())
                    extractFiles(f);
            }
        }
    }

    /*
    OnCreate reads the picker options from the intent and sets up the views
    */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_directorypicker);
        back = findViewById(R.id.back);
        Button cancel = findViewById(R.id.cancel);
        Button confirm = findViewById(R.id.confirm);
        location = findViewById(R.id.location);
        initGoneTextView();
        // Root selection: the external-storage flag wins and gives only the primary external path.
        // Failing that, the SD-card flag gives only the SD-card candidates that exist. Otherwise
        // the combined flag adds those candidates and the primary path is added after them, so
        // with no flag set the primary path is the only root.
        if (getIntent().hasExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE)) && getIntent().getBooleanExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), false))
            allAvailableDirectory.add(Environment.getExternalStorageDirectory().getPath());
        else if (getIntent().hasExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_SDCARD_STORAGE)) && getIntent().getBooleanExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_SDCARD_STORAGE), false)) {
            for (String s : sdCardDirectory())
                if (!s.isEmpty()) {
                    // A value without a colon is checked as one path. Otherwise it is a list of
                    // roots and is split at the colons. Only paths that exist and are not yet
                    // listed are kept.
                    if (!s.contains(":")) {
                        if (new File(s).exists())
                            if (!allAvailableDirectory.contains(s))
                                allAvailableDirectory.add(s);
                    } else
                        for (String s1 : s.split(":"))
                            if (new File(s1).exists())
                                if (!allAvailableDirectory.contains(s1))
                                    allAvailableDirectory.add(s1);
                }
        } else {
            if (getIntent().hasExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_EXTERNAL_AND_SDCARD_STORAGE)) && getIntent().getBooleanExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_EXTERNAL_AND_SDCARD_STORAGE), false)) {
                for (String s : sdCardDirectory())
                    if (!s.isEmpty()) {
                        if (!s.contains(":")) {
                            if (new File(s).exists())
                                if (!allAvailableDirectory.contains(s))
                                    allAvailableDirectory.add(s);
                        } else
                            for (String s1 : s.split(":"))
                                if (new File(s1).exists())
                                    if (!allAvailableDirectory.contains(s1))
                                        allAvailableDirectory.add(s1);
                    }
            }
            // Reached both in the combined case and when no storage flag is set.
            allAvailableDirectory.add(Environment.getExternalStorageDirectory().getPath());
        }


        // These options are read before any listing, so the first loadDirectory already uses the
        // files-mode settings.
        if (getIntent().hasExtra(String.valueOf(ADirectoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME)))
            newFolder = getIntent().getStringExtra(String.valueOf(ADirectoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME));

        if (getIntent().hasExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_FILES_ONLY)))
            ALLOWED_FILES_ONLY = getIntent().getBooleanExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_FILES_ONLY), false);

        if (getIntent().hasExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_FILES_ONLY_WITH_SPECIFIC)))
            ALLOWED_FILES_ONLY_WITH_SPECIFIC = getIntent().getStringArrayExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_FILES_ONLY_WITH_SPECIFIC));
        SEND_REQUEST_CODE_TO_ACTIVITY = getIntent().getIntExtra(String.valueOf(ADirectoryPickerConfig.ACTIVITY_CODE_REQUEST), RESULT_OK);

        // Config toolbar.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.selectfolder));

        // Config the recyclerview
        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes up one level only while the parent path starts with baseDirectory. With
                // base /storage/emulated/0 and current /storage/emulated/0/DCIM, the parent equals
                // the base and is loaded. From the base itself, the parent /storage/emulated fails
                // the check and a toast shows.
                if (new File(currentDirectory).exists())
                    if (new File(currentDirectory).getParent().startsWith(baseDirectory))
                        loadDirectory(new File(currentDirectory).getParent());
                    else
                        Toast.makeText(ADirectoryPicker.this, "Can't back to the root.", Toast.LENGTH_SHORT).show();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentDirectory is empty only when no root was ever loaded, for example when no
                // SD-card candidate exists.
                if (!currentDirectory.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra(String.valueOf(ADirectoryPickerConfig.GET_DIRECTORY_FROM_RESULTS), currentDirectory);
                    // The result code is the caller's request code when it gave one, else RESULT_OK.
                    setResult(SEND_REQUEST_CODE_TO_ACTIVITY, intent);
                    finish();
                } else
                    Toast.makeText(ADirectoryPicker.this, "Please Choose a Directory.", Toast.LENGTH_SHORT).show();
            }
        });

        // Removes duplicate roots, for example an SD candidate equal to the primary path. The list
        // then takes the set's iteration order, so the root loaded below is not necessarily the
        // first one added.
        Set<String> hashSet = new HashSet<>();
        hashSet.addAll(allAvailableDirectory);
        allAvailableDirectory.clear();
        allAvailableDirectory.addAll(hashSet);

        Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,allAvailableDirectory);
        spinner.setAdapter(adapter);
        // Choosing a root resets baseDirectory and lists that root from the top.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                baseDirectory = allAvailableDirectory.get(i);
                loadDirectory(allAvailableDirectory.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // With no roots nothing is loaded and the list stays empty.
        if (allAvailableDirectory.size() > 0)
            loadDirectory(allAvailableDirectory.get(0));
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a_main, menu);
        // The search view reports text changes to onQueryTextChange below.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button behaves like the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Creates a folder inside currentDirectory; the dialog is prefilled with the name from the
        // intent.
        if (id == R.id.createfodler) {
            final EditText input = new EditText(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(layoutParams);
            input.setText(newFolder);
            AlertDialog.Builder alert = new AlertDialog.Builder(ADirectoryPicker.this);

            // setCancelable(false) means the dialog closes only through its two buttons.
            alert.setTitle(R.string.createfodler)
                    .setView(input)
                    .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String message;
                            // A name made only of spaces and line breaks is rejected. In an
                            // accepted name each newline becomes a space and carriage returns are
                            // removed, so typing a, newline, b gives the folder "a b".
                            if (!input.getText().toString().isEmpty() && !input.getText().toString().replace(" ", "").replace("\n", "").replace("\r", "").isEmpty()) {
                                File f = new File(currentDirectory + File.separator + input.getText().toString().replace("\n", " ").replace("\r", ""));
                                if (!f.exists()) {
                                    // mkdir creates only the last level, so a name containing the
                                    // separator works only if its parent folders already exist.
                                    boolean created = f.mkdir();
                                    if (created) {
                                        // Reloading shows the new folder in the list.
                                        loadDirectory(currentDirectory);
                                        message = "Created successful.";
                                    } else {
                                        message = "Couldn't Create Directory please try again .";
                                    }
                                } else {
                                    message = "Sorry. The Directory is exists.";
                                }
                            } else {
                                message = "please insert name.";
                            }
                            Toast.makeText(ADirectoryPicker.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }).setCancelable(false).setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }

        // Every item, the create-folder one included, also falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing; filtering already happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the last loaded listing by a case-insensitive substring match on names, leaving
        // directoryList unchanged. Empty text matches every entry and so restores the full list.
        ArrayList<ADirectory> newFiles = new ArrayList<>();
        for (int i = 0; i < directoryList.size(); i++)
            if (directoryList.get(i).getName().toLowerCase().contains(newText.toLowerCase()))
                newFiles.add(directoryList.get(i));

        AMyAdapter mAdapter = new AMyAdapter(this, newFiles);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    /**
     * Candidate SD-card roots: four environment variables, each empty when unset, followed by four
     * fixed paths. A variable may hold several paths separated by colons, which onCreate splits.
     * onCreate also skips the empty entries.
     */
    String [] sdCardDirectory (){
        String secondaryStore = System.getenv("SECONDARY_STORAGE") != null? System.getenv("SECONDARY_STORAGE") : "";
        String externalSD = System.getenv("EXTERNAL_STORAGE_DOCOMO") != null? System.getenv("EXTERNAL_STORAGE_DOCOMO") : "";
        String sd1 =  System.getenv("EXTERNAL_SDCARD_STORAGE") != null? System.getenv("EXTERNAL_SDCARD_STORAGE") : "";
        String sd2 = System.getenv("EXTERNAL_SD_STORAGE") != null? System.getenv("EXTERNAL_SD_STORAGE") : "";
        String sd3 = "/storage/extSdCard";
        String sd4 = "/storage/sdcard1";
        String sd5 = "/storage/usbcard1";
        String sd6 = "/storage/sdcard0";
        return new String[]{secondaryStore,externalSD,sd1,sd2, sd3, sd4, sd5, sd6};
    }
}
