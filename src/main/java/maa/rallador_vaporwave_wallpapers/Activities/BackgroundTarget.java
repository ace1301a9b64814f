/*
 * Takes a bitmap that Glide has decoded and shows it in the generator activity's
 * selected-background image view. It holds that activity so the result lands on that screen.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BackgroundTarget extends SimpleTarget<Bitmap> {
    public final RalladorTextGenerator activity;

    public BackgroundTarget(RalladorTextGenerator activity) {
        this.activity = activity;
    }


    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        activity.bgselected.setImageBitmap(resource);
    }
}
