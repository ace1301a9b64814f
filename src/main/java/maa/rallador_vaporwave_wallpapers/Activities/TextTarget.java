/*
 * Takes a bitmap that Glide has decoded and shows it in the generator activity's selected
 * text-style image view. It is the counterpart of BackgroundTarget for text picks.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class TextTarget extends SimpleTarget<Bitmap> {
    public final RalladorTextGenerator activity;

    public TextTarget(RalladorTextGenerator activity)
    {
        this.activity=activity;
    }

    @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        activity.txtselected.setImageBitmap(resource);
    }

}
