/*
 * Stand-in for GPUImage, an OpenGL renderer that refuses to start without GLES: applies its
 * filter to bitmaps on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private GPUImageFilter filter;
    private Bitmap currentBitmap;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        currentBitmap = bitmap;
        return filter.apply(bitmap);
    }

    public void deleteImage() {
        currentBitmap = null;
    }
}
