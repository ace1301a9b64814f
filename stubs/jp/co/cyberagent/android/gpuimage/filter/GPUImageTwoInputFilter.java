/*
 * Stand-in for GPUImage, an OpenGL renderer that refuses to start without GLES: a filter that
 * combines the filtered bitmap with a second one, stretched to the same size.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public abstract class GPUImageTwoInputFilter extends GPUImageFilter {
    protected Bitmap secondBitmap;

    public void setBitmap(Bitmap bitmap) {
        secondBitmap = bitmap;
    }

    @Override
    public Bitmap apply(Bitmap input) {
        int width = input.getWidth();
        int height = input.getHeight();
        Bitmap second = Bitmap.createScaledBitmap(secondBitmap, width, height, true);
        int[] first = new int[width * height];
        int[] other = new int[width * height];
        input.getPixels(first, 0, width, 0, 0, width, height);
        second.getPixels(other, 0, width, 0, 0, width, height);
        for (int i = 0; i < first.length; i++) {
            first[i] = blend(first[i], other[i]);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(first, 0, width, 0, 0, width, height);
        return output;
    }

    /** One pixel of the result from a pixel of each input, as ARGB ints. */
    protected abstract int blend(int first, int second);
}
