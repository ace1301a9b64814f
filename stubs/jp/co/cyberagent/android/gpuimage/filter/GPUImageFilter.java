/*
 * Stand-in for GPUImage, an OpenGL renderer that refuses to start without GLES: a filter works on
 * the pixels of a bitmap on the CPU.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public abstract class GPUImageFilter {
    /** Returns a new bitmap: the input with the filter applied. */
    public abstract Bitmap apply(Bitmap input);
}
