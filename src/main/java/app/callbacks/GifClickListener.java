/*
 * Callback for a tap on a GIF item, receiving the tapped view and its Background.
 */
package app.callbacks;

import android.view.View;

import app.rallador.models.Background;

public interface GifClickListener {
    void onGifClick(View view, Background gif);
}
