/*
 * Binds Background items into item_wallpaper rows, reusing RecentAdapter's holder. Only the image
 * is filled, from each item's url, and never the name view; Glide replaces the image on each bind.
 * The click listener is set once per created row.
 */
package app.rallador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.callbacks.GifClickListener;
import app.rallador.models.Background;
import maa.rallador_vaporwave_wallpapers.R;

/**
 * One-column list of GIFs; a tap hands the tapped GIF to the click listener.
 */
public class GifAdapter extends RecyclerView.Adapter<RecentAdapter.WallpaperHolder> {
    public final Context context;
    public final List<Background> items;
    public final GifClickListener listener;

    public GifAdapter(Context context, List<Background> items, GifClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecentAdapter.WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false);
        RecentAdapter.WallpaperHolder holder = new RecentAdapter.WallpaperHolder(row);
        // The item is resolved at tap time from the holder's current position, since the same row
        // is rebound to other GIFs as the list scrolls.
        row.setOnClickListener(v -> listener.onGifClick(v, items.get(holder.getAdapterPosition())));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecentAdapter.WallpaperHolder holder, int position) {
        Glide.with(context).load(items.get(position).url).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
