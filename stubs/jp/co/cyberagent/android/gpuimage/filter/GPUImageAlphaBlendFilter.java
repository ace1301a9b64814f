/*
 * Stand-in for GPUImage, an OpenGL renderer that refuses to start without GLES: lays the second
 * bitmap over the first, weighted by the second's alpha times the mix (0.5 by default).
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

public class GPUImageAlphaBlendFilter extends GPUImageTwoInputFilter {
    private final float mix;

    public GPUImageAlphaBlendFilter() {
        this(0.5f);
    }

    public GPUImageAlphaBlendFilter(float mix) {
        this.mix = mix;
    }

    @Override
    protected int blend(int first, int second) {
        float weight = Color.alpha(second) / 255f * mix;
        return Color.argb(Color.alpha(first),
                Math.round(Color.red(first) + (Color.red(second) - Color.red(first)) * weight),
                Math.round(Color.green(first) + (Color.green(second) - Color.green(first)) * weight),
                Math.round(Color.blue(first) + (Color.blue(second) - Color.blue(first)) * weight));
    }
}
