/*
 * Binds WallpaperItem entries into rows whose layout comes from rowLayout(), the one hook
 * subclasses override to reuse this binding and click handling. The holder finds the image view
 * and the optional name view once per row. Each bind sets the name when that view is present and
 * has Glide load the url into the image. Clicks go to the listener with the item at the row's
 * current position.
 */
package app.rallador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.callbacks.WallpaperClickListener;
import app.rallador.models.WallpaperItem;
import maa.rallador_vaporwave_wallpapers.R;

/**
 * Grid of wallpapers; a tap hands the tapped item to the click listener.
 */
public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.WallpaperHolder> {
    public final Context context;
    public final List<WallpaperItem> items;
    public final WallpaperClickListener listener;

    public RecentAdapter(Context context, List<WallpaperItem> items, WallpaperClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** The row layout; it holds an image with id image and, optionally, a text with id name. */
    public int rowLayout() {
        return R.layout.item_wallpaper;
    }

    @Override
    public WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(rowLayout(), parent, false);
        WallpaperHolder holder = new WallpaperHolder(row);
        // Looked up at tap time because the holder is rebound to other items as the list scrolls.
        row.setOnClickListener(v -> listener.onWallpaperClick(v, items.get(holder.getAdapterPosition())));
        return holder;
    }

    @Override
    public void onBindViewHolder(WallpaperHolder holder, int position) {
        WallpaperItem item = items.get(position);
        // Null when rowLayout() has no view with id name, since findViewById yields null for a
        // missing id.
        if (holder.name != null) {
            holder.name.setText(item.name);
        }
        Glide.with(context).load(item.url).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class WallpaperHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;

        public WallpaperHolder(View row) {
            super(row);
            image = row.findViewById(R.id.image);
            name = row.findViewById(R.id.name);
        }
    }
}
