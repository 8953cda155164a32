/*
 * Shows the users returned by AInstagram.getUserList in a RecyclerView, with action-bar items for
 * settings, logout and going back. onCreate sets up the static progress dialog and recycler view,
 * then starts UserListTask. The task fetches on a background thread. Its onPostExecute runs on the
 * main thread and, on success, installs an AUserListA over AInstagram.userList. The task reaches
 * the screen only through a WeakReference, and reaches the views through the static fields.
 */
package com.video.odownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public class AUserList extends AppCompatActivity{

    void loadUserList() {
        // Each call starts a separate task, and nothing here cancels an earlier one.
        new UserListTask(new WeakReference<>(this)).execute();
    }

    /**
     * These are static so the static UserListTask can reach them without holding the
     * activity. Each onCreate replaces them.
     */
    static ProgressDialog prgDialog;
    static RecyclerView mRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_userlist);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is "@" followed by the stored "uname", or just "@" when none is stored.
            getSupportActionBar().setTitle("@" + AMainActivity.sharedPref.getString("uname", ""));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.insta)));
        }

        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        mRecyclerView= findViewById(R.id.userlist);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Called last because onPostExecute reads mRecyclerView, which must already be set.
        loadUserList();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a_menu_instastory, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id==R.id.action_settings){
            // The screen finishes before intro starts, so leaving the intro screen does not come
            // back here.
            finish();
            startActivity(new Intent(this,AIntroActivity.class));
            return true;
        }
        else if (id==R.id.action_logout){
            // Logout blanks each stored credential with an empty string rather than removing the
            // key, then resets the user and session ids held in AInstagram.
            AMainActivity.sharedPref.edit()
                    .putString("user_id", "")
                    .putString("sessionID", "")
                    .putString("cookies", "")
                    .putString("csrf", "")
                    .putString("uname", "")
                    .putString("passwd", "")
                    .apply();
            AInstagram.setUserID("");
            AInstagram.setSessionID("");

            startActivity(new Intent(this,ALoginPage.class));
            // With no return here, logout falls through to the super call at the end, whose result
            // is returned.
            finish();
        }
        else if (id==android.R.id.home){
            // Hides the soft keyboard only when some view holds focus, then closes the screen.
            View view=getCurrentFocus();
            if (view!=null){
                InputMethodManager imm =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }





    public static class UserListTask extends AsyncTask<String ,String, Boolean> {
        private WeakReference<Activity> mWeakContext;
        UserListTask(WeakReference<Activity> mWeakContext){
            this.mWeakContext=mWeakContext;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The Boolean picks the branch in onPostExecute, and on true the rows are read from
            // the static AInstagram.userList.
            return AInstagram.getUserList("https://i.Instagram.com/api/v1/feed/reels_tray/");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A screen that is gone gets no rows; a new one loads its own list.
            Activity activity = mWeakContext.get();
            if (activity == null) return;
            if (result){
                if (prgDialog!=null && prgDialog.isShowing()) {
                    prgDialog.setMessage("Success");
                    prgDialog.dismiss();
                }
                AUserListA mAdapter = new AUserListA(activity, AInstagram.userList);
                // Each successful load installs a fresh adapter rather than updating an existing
                // one.
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
            else{
                if (prgDialog!=null && prgDialog.isShowing()) {

                    prgDialog.setMessage("fail");
                    prgDialog.dismiss();
                }
            }
        }
    }
}
