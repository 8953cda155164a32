/*
 * Shows an image from the "src" intent extra full screen and lets the user close it or download
 * it. Picasso loads the URL into the image view when the activity is created. The download button
 * resolves the save folder through baseFolderPath and names the file with a random name plus the
 * URL's extension. It then hands the URL and path to ADownloaderFile.notificationDownloader, adds
 * the return value to AMainActivity.downloadid and finishes. baseFolderPath and the download both
 * use static fields of AMainActivity, so sharedPref and downloadid must be set before this
 * activity runs.
 */
package com.video.odownloader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;

import outil.AAllinone;
import outil.ADownloaderFile;
import outil.AWebtools;

public class ADImageView extends AppCompatActivity {

    ImageView imagetoshow;
    LinearLayout closeButton;
    Button downloader;



    /**
     * Returns the download folder stored under the pref_dir key, where the read default "DEFAULT"
     * stands for unset. A stored path is used as is. When it is unset, the foldername resource
     * under external storage is used and saved, so later calls take the first branch. The folder
     * is created if missing, but mkdir makes only the last level, so a stored path whose parent is
     * gone stays absent.
     */
    String baseFolderPath() {
        String baseFolder = "";

        if (!AMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir),
                "DEFAULT").equals("DEFAULT")) {
            baseFolder = AMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir),
                    "DEFAULT");
            File f = new File(baseFolder);
            if (!f.exists()) {
                f.mkdir();
            }
        } else {
            baseFolder = Environment.getExternalStorageDirectory()
                    + File.separator + getResources().getString(R.string.foldername);
            File f = new File(baseFolder);
            if (!f.exists()) {
                f.mkdir();
            }

            SharedPreferences.Editor editor = AMainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir),
                    baseFolder);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next call already sees the saved folder.
            editor.apply();
        }

        return baseFolder;

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception e){
            e.getStackTrace();
        }
        setContentView(R.layout.a_dimageviewer);

        imagetoshow = findViewById(R.id.imagetoshow);
        closeButton = findViewById(R.id.btnclose);
        downloader = findViewById(R.id.download);



        try {

            if (getIntent().hasExtra("src")) {
                // Picasso loads asynchronously, so the image appears after onCreate returns.
                // Without the extra, the view stays empty.
                Picasso.with(this).load(getIntent().getStringExtra("src")).into(imagetoshow);
            }else{
                Toast.makeText(this, "ops. nothing to show here!", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.getStackTrace();
        }




        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is checked again on each tap, and the same string serves as both the
                // download URL and the source of the file extension.
                if (getIntent().hasExtra("src")) {
                    String src = getIntent().getStringExtra("src");
                    // The file name is the random name followed by the extension taken from the
                    // source URL, inside the folder from baseFolderPath.
                    String save_path = baseFolderPath() + File.separator + AAllinone.getRandomName() + AWebtools.getExtensionFromUrl(src);
                    AMainActivity.downloadid.add(ADownloaderFile.notificationDownloader(ADImageView.this, src, save_path, true));
                    Toast.makeText(ADImageView.this, "Download started ...", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(ADImageView.this, "ops. nothing to download here!", Toast.LENGTH_SHORT).show();
                }
            }
        });



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
