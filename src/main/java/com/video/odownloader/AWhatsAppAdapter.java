/*
 * Shows an array of status files in a recycled list. onBindViewHolder loads each thumbnail with
 * Glide and shows a play icon over videos. The holder's single click listener tells a tap on the
 * frame from a tap on the download button by view id. Frame taps open ADPlayer or ADImageView with
 * the file's URI under vid or src, the same extras ANewDownloadDialog uses. Download taps copy the
 * file through AAllinone.moveFile into the folder stored under pref_dir. The array is kept by
 * reference, and its length is the item count.
 */
package com.video.odownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;

import outil.AAllinone;

/**
 * Adapter over the WhatsApp status files. Each row shows a thumbnail, opens the file in a viewer
 * when tapped, and saves a copy into the download folder from its own button.
 */
class AWhatsAppAdapter extends RecyclerView.Adapter<AWhatsAppAdapter.ViewHolder> {

    private final Activity activity;
    private File[] mData;
    AWhatsAppAdapter(Activity activity, File[] mData)
    {
        this.mData=mData;
        this.activity=activity;
    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    /**
     * One listener serves both clickable views, and onClick branches on the clicked view's id.
     */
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
            // The file is looked up by the holder's current position at tap time, so a recycled
            // holder acts on the row it now shows.
            File file = mData[getAdapterPosition()];

            if (R.id.framelayout==view.getId()){
                // The viewers take a file:// link, which both VideoView and Picasso open.
                boolean isVideo = AAllinone.isVideo(file.getPath());
                // isVideo picks both the activity and the extra key, keeping the pairs ADPlayer
                // with vid and ADImageView with src.
                Intent i = new Intent(activity, isVideo ? ADPlayer.class : ADImageView.class);
                i.putExtra(isVideo ? "vid" : "src", Uri.fromFile(file).toString());
                activity.startActivity(i);
            } else if (R.id.download==view.getId()){
                // A copy: the status itself stays in the WhatsApp folder.
                String dir = activity.getSharedPreferences(activity.getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE)
                        .getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT");
                try {
                    // Only an IOException from moveFile leads to the failure toast; other
                    // exceptions are not caught here.
                    AAllinone.moveFile(file, new File(dir), false);
                    Toast.makeText(activity, "Saved Successful.", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(activity, "Sorry we can't save this file.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File file = mData[position];
        // Set on every bind, because a recycled holder may still show the icon from a video it
        // held before.
        holder.iconplayer.setVisibility(AAllinone.isVideo(file.getPath()) ? View.VISIBLE : View.GONE);
        try {
            // The placeholder shows while Glide loads the file, and Glide.with(activity) ties the
            // load to the activity's lifecycle.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.a_thunbails);
            Glide.with(activity).load(file).apply(options).into(holder.thumbnail);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_userdatarec, parent, false);
        return new ViewHolder(view);
    }
}
