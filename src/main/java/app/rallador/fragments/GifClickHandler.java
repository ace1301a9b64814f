/*
 * Opens the GIFView activity for a tapped favorite GIF, sending its url and name as the extras
 * "url" and "name". It starts the activity from the FavGifsFragment given at construction.
 */
package app.rallador.fragments;

import android.content.Intent;
import android.view.View;

import app.callbacks.GifClickListener;
import app.rallador.models.Background;

import maa.rallador_vaporwave_wallpapers.Activities.GIFView;

public class GifClickHandler implements GifClickListener {

    public final FavGifsFragment fragment;

    public GifClickHandler(FavGifsFragment favGifsFragment) {
        this.fragment = favGifsFragment;
    }

    @Override
    public void onGifClick(View view, Background gif) {


        Intent intent = new Intent(this.fragment.getContext(), GIFView.class);
        intent.putExtra("url", gif.url);
        intent.putExtra("name", gif.name);
        this.fragment.startActivity(intent);
    }
}
