/*
 * Start-up screen that routes the user. If the intro flag is unset it opens the intro; if no user
 * id or session id is saved it opens the login page; otherwise it loads both into AInstagram. On
 * each onPostResume with a connection, CheckLoginTask checks the session in the background. A good
 * session opens AUserList; otherwise LoginRetryTask tries the saved username and password and
 * opens AUserList, or clears them and opens ALoginPage. Both tasks hold the activity weakly and
 * share the static prgDialog.
 */
package com.video.odownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.lang.ref.WeakReference;

public class AGetaway extends AppCompatActivity{
    /**
     * Static so the static task classes can reach it; each onCreate that passes the intro check
     * replaces it with a dialog for the new activity.
     */
    static ProgressDialog prgDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gataway);
        // The flag defaults to false, so a first start always goes to the intro.
        if (!AMainActivity.sharedPref.getBoolean("intro", false)) {
            // if not done it yet go to intro activity.
            startActivity(new Intent(this, AIntroActivity.class));
            finish();
        } else {

            prgDialog = new ProgressDialog(this);
            prgDialog.setCancelable(false);
            //Check internet connectivity is available or not
            boolean isConnected = AInstagram.isNetworkConnected(getApplicationContext());
            if (isConnected) {
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                // A blank user id or a blank session id alone is enough to send the user to the
                // login page.
                if (AMainActivity.sharedPref.getString("user_id", "").isEmpty() || AMainActivity.sharedPref.getString("sessionID", "").isEmpty()) {
                    startActivity(new Intent(this, ALoginPage.class));
                    finish();
                } else {
                    AInstagram.setSessionID(AMainActivity.sharedPref.getString("sessionID", ""));
                    AInstagram.setUserID(AMainActivity.sharedPref.getString("user_id", ""));
                }
            } else {
                // The dialog cannot be cancelled, so this message stays up, and onPostResume
                // starts no check while there is no connection.
                prgDialog.setMessage("NO CONNEXTION SERVICE");
                prgDialog.show();
            }

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // The session check runs here, once the screen shows and again whenever the user comes back.
    @Override
    protected void onPostResume() {
        super.onPostResume();

        //Check internet connectivity is available or not
        boolean isConnected = AInstagram.isNetworkConnected(getApplicationContext());
        // This repeats onCreate's intro condition, because prgDialog is created only on that path.
        if (isConnected && AMainActivity.sharedPref.getBoolean("intro", false)) {
            prgDialog.setMessage("Loading...");
            if (prgDialog != null && !prgDialog.isShowing())
                prgDialog.show();
            Log.e("sf", "op");
            // The weak reference keeps a finished activity from being held until the network call
            // returns.
            new CheckLoginTask(new WeakReference<>(this)).execute();
        }
    }


    static class CheckLoginTask extends AsyncTask<String, String, Boolean> {

        private WeakReference<Activity> mWeakContext;

        CheckLoginTask(WeakReference<Activity> baseContext) {
            this.mWeakContext = baseContext;

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            return AInstagram.checkLoginUserSessionID();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A screen that is gone opens nothing; a new one runs its own check when it resumes.
            Activity activity = mWeakContext.get();
            if (activity == null) return;
            // The boolean from checkLoginUserSessionID alone decides between opening AUserList and
            // trying a fresh login.
            if (result) {
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.setMessage("Success");
                    prgDialog.dismiss();
                }
                Intent launch = new Intent(activity, AUserList.class);
                // The new screen is started and this one is finished, so the gateway does not stay
                // behind it.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(launch);
                activity.finish();

            } else {
                if (prgDialog != null && prgDialog.isShowing())
                    prgDialog.dismiss();
                new LoginRetryTask(new WeakReference<>(activity)).execute();
            }
        }

    }

    static class LoginRetryTask extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakActivity;

        LoginRetryTask(WeakReference<Activity> activity) {
            mWeakActivity = activity;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // && short-circuits, so an empty saved username or password gives false without
            // calling getLoginInstagram; otherwise that call's result is returned.
            return !AMainActivity.sharedPref.getString("uname", "").isEmpty() && !AMainActivity.sharedPref.getString("passwd", "").isEmpty() && AInstagram.getLoginInstagram("https://www.Instagram.com/accounts/login/ajax/", AInstagram.getCookiesManagers(), AMainActivity.sharedPref.getString("uname", ""), AMainActivity.sharedPref.getString("passwd", ""));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Activity activity = mWeakActivity.get();
            if (activity == null) return;
            Intent launch;
            if (result)
                launch = new Intent(activity, AUserList.class);
            else {
                // Both saved values are cleared so the next start does not retry credentials that
                // just failed.
                AMainActivity.sharedPref.edit().putString("uname", "").apply();
                AMainActivity.sharedPref.edit().putString("passwd", "").apply();
                launch = new Intent(activity, ALoginPage.class);
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(launch);
            activity.finish();
        }

    }
}
