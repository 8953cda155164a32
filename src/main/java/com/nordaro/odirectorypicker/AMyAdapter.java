/*
 * Binds a list of ADirectory entries to a RecyclerView, one card per entry showing its name.
 * Tapping a card checks the entry's path on disk. A directory is passed back to the hosting
 * ADirectoryPicker through loadDirectory, and a file ends the picker with its path as the result.
 * The adapter keeps the list it was given rather than a copy, so changes the caller makes to it
 * show once the adapter is notified.
 */
package com.nordaro.odirectorypicker;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

class AMyAdapter extends RecyclerView.Adapter<AMyAdapter.ViewHolder> {
    private ArrayList<ADirectory> directoryList;
    private Activity activity;

    /**
     * activity must be an ADirectoryPicker, since tapping a directory casts it to that type.
     */
    AMyAdapter(Activity activity, ArrayList<ADirectory> values){
        this.directoryList = values;
        this.activity = activity;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView folder;
        private CardView card_view;

        ViewHolder(View view) {
            super(view);
            folder = view.findViewById(R.id.folder);
            card_view = view.findViewById(R.id.card_view);

            card_view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.card_view :

                    // directories are opened in the picker, files are returned as the result
                    if(new File(directoryList.get(getAdapterPosition()).getPath()).isDirectory()){
                        ((ADirectoryPicker)activity).loadDirectory(directoryList.get(getAdapterPosition()).getPath());
                    }else
                    if(new File(directoryList.get(getAdapterPosition()).getPath()).isFile()){
                        Intent obj = new Intent();
                        // The extra key is String.valueOf(1006), the text "1006", so the caller
                        // must read the path back with that same string.
                        obj.putExtra(String.valueOf(ADirectoryPickerConfig.GET_DIRECTORY_FROM_RESULTS), directoryList.get(getAdapterPosition()).getPath());
                        activity.setResult(ADirectoryPicker.SEND_REQUEST_CODE_TO_ACTIVITY, obj);
                        activity.finish();
                    }
                    // A path that no longer exists, such as one deleted after the list was built,
                    // matches neither check, so the tap does nothing.
                    break;
            }


        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        holder.folder.setText(directoryList.get(i).getName());
    }

    @Override
    public int getItemCount() {
        return directoryList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View view = layoutInflater.inflate(R.layout.a_directory_children, parent, false);
        return new ViewHolder(view);
    }
}
