/*
 * Stand-in for android-gif-drawable, whose decoder is native code built for Android and does not
 * load on the JVM: an image view that shows a GIF uri as a playing GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageURI(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            GifDrawable gif = new GifDrawable(in);
            setImageDrawable(gif);
            gif.start();
        } catch (Exception e) {
            super.setImageURI(uri);
        }
    }
}
