/*
 * Stand-in for GradientTextView, which is not served: a text view whose text is painted with a
 * left-to-right gradient between the app's accent and progress colours.
 */
package com.cbr.gradienttextview;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import maa.rallador_vaporwave_wallpapers.R;

public class GradientTextView extends AppCompatTextView {

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0,
                getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.progresscolor),
                Shader.TileMode.CLAMP));
    }
}
