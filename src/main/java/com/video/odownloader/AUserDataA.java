/*
 * Binds a list of AInstagram.usermapdata entries to rows that each have a thumbnail, a play icon
 * and a download button. onBindViewHolder loads each entry's picture URL into the thumbnail
 * through Picasso and shows the play icon only for video entries. Both clickable views in a row go
 * to one onClick, which tells them apart by view id. A tap on the frame opens ADPlayer or
 * ADImageView. A tap on download builds a Runnable that saves the item under baseFolderPath and
 * records the download id in AMainActivity.downloadid. The target folder is read from and stored
 * in AMainActivity.sharedPref under the pref_dir key.
 */
package com.video.odownloader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import outil.AAllinone;
import outil.ADownloaderFile;
import outil.APermission;
import outil.AWebtools;

class AUserDataA extends RecyclerView.Adapter<AUserDataA.ViewHolder> {

    /**
     * Used for intents, Picasso, toasts, resource strings and the permission check, so it must
     * outlive the adapter's rows.
     */
    private final Activity activity;
    /**
     * The caller's list is kept by reference, not copied, so rows always reflect its current
     * contents at bind time.
     */
    private ArrayList<AInstagram.usermapdata> mData;
    AUserDataA(Activity activity, ArrayList<AInstagram.usermapdata> mData)
    {
        this.mData=mData;
        this.activity=activity;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView thumbnail;
        private ImageView iconplayer;
        private Button download;
        private FrameLayout framelayout;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            iconplayer = itemView.findViewById(R.id.iconplayer);
            download = itemView.findViewById(R.id.download);
            framelayout = itemView.findViewById(R.id.framelayout);

            framelayout.setOnClickListener(this);
            download.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition gives the row's position when it is clicked, which can differ
            // from the position it had when it was bound.
            AInstagram.usermapdata userdata=mData.get(getAdapterPosition());

            if (R.id.framelayout==view.getId()){

                // Video entries open the player with the getVideo URL. All other entries open the
                // image viewer with the getPicture URL, so the thumbnail URL doubles as the full
                // image.
                boolean isVideo=userdata.getIsVideo();
                try {
                    if (isVideo){
                        Intent i=new Intent(activity,ADPlayer.class);
                        i.putExtra("vid",userdata.getVideo());
                        activity.startActivity(i);
                    }
                    else {
                        Intent i=new Intent(activity,ADImageView.class);
                        i.putExtra("src",userdata.getPicture());
                        activity.startActivity(i);
                    }
                }catch (Exception e){e.getStackTrace();}

            } else if (R.id.download==view.getId()){
            // Final so that the anonymous Runnable below can capture it.
            final String downloadLink;
                if(userdata.getIsVideo()){
                    downloadLink=userdata.getVideo();
                }
                else{
                    downloadLink=userdata.getPicture();
                }

                Runnable startDownload = new Runnable() {
                    @Override
                    public void run() {
                       // The file name is AAllinone.getRandomName() followed by whatever
                       // AWebtools.getExtensionFromUrl returns for the link. The path is computed
                       // only when the Runnable runs, so it uses the folder setting current at
                       // that moment.
                       String downloadedFile = baseFolderPath() + File.separator + AAllinone.getRandomName() + AWebtools.getExtensionFromUrl(downloadLink);
                        // The id returned by notificationDownloader is appended to the list shared
                        // through AMainActivity, where other screens can reach it.
                        AMainActivity.downloadid.add(ADownloaderFile.notificationDownloader(activity, downloadLink, downloadedFile, true));

                        Toast.makeText(activity, "Download started ...", Toast.LENGTH_LONG).show();
                    }
                };

                // The download only runs through the storage permission check, which receives
                // startDownload. Each click replaces the previous APermission held in mAPermission.
                mAPermission = new APermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, startDownload, AUserData.CODE_REQUEST_PERMISSION_STORAGE);
                mAPermission.check(activity);
            }
        }
    }
    APermission mAPermission;

    /**
     * A stored pref_dir value is used as is and created if missing. With no stored value, the
     * method builds external storage root plus foldername, creates it and saves it, so later calls
     * take the first branch. mkdir makes only the last path level, so the parent must already
     * exist.
     */
    String baseFolderPath() {
        String fullpath;
        // "DEFAULT" is both the fallback and the marker for unset, so a stored value of literally
        // "DEFAULT" counts as unset.
        if (!AMainActivity.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            fullpath = AMainActivity.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(fullpath).exists()) {
                new File(fullpath).mkdir();
            }
        } else {
            String basePath = Environment.getExternalStorageDirectory() + File.separator+activity.getResources().getString(R.string.foldername);

            if (!new File(basePath).exists()) {
                new File(basePath).mkdir();
            }

            SharedPreferences.Editor editor = AMainActivity.sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), basePath);
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // next call already sees the saved path.
            editor.apply();

            fullpath = basePath;
        }
        return fullpath;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AInstagram.usermapdata userdata = mData.get(position);

        // "startsWith("http")" also accepts "https" URLs.
        if (userdata.getPicture().startsWith("http")){
            if(userdata.getIsVideo()){
                holder.iconplayer.setVisibility(View.VISIBLE);
            }
            else{
                holder.iconplayer.setVisibility(View.GONE);
            }
            try {

                Picasso.with(activity).load(userdata.getPicture()).into(holder.thumbnail);
            }catch (Exception e){e.getStackTrace();}
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater appInflater = LayoutInflater.from(parent.getContext());
        // Passing parent with attachToRoot false gives the row its layout params while leaving the
        // RecyclerView to attach it.
        View appView = appInflater.inflate(R.layout.a_userdatarec, parent, false);
        return new ViewHolder(appView);
    }
}
