/*
 * Shows a GIF in a GifImageView, taken either from a file path in the gif extra or from the data
 * URI of an ACTION_VIEW intent with an image/ type. The action bar title is set to the file name
 * without its .gif ending. Each step has its own try block, so a failure shows a toast but the
 * remaining setup still runs.
 */
package com.video.odownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class AGifAnimate extends AppCompatActivity {
    String title = "playing ...";
    GifImageView gifView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gifanimatedxml);
        LinearLayout adsControlUnit = findViewById(R.id.unitads);
        try {
        if (getIntent().hasExtra("gif"))
            title = getIntent().getStringExtra("gif").substring(getIntent().getStringExtra("gif").lastIndexOf("/") + 1).split("\\.gif")[0];
        }catch (Exception e){
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_VIEW.equals(action) && type != null && type.startsWith("image/")) {
                try{
                // A failure to build the title is ignored here, and the image is still shown with
                // the default title.
                title = intent.getData().getPath().substring(intent.getData().getPath().lastIndexOf("/") + 1).split("\\.gif")[0];
                }catch (Exception e ){
                }
                gifView = findViewById(R.id.gif);
                gifView.setImageURI(intent.getData());
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }
          if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        try{
      if (getIntent().hasExtra("gif")) {
          // From API 24 the path is wrapped in a FileProvider content URI with the authority
          // <package>.provider; earlier versions use a plain file URI.
          Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                  FileProvider.getUriForFile(getApplicationContext(),
                          getApplicationContext()
                                  .getPackageName() + ".provider",
                          new File(getIntent().getStringExtra("gif"))) :
                  Uri.fromFile(new File(getIntent().getStringExtra("gif")));
          gifView = findViewById(R.id.gif);
          gifView.setImageURI(uri);
        }
        }catch (Exception e ){
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up button simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
