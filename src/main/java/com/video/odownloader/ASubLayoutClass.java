/*
 * Binds each ASubLayoutMap to a card with its icon, title and background colour, and turns a tap
 * on a card into starting the activity mapped to that tile's id. The mapping lives in the holder's
 * onClick switch. A new tile therefore needs both a list entry with a fresh id and a case there.
 * The list and the activity passed to the constructor are kept by reference.
 */
package com.video.odownloader;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the main grid. A tap on a tile opens the screen for its id; id 4 has none.
 */
class ASubLayoutClass extends RecyclerView.Adapter<ASubLayoutClass.ViewHolder> {

    private ArrayList<ASubLayoutMap> mData;
    private final Activity activity;

    ASubLayoutClass(Activity activity, ArrayList<ASubLayoutMap> mData)
    {
        this.mData=mData;
        this.activity=activity;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView title;
        private CardView cardView;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sub_icon);
            title = itemView.findViewById(R.id.sub_title);
            cardView = itemView.findViewById(R.id.card_view);
            // The holder is its own listener and looks up its item by adapter position at tap
            // time, so a recycled holder opens the screen of the tile it now shows.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Class<?> screen;
            switch (mData.get(getAdapterPosition()).getId()) {
                // Several link screens share AInsApi's loader; for example, id 6 opens APinterest
                // and id 11 opens AKeek. Id 100 opens the help page.
                case 0: screen = AFacebookTestByLink.class; break;
                case 1: screen = AWhatsAppApi.class; break;
                case 2: screen = AInsApi.class; break;
                case 3: screen = AGetaway.class; break;
                case 5: screen = ATweetApi.class; break;
                case 6: screen = APinterest.class; break;
                case 7: screen = ADailymotion.class; break;
                case 8: screen = ATumblr.class; break;
                case 9: screen = AVimeo.class; break;
                case 10: screen = AVine.class; break;
                case 11: screen = AKeek.class; break;
                case 100: screen = AGuideApp.class; break;
                // Id 4 and any id not listed land here, and the tap does nothing.
                default: return;
            }
            activity.startActivity(new Intent(activity, screen));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ASubLayoutMap item = mData.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());
        // Colour is set on every bind, because a recycled card still carries the colour of the
        // tile it showed before.
        holder.cardView.setCardBackgroundColor(item.getColor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View appView = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_sublayout, parent, false);
        return new ViewHolder(appView);
    }
}
