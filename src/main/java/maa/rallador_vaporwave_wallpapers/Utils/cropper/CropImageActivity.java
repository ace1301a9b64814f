/*
 * Decodes the source uri from the intent's bundle, cuts cropArea's rectangle out of it at once,
 * and previews that cut above a CROP button. A picture that can't be decoded closes the activity.
 * CROP writes the cut to a new PNG in the cache folder and returns the file uri wrapped in a
 * CropResult.
 */
package maa.rallador_vaporwave_wallpapers.Utils.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.sticker.crop.CropOptions;
import app.sticker.crop.CropResult;

/**
 * Crops the image in CROP_IMAGE_EXTRA_BUNDLE to its options' aspect ratio, keeping the largest
 * centred part, shows the result and, on "CROP", returns it as a PNG in the cache folder.
 */
public class CropImageActivity extends AppCompatActivity {
    public Bitmap cropped;
    public Button cropButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects this bundle to hold both the source uri and the crop options.
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        Uri source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        CropOptions options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            image = null;
        }
        if (image == null) {
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Rect area = cropArea(image.getWidth(), image.getHeight(), options);
        // Only this region is kept, both for the preview and for the saved file.
        cropped = Bitmap.createBitmap(image, area.left, area.top, area.width(), area.height());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(cropped);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        cropButton = new Button(this);
        cropButton.setText("CROP");
        cropButton.setOnClickListener(v -> returnCropped());
        layout.addView(cropButton);
        setContentView(layout);
    }

    /** The largest centred rectangle of the image with the options' ratio. */
    public static Rect cropArea(int width, int height, CropOptions options) {
        // Without a fixed ratio, the whole image is the area.
        if (!options.fixAspectRatio) {
            return new Rect(0, 0, width, height);
        }
        int w = width;
        // The full width is tried first, and integer division rounds down: 1000×800 at 16:9 gives
        // h = 9000 / 16 = 562, which fits, so the area is 1000×562 with top (800 - 562) / 2 = 119.
        int h = width * options.aspectY / options.aspectX;
        if (h > height) {
            h = height;
            // The height doesn't fit, so it becomes the limit: 1000×800 at 1:1 gives h = 1000 >
            // 800, hence an 800×800 area with left 100.
            w = height * options.aspectX / options.aspectY;
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    private void returnCropped() {
        // The timestamp gives each save its own file name. On a failed write the activity stays
        // open, so CROP can be pressed again.
        File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Toast.makeText(this, "Could not save the crop", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", new CropResult(Uri.fromFile(file))));
        finish();
    }
}
