/*
 * Lists the files of a fixed status folder on external storage, newest first, in a vertical
 * RecyclerView. onCreate sets up the action bar and the list, then hands loadMedia to an
 * APermission helper together with request code 123. onResume builds and checks a new helper each
 * time. When the system reports a grant for that code, the activity restarts itself after half a
 * second; otherwise the helper is told of the refusal. The menu either launches another app by
 * package name or closes the screen.
 */
package com.video.odownloader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import outil.AAllinone;
import outil.APermission;

public class AWhatsAppApi extends BaseActivity  {
    /**
     * Both APermission instances and the onRequestPermissionsResult switch use this value, so a
     * result is only handled when they match.
     */
    final int  CODE_REQUEST_PERMISSION_STORAGE=123;
    File file,whatsappStatusFile;
    /**
     * Filled from listFiles, which returns null on an I/O error; this is why the code checks for
     * null before the loop and before the sort.
     */
    File[] whatsappStatusFiles;
    String whatsappStatus;
    private RecyclerView mRecyclerView;
    APermission mAPermission;
    Uri whatsappStatusUri;

    void loadMedia(){
        whatsappStatus= Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
        whatsappStatusFile = new File(whatsappStatus);
        whatsappStatusUri =Uri.fromFile(whatsappStatusFile);
        String state = Environment.getExternalStorageState();
        ArrayList myList = new ArrayList();
        if (Environment.MEDIA_MOUNTED.equals(state) && whatsappStatusFile.isDirectory()) {
            whatsappStatusFiles = whatsappStatusFile.listFiles();

            if (whatsappStatusFiles!= null) {
                for (File file1 : whatsappStatusFiles) {
                    file = file1;
                    myList.add(file.getName());
                }
            }

        }

        // The sort and display only run when the listing succeeded. A null array shows nothing,
        // not even the empty-folder toast.
        if (whatsappStatusFiles!= null && Environment.MEDIA_MOUNTED.equals(state) && whatsappStatusFile.isDirectory()) {
            // newest statuses first
            Arrays.sort(whatsappStatusFiles, ((o1, o2) -> {
                // Orders files by descending modification time. For stamps 200 and 100 the
                // comparator returns -1, so the 200 file comes first. Arrays.sort on objects is
                // stable, so files with equal stamps keep their listing order.
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }));

            // An existing but empty folder yields a zero-length array and gets the toast instead
            // of an adapter.
            if (whatsappStatusFiles.length <= 0)
                Toast.makeText(this, "No items to display", Toast.LENGTH_LONG).show();
            else {
                AWhatsAppAdapter adapter = new AWhatsAppAdapter(AWhatsAppApi.this, whatsappStatusFiles);
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_whatsappapi);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(AWhatsAppApi.this.getResources().getString(R.string.mn_whatsappapi));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.whatsapp)));
        }

        initGoneTextView();

        mRecyclerView = findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AWhatsAppApi.this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAPermission = new APermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, () -> loadMedia(), CODE_REQUEST_PERMISSION_STORAGE);
        mAPermission.check(AWhatsAppApi.this);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.a_whatsapp_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.go:

                // Uses the application context, not the activity, to launch the package through
                // the shared helper.
                AAllinone.runApp("com.whatsapp",getApplicationContext());

                return true;

            case android.R.id.home:
                // hide keyboard
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(AWhatsAppApi.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_REQUEST_PERMISSION_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted: restart the activity

                    final Handler handler = new Handler();
                    // Finishing and then starting the same intent replaces this instance. The new
                    // one runs onCreate and lists the folder with the permission in place.
                    handler.postDelayed(() -> {

                        finish();
                        startActivity(getIntent());

                    }, 500); //500 is the delayed time in milliseconds.


                } else {

                    // do something if permission not granted
                    final Handler handler = new Handler();
                    handler.postDelayed(() -> mAPermission.notgrantedPermission(AWhatsAppApi.this), 500); //500 is the delayed time in milliseconds.

                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs after every onCreate as well, so the permission check is made again on first
        // start and on each return to the foreground.
        mAPermission = new APermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, () -> loadMedia(), CODE_REQUEST_PERMISSION_STORAGE);
        mAPermission.check(AWhatsAppApi.this);


    }



}
