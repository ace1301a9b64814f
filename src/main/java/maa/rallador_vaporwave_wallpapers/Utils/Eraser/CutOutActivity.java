/*
 * Decodes the content uri stored in preferences into a mutable copy and shows it above a DONE
 * button built in code. Each touch is mapped from view coordinates to bitmap pixels and clears a
 * circle in that copy. DONE writes the copy, or its opaque bounding box, to a new PNG in the cache
 * folder and returns the file's uri. If the picture can't be decoded, the activity closes at once.
 */
package maa.rallador_vaporwave_wallpapers.Utils.Eraser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Cuts a sticker out of the image stored under "erasedImage" in "EraserSharedPreference": what
 * the finger rubs over becomes transparent. "DONE" returns the result as a PNG, trimmed to what
 * is left when CUTOUT_EXTRA_CROP is set.
 */
public class CutOutActivity extends AppCompatActivity {
    /**
     * Measured in bitmap pixels, so the circle looks smaller on screen when the image is shown
     * scaled down.
     */
    public static final float BRUSH_RADIUS = 40f;

    public Bitmap image;
    public ImageView canvasView;
    public Button doneButton;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = Uri.parse(getSharedPreferences("EraserSharedPreference", MODE_PRIVATE).getString("erasedImage", ""));
        Bitmap picked;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picked = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            picked = null;
        }
        if (picked == null) {
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Canvas drawing needs a mutable bitmap, and ARGB_8888 has the alpha channel that erased
        // pixels need in order to become transparent.
        image = picked.copy(Bitmap.Config.ARGB_8888, true);
        // CLEAR sets the covered pixels to fully transparent instead of painting a colour.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.GRAY);
        canvasView = new ImageView(this);
        canvasView.setImageBitmap(image);
        canvasView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float[] point = {event.getX(), event.getY()};
                Matrix toImage = new Matrix();
                // The inverse of the view's image matrix turns a touch into a bitmap pixel: with
                // the image shown at half size from offset (0, 100), a touch at (200, 300) erases
                // at (400, 400).
                canvasView.getImageMatrix().invert(toImage);
                toImage.mapPoints(point);
                erase(point[0], point[1]);
            }
            // Consuming ACTION_DOWN is what makes the view receive the moves that follow.
            return true;
        });
        // Height 0 with weight 1 gives the image all the height the button leaves free.
        layout.addView(canvasView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        doneButton = new Button(this);
        doneButton.setText("DONE");
        doneButton.setOnClickListener(v -> returnCutOut());
        layout.addView(doneButton);
        setContentView(layout);
    }

    /** Makes a circle of the image, centred on the image point, transparent. */
    public void erase(float x, float y) {
        new Canvas(image).drawCircle(x, y, BRUSH_RADIUS, eraser);
        canvasView.invalidate();
    }

    /** The part of the image that is not transparent, or all of it if nothing is left. */
    public Bitmap trimmed() {
        // The bounds start inverted so that the first opaque pixel sets all four. If right is
        // still -1 afterwards, no opaque pixel was found.
        int left = image.getWidth(), top = image.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (Color.alpha(image.getPixel(x, y)) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // The edges are inclusive, hence the +1: opaque pixels only at x 10 to 20 and y 5 to 8
        // give an 11 × 4 bitmap taken from (10, 5).
        return right < 0 ? image : Bitmap.createBitmap(image, left, top, right - left + 1, bottom - top + 1);
    }

    private void returnCutOut() {
        Bitmap result = getIntent().getBooleanExtra("CUTOUT_EXTRA_CROP", false) ? trimmed() : image;
        File file = new File(getCacheDir(), "cutout" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the transparency. Its compression is lossless, so the quality value has no
            // effect.
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Toast.makeText(this, "Could not save the cut-out", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("CUTOUT_EXTRA_RESULT", Uri.fromFile(file)));
        finish();
    }
}
