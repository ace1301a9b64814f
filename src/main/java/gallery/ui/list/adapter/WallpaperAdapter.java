/*
 * Shows each WallpaperItem as one RecyclerView cell, loading the picture behind the item's uri
 * with Glide when the cell is bound.
 */
package gallery.ui.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import maa.rallador_vaporwave_wallpapers.R;

/**
 * Grid of the wallpapers saved on this device.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.Holder> {
    public final Context context;
    /**
     * Kept as given: after changing this list the caller has to use the adapter's notify methods,
     * or the item count and the cells drift apart.
     */
    public final ArrayList<WallpaperItem> items;

    public WallpaperAdapter(Context context, ArrayList<WallpaperItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Glide drops any load still pending for a recycled holder's view before starting this
        // one, so a reused cell does not later show the old picture.
        Glide.with(context).load(items.get(position).uri).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public Holder(View row) {
            super(row);
            image = row.findViewById(R.id.image);
        }
    }
}
