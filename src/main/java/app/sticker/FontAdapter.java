/*
 * Lists font file names, showing each without its extension and drawn in its own font, with the
 * Typeface taken from FontProvider's cache. Taps report the row's adapter position rather than the
 * name, so the listener must map the position back to a font itself.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import maa.rallador_vaporwave_wallpapers.R;

/**
 * List of font names, each shown in its own font; a tap reports the tapped position.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {
    public final Context context;
    public final List<String> fonts;
    public final FontProvider fontProvider;
    public final ItemClickListener listener;

    public FontAdapter(Context context, List<String> fonts, FontProvider fontProvider, ItemClickListener listener) {
        this.context = context;
        this.fonts = fonts;
        this.fontProvider = fontProvider;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires font_item's root view to be a TextView; the holder uses that view
        // itself as its name.
        TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.font_item, parent, false);
        Holder holder = new Holder(row);
        row.setOnClickListener(v -> listener.onClick(v, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String font = fonts.get(position);
        // Cuts at the last dot, so "Retro.otf" shows as "Retro" and "a.b.ttf" as "a.b". A name
        // with no dot gives an index of -1, and substring then throws.
        holder.name.setText(font.substring(0, font.lastIndexOf('.')));
        holder.name.setTypeface(fontProvider.getTypeface(font));
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;

        public Holder(TextView row) {
            super(row);
            name = row;
        }
    }
}
