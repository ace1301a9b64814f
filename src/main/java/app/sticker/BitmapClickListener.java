/*
 * Callback for a tap on a view that carries a decoded bitmap.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.view.View;

public interface BitmapClickListener {
    void onImageClick(View view, Bitmap bitmap);
}
