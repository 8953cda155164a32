package com.video.odownloader;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the screens whose layout holds the tv_gone text view.
 */
public class BaseActivity extends AppCompatActivity {

    void initGoneTextView() {
        TextView tvGone = findViewById(R.id.tv_gone);
        tvGone.setVisibility(View.GONE);
    }
}
