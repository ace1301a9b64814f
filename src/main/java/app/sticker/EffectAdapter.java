/*
 * Shows each effect url as an image in picture_filter_horizontal rows, reusing ItemAdapter's
 * holder, with Glide loading the image on each bind. A tap hands on whatever bitmap the row's
 * image currently shows rather than the url, so the receiver gets the exact pixels displayed.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.adapters.ItemAdapter;
import maa.rallador_vaporwave_wallpapers.R;

/**
 * Strip of effect images; a tap hands on the tapped effect's bitmap, or null while it is still
 * loading.
 */
public class EffectAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    public final Context context;
    public final List<String> urls;
    public final BitmapClickListener listener;

    public EffectAdapter(Context context, List<String> urls, BitmapClickListener listener) {
        this.context = context;
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    public ItemAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.picture_filter_horizontal, parent, false);
        ItemAdapter.Holder holder = new ItemAdapter.Holder(row);
        row.setOnClickListener(v -> {
            Drawable loaded = holder.image.getDrawable();
            // Any drawable that is not a BitmapDrawable, including no drawable at all, maps to
            // null, so the listener must handle null.
            listener.onImageClick(v, loaded instanceof BitmapDrawable ? ((BitmapDrawable) loaded).getBitmap() : null);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemAdapter.Holder holder, int position) {
        Glide.with(context).load(urls.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }
}
