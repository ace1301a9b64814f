/*
 * Stand-in for android-gif-drawable, whose decoder is native code built for Android and does not
 * load on the JVM. The frames are decoded for real with javax.imageio, composed as the GIF's
 * disposal methods say, and played back with the frame delays the file gives.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

public class GifDrawable extends Drawable implements Animatable {
    /**
     * This stub decodes every frame up front and keeps a full composed bitmap for each one,
     * whereas the library keeps a single buffer bitmap and has its native decoder render each
     * frame into it as playback moves on.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int currentFrame;
    private float speed = 1f;
    private boolean running;
    private boolean recycled;
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running || recycled) {
                return;
            }
            currentFrame = (currentFrame + 1) % frames.size();
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + (long) (getFrameDuration(currentFrame) / speed));
        }
    };

    public GifDrawable(InputStream stream) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(stream)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                throw new IOException("Not a GIF");
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            BufferedImage canvas = null;
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                BufferedImage frame = reader.read(i);
                Node control = child(reader.getImageMetadata(i), "GraphicControlExtension");
                Node descriptor = child(reader.getImageMetadata(i), "ImageDescriptor");
                int x = attribute(descriptor, "imageLeftPosition", 0);
                int y = attribute(descriptor, "imageTopPosition", 0);
                if (canvas == null) {
                    canvas = new BufferedImage(Math.max(screenSize(reader, "logicalScreenWidth"), x + frame.getWidth()),
                            Math.max(screenSize(reader, "logicalScreenHeight"), y + frame.getHeight()), BufferedImage.TYPE_INT_ARGB);
                }
                int[] before = canvas.getRGB(0, 0, canvas.getWidth(), canvas.getHeight(), null, 0, canvas.getWidth());
                canvas.getGraphics().drawImage(frame, x, y, null);
                frames.add(toBitmap(canvas));
                int delay = attribute(control, "delayTime", 10) * 10;
                durations.add(delay <= 0 ? 100 : delay);
                String disposal = control == null ? "none" : control.getAttributes().getNamedItem("disposalMethod").getNodeValue();
                if (disposal.equals("restoreToBackgroundColor")) {
                    for (int yy = y; yy < Math.min(canvas.getHeight(), y + frame.getHeight()); yy++) {
                        for (int xx = x; xx < Math.min(canvas.getWidth(), x + frame.getWidth()); xx++) {
                            canvas.setRGB(xx, yy, 0);
                        }
                    }
                } else if (disposal.equals("restoreToPrevious")) {
                    canvas.setRGB(0, 0, canvas.getWidth(), canvas.getHeight(), before, 0, canvas.getWidth());
                }
            }
            reader.dispose();
        }
        if (frames.isEmpty()) {
            throw new IOException("GIF has no frames");
        }
    }

    private static int screenSize(ImageReader reader, String name) throws IOException {
        IIOMetadata stream = reader.getStreamMetadata();
        return stream == null ? 0 : attribute(child(stream, "LogicalScreenDescriptor"), name, 0);
    }

    private static Node child(IIOMetadata metadata, String name) {
        Node root = metadata.getAsTree(metadata.getNativeMetadataFormatName());
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(name)) {
                return n;
            }
        }
        return null;
    }

    private static int attribute(Node node, String name, int fallback) {
        Node value = node == null ? null : node.getAttributes().getNamedItem(name);
        return value == null ? fallback : Integer.parseInt(value.getNodeValue());
    }

    private static Bitmap toBitmap(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        return bitmap;
    }

    public int getNumberOfFrames() {
        return frames.size();
    }

    /** How long frame i shows at normal speed, in milliseconds. */
    public int getFrameDuration(int index) {
        return durations.get(index);
    }

    /**
     * Unlike the library, which throws IllegalArgumentException for a speed factor that is not
     * positive, this stub stores any value unchecked, and start and nextFrame then divide each
     * frame's delay by it.
     */
    public void setSpeed(float factor) {
        speed = factor;
    }

    /** A copy of the frame now shown. */
    public Bitmap getCurrentFrame() {
        return frames.get(currentFrame).copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Moves to frame i and returns a copy of it; there is no frame past the last. */
    public Bitmap seekToFrameAndGet(int index) {
        if (index < 0 || index >= frames.size()) {
            throw new IndexOutOfBoundsException("no frame " + index + " in " + frames.size());
        }
        currentFrame = index;
        invalidateSelf();
        return getCurrentFrame();
    }

    public void recycle() {
        stop();
        recycled = true;
        for (Bitmap frame : frames) {
            frame.recycle();
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public void start() {
        if (running || frames.size() < 2) {
            return;
        }
        running = true;
        scheduleSelf(nextFrame, SystemClock.uptimeMillis() + (long) (getFrameDuration(currentFrame) / speed));
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) {
            canvas.drawBitmap(frames.get(currentFrame), null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return frames.get(0).getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.get(0).getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
