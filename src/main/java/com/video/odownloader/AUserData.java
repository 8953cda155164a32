/*
 * Shows AInstagram.userResults in a two-column grid through AUserDataA, under an action bar in the
 * insta colour. The adapter starts any storage permission request itself and keeps its APermission
 * in mAPermission. This activity only routes the system's answer for request code 101 back to that
 * object, reporting granted or not granted from the first result. getUserData must have filled
 * userResults before this screen opens.
 */
package com.video.odownloader;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

/**
 * One user's story items from AInstagram.userResults; a download asks for storage permission
 * first, and the answer reaches the adapter's APermission.
 */
public class AUserData extends AppCompatActivity {
    /**
     * The adapter's permission request must use this same code, or the answer is ignored below.
     */
    static final int CODE_REQUEST_PERMISSION_STORAGE = 101;
    AUserDataA mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_user_data);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.insta)));
        }
        RecyclerView mRecyclerView = findViewById(R.id.userdata);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new AUserDataA(this, AInstagram.userResults);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mAPermission is null until the adapter has asked, so a result that arrives earlier is
        // dropped.
        if (requestCode == CODE_REQUEST_PERMISSION_STORAGE && mAdapter.mAPermission != null) {
            // An empty grantResults, as when the prompt is interrupted, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mAdapter.mAPermission.grantedPermission(this);
            } else {
                mAdapter.mAPermission.notgrantedPermission(this);
            }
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
