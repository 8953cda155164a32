package com.video.odownloader;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import outil.AAllinone;
import outil.ADownloaderFile;
import outil.AWebtools;

public class ADPlayer extends AppCompatActivity {

    VideoView videoView;
    LinearLayout closeButton;
    Button downloader;

    String videoPath = "";
    /**
     * Shown in onCreate before playVideo runs. It is dismissed when the video is prepared, or when
     * setup throws or preparation fails. The dialog is cancelable, so the user can close it if
     * preparation never finishes.
     */
    ProgressDialog progressDialog;

    /**
     * Must run after videoView is bound and progressDialog is shown, because both are used here
     * without a null check.
     */
    private void playVideo() {
        try {

            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            MediaController mediaController = new MediaController(this);


            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(videoPath);

            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            // Playback starts only from this callback, once the media is prepared, and not right
            // after setVideoURI.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    progressDialog.dismiss();
                    videoView.start();

                }
            });
            // Preparation that fails later, such as an unreachable link or an unsupported format,
            // falls back to an outside player as a failed setup does.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    progressDialog.dismiss();
                    finish();
                    try {
                        AAllinone.openStreamInPlayer(videoPath, ADPlayer.this);
                    }catch (Exception ex){
                        ex.getStackTrace();
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            progressDialog.dismiss();
            System.out.println("Video Play Error :" + e.toString());
            // finish only schedules closing, so this activity can still be passed as the context
            // for the openStreamInPlayer fallback below.
            finish();
            try {
                AAllinone.openStreamInPlayer(videoPath, this);
            }catch (Exception ex){
                ex.getStackTrace();
            }
        }

    }

    /**
     * This is the same folder lookup as ADImageView.baseFolderPath, so change both together. A
     * stored "DEFAULT" means unset. The first call saves the external-storage folder as the
     * preference.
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
        setContentView(R.layout.a_dplayer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }

        videoView = findViewById(R.id.videoView);
        closeButton = findViewById(R.id.btnclose);
        downloader = findViewById(R.id.download);



        // Without the "vid" extra, videoPath stays empty and is still handed to playVideo. The
        // download button then shows only a toast.
        if (getIntent().hasExtra("vid")) {
            videoPath =  getIntent().getStringExtra("vid");
        }



        progressDialog = ProgressDialog.show(this, "", "Buffering video...", true);
        progressDialog.setCancelable(true);

        playVideo();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




        downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().hasExtra("vid")) {
                    String src = getIntent().getStringExtra("vid");
                    String save_path = baseFolderPath() + File.separator + AAllinone.getRandomName() + AWebtools.getExtensionFromUrl(src);
                    AMainActivity.downloadid.add(ADownloaderFile.notificationDownloader(ADPlayer.this, src, save_path, true));
                    Toast.makeText(ADPlayer.this, "Download started ...", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(ADPlayer.this, "ops. nothing to download here!", Toast.LENGTH_SHORT).show();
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
