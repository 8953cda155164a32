/*
 * Collects a username and password and runs the login on a background AsyncTask while a
 * non-cancelable progress dialog blocks the form. On success the task stores the credentials in
 * AMainActivity.sharedPref and replaces this screen with AUserList. The static prgDialog is shared
 * by the activity and the task: onCreate creates it before any task can start, and onPostExecute
 * dismisses it.
 */
package com.video.odownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * The Instagram login form. On success uname and passwd are kept for AGetaway.giveATry and the
 * user list opens.
 */
public class ALoginPage extends AppCompatActivity {
    static ProgressDialog prgDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_page);
        final EditText username = findViewById(R.id.login_username);
        final EditText password = findViewById(R.id.login_password);
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        prgDialog.setMessage("Loading...");
        findViewById(R.id.login_button).setOnClickListener(view -> {
            // The username is checked and sent trimmed; the password is checked and sent exactly
            // as typed.
            if (username.getText().toString().trim().isEmpty() || password.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please enter your username and password.", Toast.LENGTH_SHORT).show();
            } else {
                prgDialog.show();
                new login(new WeakReference<>(this)).execute(username.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    static class login extends AsyncTask<String, String, Boolean> {
        /**
         * Held weakly so that a running task does not keep the activity in memory.
         */
        private WeakReference<Activity> mWeakActivity;

        login(WeakReference<Activity> activity) {
            mWeakActivity = activity;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The cookie fetch and the login post both block, so they run here off the main
            // thread. The cookies come first because the post needs their csrftoken.
            boolean result = AInstagram.getLoginInstagram("https://www.Instagram.com/accounts/login/ajax/", AInstagram.getCookiesManagers(), strings[0], strings[1]);
            if (result) {
                // Stored only after a successful login, so a wrong password never overwrites the
                // saved pair.
                AMainActivity.sharedPref.edit().putString("uname", strings[0]).putString("passwd", strings[1]).apply();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            if (result) {
                // finish removes the login form, so going back from the user list does not return
                // to it.
                mWeakActivity.get().startActivity(new Intent(mWeakActivity.get(), AUserList.class));
                mWeakActivity.get().finish();
            } else {
                Toast.makeText(mWeakActivity.get(), "Wrong username or password.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
