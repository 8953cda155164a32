/*
 * Lists AInstagram.usermap entries with profile picture, a verfiy badge, user name and full name,
 * and fetches a user's data when their card is tapped. The click shows a progress dialog and
 * starts UserDataTask with the user's id. The task calls AInstagram.getUserData off the main
 * thread, then dismisses the dialog. It opens AUserData when the static AInstagram.userResults is
 * non-empty, and otherwise shows an alert. The outcome is read from that shared list only after
 * getUserData returns, so the order of the two calls matters.
 */
package com.video.odownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class AUserListA extends RecyclerView.Adapter<AUserListA.ViewHolder> {

    private ArrayList<AInstagram.usermap> mData;
    private final Activity activity;

    AUserListA(Activity activity, ArrayList<AInstagram.usermap> mData)
    {
        this.mData=mData;
        this.activity=activity;
    }

    /**
     * There is a single field for the whole adapter, and each ViewHolder constructor replaces it.
     * Every row therefore uses the dialog made by the most recently created holder.
     */
    private ProgressDialog prgDialog;
    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView prf_pic;
        private ImageView verfiy;
        private TextView uname;
        private TextView fname;
        private CardView cardView;

        ViewHolder(View itemView) {
            super(itemView);
            prf_pic = itemView.findViewById(R.id.prf_pic);
            verfiy = itemView.findViewById(R.id.verfiy);
            uname = itemView.findViewById(R.id.uname);
            fname = itemView.findViewById(R.id.fname);
            cardView = itemView.findViewById(R.id.card_view);
            prgDialog = new ProgressDialog(activity);
            prgDialog.setCancelable(false);

            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The position is read at click time, so it follows the row if items have moved since
            // binding.
            AInstagram.usermap usermap = mData.get(getAdapterPosition());
            if (R.id.card_view == view.getId()) {
                prgDialog.setMessage("Fetching data from : " + usermap.getUsername() + " - Instagram");
                prgDialog.show();
                // The dialog is handed to the task so the static task can dismiss it without a
                // reference to the adapter. The activity is held only weakly.
                new UserDataTask(new WeakReference<>(activity), prgDialog).execute(usermap.getId());
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AInstagram.usermap usermap=mData.get(position);
        // "http" also matches "https" URLs. Other values leave the picture untouched.
        if (usermap.getProfile_pic().startsWith("http")){
            try {

                Picasso.with(activity).load(usermap.getProfile_pic()).into(holder.prf_pic);
            }catch (Exception e){e.getStackTrace();}
        }
        // A reused row hides the badge of the user it showed before.
        if (usermap.getVerify()){
            holder.verfiy.setVisibility(View.VISIBLE);
        } else {
            holder.verfiy.setVisibility(View.GONE);
        }
        // Both texts are set on every bind so a recycled row shows the current user.
        holder.uname.setText(usermap.getUsername());
        holder.fname.setText(usermap.getFullname());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater appInflater = LayoutInflater.from(parent.getContext());
        View appView = appInflater.inflate(R.layout.a_userlistrec, parent, false);
        return new ViewHolder(appView);
    }


    /**
     * Static, so the task holds no implicit reference to the adapter or its holders.
     */
    static class UserDataTask extends AsyncTask<String ,String, Boolean> {
        private WeakReference<Activity> mWeakActivity;
        private ProgressDialog prdialog;
        UserDataTask(WeakReference<Activity> pWeakActivity, ProgressDialog prdialog){
            this.mWeakActivity=pWeakActivity;
            this.prdialog=prdialog;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return AInstagram.getUserData(strings[0]);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // There are three outcomes. True with results opens AUserData, true with none shows
            // the empty-story alert, and false shows the not-yet alert. The dialog is dismissed
            // first in each case.
            if (result){
                if (prdialog!=null && prdialog.isShowing()){
                    prdialog.dismiss();
                }
                // Reads the size of the static list after getUserData has returned, so the check
                // sees that call's results.
                if (AInstagram.userResults.size()>0){
                    Intent i=new Intent(mWeakActivity.get(),AUserData.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mWeakActivity.get().startActivity(i);

                }
                else{
                    // The alert can be cancelled, and its OK button only dismisses it.
                    new AlertDialog.Builder(mWeakActivity.get()).setCancelable(true).setMessage("This user has empty story.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
            else{
                if (prdialog!=null && prdialog.isShowing()){
                    prdialog.dismiss();
                }

                new AlertDialog.Builder(mWeakActivity.get()).setCancelable(true).setMessage("This user has not story yet.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }

        }
    }
}
