/*
 * Shows each url of the list as an image, in rows inflated from the layout id given to the
 * constructor. That layout must hold an ImageView with id image, which Holder looks up once per
 * row. Each row gets its click listener when it is created, and Glide fills the image on every
 * bind, so a recycled row's image is replaced with the new url's.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.callbacks.TextClickListener;
import maa.rallador_vaporwave_wallpapers.R;

/**
 * Strip of images by url, in the given row layout; a tap hands on the tapped url.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    public final Context context;
    public final List<String> urls;
    public final TextClickListener listener;
    public final int rowLayout;

    public ItemAdapter(Context context, List<String> urls, TextClickListener listener, int rowLayout) {
        this.context = context;
        this.urls = urls;
        this.listener = listener;
        this.rowLayout = rowLayout;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        Holder holder = new Holder(row);
        // One listener per holder serves every item the holder is rebound to, so the url is looked
        // up at tap time from the holder's current position.
        row.setOnClickListener(v -> listener.onTextClick(v, urls.get(holder.getAdapterPosition())));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Glide.with(context).load(urls.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public Holder(View row) {
            super(row);
            image = row.findViewById(R.id.image);
        }
    }
}
