/*
 * Click listener bound to one position of Settings' suggested colour list; it passes that colour
 * to the Settings screen.
 */
package app.wallpaper.gif;

import android.view.View;

import maa.rallador_vaporwave_wallpapers.Services.Settings;

/**
 * Picks one of the suggested colours as the wallpaper's background.
 */
public class SuggestedColorClickListener implements View.OnClickListener {
    public final Settings.SuggestedColorAdapter adapter;
    public final int position;

    public SuggestedColorClickListener(Settings.SuggestedColorAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * The cast needs the view's context to be the Settings activity itself, not a wrapper around
     * it.
     */
    @Override
    public void onClick(View view) {
        ((Settings) view.getContext()).onColorChanged(adapter.colors.get(position));
    }
}
