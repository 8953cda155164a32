/*
 * Shows three introduction slides and, when the user either finishes or skips them, records
 * "intro" as true in AMainActivity.sharedPref and moves on to AGetaway.
 */
package com.video.odownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class AIntroActivity extends AppIntro {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fullscreen flag cannot be set, the exception is ignored and the slides still
        // load.
        try{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }catch (Exception e){
            e.getStackTrace();
        }


        addSlide(AppIntroFragment.newInstance("Login to Instagram", "use your username and password", R.drawable.a_g1, ContextCompat.getColor(this, android.R.color.holo_purple)));
        addSlide(AppIntroFragment.newInstance("Choose User to display story ", "click on any user to show story", R.drawable.a_g2, ContextCompat.getColor(this, android.R.color.holo_purple)));
        addSlide(AppIntroFragment.newInstance("Download ", "click download button to start downloading", R.drawable.a_g3, ContextCompat.getColor(this, android.R.color.holo_purple)));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // AMainActivity.sharedPref is a static field, so it must already be set when this screen
        // closes.
        AMainActivity.sharedPref.edit().putBoolean("intro", true).apply();
        // Finishing first removes this screen from the back stack; startActivity still works
        // because the context remains usable.
        finish();
        startActivity(new Intent(this, AGetaway.class));

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Skipping does the same as finishing, so the intro counts as seen either way.
        AMainActivity.sharedPref.edit().putBoolean("intro", true).apply();
        finish();
        startActivity(new Intent(this, AGetaway.class));
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
