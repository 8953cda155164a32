/*
 * Binds ARecyclerViewMapAdapter entries to card rows showing a thumbnail chosen by file type, a
 * shortened title, the modification time and the size. Each ViewHolder looks up its current item
 * at click time through getAdapterPosition, so recycled rows act on the file they now show. A tap
 * on the card opens the file, while the menu button and a long press open the same popup with
 * play, rename, move, share and delete. Move does not run here: it stores the path in
 * ARecyclerView.filepath and starts the picker for a result, which the hosting ARecyclerView
 * handles. Delete removes the file and its entry from the adapter's own list.
 */
package com.video.odownloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordaro.odirectorypicker.ADirectoryPicker;
import com.nordaro.odirectorypicker.ADirectoryPickerConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import outil.AAllinone;

class ARecyclerViewAdapter extends RecyclerView.Adapter<ARecyclerViewAdapter.ViewHolder> {
    /**
     * recyclerview ข้อมูล
     */
    Long size = Long.getLong("122");
    /**
     * Sets the cut point used in onBindViewHolder; a 25-character name shows only its first 20
     * characters.
     */
    int maxTitleLength = 20;//the max number of character on display file name

    /**
     * Reassigned on every bind and every delete, so it only holds the file of the latest of those
     * calls.
     */
    private File file;
    /**
     * Holds the caller's list itself, not a copy, so removals after a delete change that list too.
     */
    private ArrayList<ARecyclerViewMapAdapter> mData;
    /**
     * Used as the Context for views, images and intents, and as the activity that receives the
     * move result. The rename action casts it to FragmentActivity, so it must be one.
     */
    private Activity activity;
    /**
     * clickableIds[0] is the menu button id and clickableIds[1] is the card id. The click handlers
     * compare against these indexes.
     */
    private int[] clickableIds = {
            R.id.menu,                          // menu
            R.id.card_view,
    };
    
    ARecyclerViewAdapter(Activity activity, ArrayList<ARecyclerViewMapAdapter> data) {
        this.mData = data;
        this.activity = activity;
    }

    /**
     * Takes seconds since the epoch, multiplies them by 1000 and formats the result with the
     * pattern "yyyy-MM-dd HH:mm:ss" in the default locale and time zone. For example, 1500000000
     * seconds becomes the instant 1500000000000 ms.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(cal.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date netDate = (new Date(time * 1000));
        return sdf.format(netDate);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Fills the ViewHolder with the thumbnail, title, date and size of the file.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position comes straight from RecyclerView, so it lies within mData as long as the
        // list and the adapter agree.
        ARecyclerViewMapAdapter item = mData.get(position);
        file = new File(item.getFilePath());

        // Directory entries bind nothing, so such a row keeps whatever a previous item left in it.
        if(!file.isDirectory()) {
            // A reused row may still show the overlays of the file it showed before.
            holder.imagePlayer.setVisibility(View.GONE);
            holder.imagePlayerGif.setVisibility(View.GONE);
            // Only one branch runs, tested in the order video, audio, image, PDF; a path none of
            // them accepts keeps the previous thumbnail.
            if (AAllinone.isVideo(item.getFilePath())) {

                holder.imagePlayer.setVisibility(View.VISIBLE);
                try {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.a_thunbails);
                    // Glide loads a frame of the video file into the thumbnail and shows the
                    // placeholder drawable until it is ready.
                    Glide.with(activity).load(file).apply(options).into(holder.thumbnail);
                } catch (Exception e) {
                    e.getStackTrace();
                }


            } else if (AAllinone.isAudio(item.getFilePath())) {

                // Audio and PDF files get fixed icons instead of a loaded preview.
                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.a_music));

            } else if (AAllinone.isImage(item.getFilePath())) {

                // The overlay test lowercases the path first, so a name ending in ".GIF" also gets
                // the overlay.
                if(item.getFilePath().toLowerCase().endsWith(".gif"))holder.imagePlayerGif.setVisibility(View.VISIBLE);
                // Picasso decodes the image file itself as the thumbnail.
                Picasso.with(activity).load(file).into(holder.thumbnail);

            } else if (AAllinone.isPDF(item.getFilePath())) {

                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.a_pdf));

            }


            // Titles over 20 characters are cut to their first 20. Shorter ones lose everything
            // from the last dot onward, so "clip.mp4" shows as "clip"; one without a dot stays whole.
            holder.title.setText(item.getTitle().length()> maxTitleLength ? item.getTitle().substring(0, maxTitleLength) : !item.getTitle().contains(".") ? item.getTitle() : item.getTitle().substring(0, item.getTitle().lastIndexOf(".")));

            // A 13-digit millisecond value such as 1500000000123 yields its first ten digits,
            // 1500000000, which getDate turns back into milliseconds. Values of ten digits or
            // fewer are passed unchanged. If parsing fails, the row keeps its previous text.
            try {
                // lastModified is in milliseconds; its first 10 digits are the seconds
                holder.lastmodifed.setText(getDate(item.getLastModified().toString().length() > 10 ? Integer.parseInt(item.getLastModified().toString().substring(0, 10)) : item.getLastModified()));
            } catch (Exception e) {
                e.getStackTrace();
            }

            // file.length() gives the byte count, and formatShortFileSize turns it into a short
            // readable form with a unit. The count is also stored in the shared size field.
            try {
                size = file.length();
                holder.size.setText(Formatter.formatShortFileSize(activity, size));
            } catch (Exception e) {
                e.getStackTrace();
            }


        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_my_videos_view, parent, false);
        return new ViewHolder(view);
    }


    /**
     * The menu button and the card share one click listener, and onClick tells them apart through
     * the ids in clickableIds.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener , View.OnLongClickListener{

        private ImageView thumbnail, imagePlayer, imagePlayerGif;
        private TextView title, size, lastmodifed;
        private ImageButton menu;
        private CardView cardView;

        /**
         * Listeners are set once per holder; the item they act on is looked up on each event
         * rather than stored here.
         */
        ViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.imageView);
            this.imagePlayer = itemView.findViewById(R.id.iconplayer);
            this.imagePlayerGif = itemView.findViewById(R.id.iconplayergif);
            this.title = itemView.findViewById(R.id.title);
            this.size = itemView.findViewById(R.id.size);
            this.lastmodifed = itemView.findViewById(R.id.lastmodifed);
            this.menu = itemView.findViewById(R.id.menu);
            this.cardView = itemView.findViewById(R.id.card_view);
            this.menu.setOnClickListener(this);
            this.cardView.setOnClickListener(this);
            this.cardView.setOnLongClickListener(this);


        }



        @Override
        public void onClick(View v) {
            // The item is read when the popup opens, so every popup action works on that item's
            // path. A row that is being removed has no position and does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ARecyclerViewMapAdapter mapItem = mData.get(getAdapterPosition());
            // For the menu button, the popup is built over the button, and each action uses
            // mapItem, the entry read on this click.
            if (clickableIds[0] == v.getId()) {
                PopupMenu menu = new PopupMenu(activity, this.menu);
                menu.getMenuInflater().inflate(R.menu.a_popup_menu, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        if(menuItem.getItemId() == R.id.menu_play){

                            // Only a path ending in lowercase ".gif" opens AGifAnimate; everything
                            // else goes to AAllinone.openInPlayer.
                            if(mapItem.getFilePath().endsWith(".gif")){
                                Intent intent = new Intent(activity, AGifAnimate.class);
                                intent.putExtra("gif", mapItem.getFilePath());
                                activity.startActivity(intent);
                            }else{
                                AAllinone.openInPlayer(mapItem.getFilePath(), activity);
                            }

                        }else if(menuItem.getItemId() == R.id.menu_rename){

                            // Rename opens a non-cancelable ADialogRename on the activity's
                            // fragment manager with the file's path; ARecyclerView reloads its
                            // list in renameFromDialog.
                            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                            ADialogRename dialogFragment = ADialogRename.newInstance(mapItem.getFilePath());
                            dialogFragment.setCancelable(false);
                            dialogFragment.show(fm, "fragment_alert");

                        }else if(menuItem.getItemId() == R.id.menu_movefile){

                            // The static path must be set before the picker starts, since
                            // ARecyclerView.onActivityResult reads it when
                            // ACTIVITY_CODE_REQUEST_PATH comes back.
                            ARecyclerView.filepath = mapItem.getFilePath();

                            Intent intent = new Intent(activity, ADirectoryPicker.class);
                            //Set if you want to create new Directory feature to activate, if you want to show new directory button just pass the String of the new directory to start with
                            intent.putExtra(String.valueOf(ADirectoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            //this flag is to make sure that the user really want to read data from external Storage
                            intent.putExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                            //This is the activity code for your onActivityResult
                            intent.putExtra(String.valueOf(ADirectoryPickerConfig.ACTIVITY_CODE_REQUEST), ARecyclerView.ACTIVITY_CODE_REQUEST_PATH);

                            // Started on the activity, so the result goes to the activity's
                            // onActivityResult.
                            activity.startActivityForResult(intent, ARecyclerView.ACTIVITY_CODE_REQUEST_PATH);

                        }else if(menuItem.getItemId() == R.id.menu_share) {
                            // Share hands the file's path to AAllinone.
                            AAllinone.mediaShare(mapItem.getFilePath(), activity);
                        }else if(menuItem.getItemId() == R.id.menu_delete){


                            // Delete touches the list only when the file existed and File.delete
                            // returned true; otherwise nothing changes and no message is shown.
                            file = new File(mapItem.getFilePath());
                            boolean deleted = false;
                            if (file.exists()) {
                                deleted = file.delete();
                                if (deleted) {
                                    try {

                                        Uri contentUri;
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                            // The media scanner reads file URIs only; this legacy
                                            // action may still carry one on API 24 and above.
                                            contentUri = Uri.fromFile(file);
                                        }else{
                                            contentUri = Uri.fromFile(file);
                                        }

                                        // Asks the media scanner to rescan the deleted path so
                                        // gallery apps drop it.
                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                                        activity.sendBroadcast(mediaScanIntent);
                                    }catch(Exception e){
                                        e.getStackTrace();
                                    }

                                    // The position is read again here because the list may have
                                    // shifted since the popup opened. notifyItemRangeChanged then
                                    // rebinds the rows after it, whose positions have dropped by
                                    // one.
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mData.size());

                                }
                            }


                        }
                        return true;
                    }
                });

                menu.show();

            }else if (clickableIds[1] == v.getId()) {

                // A card tap opens the file directly without the popup, with the same ".gif" split
                // as the play action.
                if(mapItem.getFilePath().endsWith(".gif")){
                    Intent intent = new Intent(activity, AGifAnimate.class);
                    intent.putExtra("gif", mapItem.getFilePath());
                    activity.startActivity(intent);
                }else{
                    AAllinone.openInPlayer(mapItem.getFilePath(), activity);
                }

            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns false for a row being removed, so no popup is shown and the event is not
            // consumed.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return false;
            ARecyclerViewMapAdapter mapItem = mData.get(getAdapterPosition());
            if (clickableIds[1] == view.getId()) {

                // Uses the same popup and actions as the menu button, anchored to the whole card
                // instead.
                PopupMenu menu = new PopupMenu(activity, cardView);
                menu.getMenuInflater().inflate(R.menu.a_popup_menu, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        if(menuItem.getItemId() == R.id.menu_play){

                            if(mapItem.getFilePath().endsWith(".gif")){
                                Intent intent = new Intent(activity, AGifAnimate.class);
                                intent.putExtra("gif", mapItem.getFilePath());
                                activity.startActivity(intent);
                            }else{
                                AAllinone.openInPlayer(mapItem.getFilePath(), activity);
                            }

                        }else if(menuItem.getItemId() == R.id.menu_rename){

                            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                            ADialogRename dialogFragment = ADialogRename.newInstance(mapItem.getFilePath());
                            dialogFragment.setCancelable(false);
                            dialogFragment.show(fm, "fragment_alert");

                        }else if(menuItem.getItemId() == R.id.menu_movefile){

                            // Same handoff as the menu button's move: the static path is set
                            // first, then the picker starts with ACTIVITY_CODE_REQUEST_PATH.
                            ARecyclerView.filepath = mapItem.getFilePath();

                            Intent intent = new Intent(activity, ADirectoryPicker.class);
                            //Set if you want to create new Directory feature to activate, if you want to show new directory button just pass the String of the new directory to start with
                            intent.putExtra(String.valueOf(ADirectoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            //this flag is to make sure that the user really want to read data from external Storage
                            intent.putExtra(String.valueOf(ADirectoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                            //This is the activity code for your onActivityResult
                            intent.putExtra(String.valueOf(ADirectoryPickerConfig.ACTIVITY_CODE_REQUEST), ARecyclerView.ACTIVITY_CODE_REQUEST_PATH);

                            activity.startActivityForResult(intent, ARecyclerView.ACTIVITY_CODE_REQUEST_PATH);

                        }else if(menuItem.getItemId() == R.id.menu_share) {
                            AAllinone.mediaShare(mapItem.getFilePath(), activity);
                        }else if(menuItem.getItemId() == R.id.menu_delete){


                            // As in onClick, the entry is removed only after a successful delete,
                            // and its position is read at that point.
                            file = new File(mapItem.getFilePath());
                            boolean deleted = false;
                            if (file.exists()) {
                                deleted = file.delete();
                                if (deleted) {
                                    try {

                                        Uri contentUri;
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                            contentUri = Uri.fromFile(file);
                                        }else{
                                            contentUri = Uri.fromFile(file);
                                        }

                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                                        activity.sendBroadcast(mediaScanIntent);
                                    }catch(Exception e){
                                        e.getStackTrace();
                                    }

                                    // Removing from mData removes the entry from whichever list
                                    // the adapter was built with: jData for the full list, or the
                                    // filtered list from a search.
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mData.size());

                                }
                            }

                        }
                        return true;
                    }
                });

                // Shows the popup; its actions run later from onMenuItemClick, using the mapItem
                // read at the long press.
                menu.show();

            }


            // Consumed, so the release does not also run the card's click.
            return true;
        }
    }

}
