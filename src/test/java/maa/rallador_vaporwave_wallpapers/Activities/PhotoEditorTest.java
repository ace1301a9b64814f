/*
 * Drives the photo editor end to end under Robolectric, with images served by TestServer and
 * gallery picks answered with a small PNG written to the cache dir. The static helpers are shared
 * by the tests. open builds the editor and gives the pick intent a gallery target. list waits for
 * a sheet's RecyclerView to fill. pickFromGallery answers the pick and returns the follow-up crop
 * or cut-out intent, and touch sends single-pointer events.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.sticker.core.Sticker;
import maa.rallador_vaporwave_wallpapers.R;
import maa.rallador_vaporwave_wallpapers.TestMediaStore;
import maa.rallador_vaporwave_wallpapers.TestServer;
import maa.rallador_vaporwave_wallpapers.Utils.better_text.MagicTextView;
import maa.rallador_vaporwave_wallpapers.Utils.Eraser.CutOutActivity;
import maa.rallador_vaporwave_wallpapers.Utils.cropper.CropImageActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /**
     * Builds and starts the editor, then registers a gallery activity for ACTION_PICK on the
     * images collection so a later chooser has somewhere to resolve. The file provider cache is
     * cleared first so files from an earlier test do not carry over.
     */
    static PhotoEditor open() throws Exception {
        TestServer.clearFileProviderCache();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.app";
        gallery.activityInfo.name = "Gallery";
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class).setup().get();
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        return editor;
    }

    /**
     * Idles the main looper so the sheet's dialog exists before findViewById runs on it, then
     * waits until at least one child is laid out, so callers can click getChildAt(0) without
     * getting null.
     */
    static RecyclerView list(androidx.fragment.app.DialogFragment sheet, int id) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = sheet.getDialog().findViewById(id);
        TestServer.await(() -> list.getChildCount() > 0);
        return list;
    }

    /** Picks an image in the gallery and returns the screen the editor then opens. */
    static Intent pickFromGallery(PhotoEditor editor, int width, int height) throws Exception {
        // The picked image is a solid yellow PNG of the requested size, written at quality 100
        // into the cache dir.
        File picked = new File(editor.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor must already have started the chooser for result with GALLERY_CODE. This
        // takes it off the queue and answers it with the file Uri, after which the editor's next
        // started-for-result intent is the screen returned.
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PhotoEditor.GALLERY_CODE, chooser.requestCode);
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /**
     * Down time and event time are both now and meta state is 0, so each call is a separate event;
     * a drag is DOWN, MOVE and UP in three calls.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void presetCroppedGalleryImageAndEffectReplaceTheBackground() throws Exception {
        // The preset is solid red (0xFF0000) and the effect image solid blue (0x0000FF), so later
        // pixel colours show which one reached the bitmap.
        TestServer.serve("/presets/gradient1.jpg", TestServer.png(90, 160, 0xFF0000));
        TestServer.serve("/65535/48001972373_0b84f1179c_o.jpg", TestServer.png(90, 160, 0x0000FF));
        PhotoEditor editor = open();
        editor.tapBarMenu.performClick();
        editor.bg.performClick();
        list(editor.mbackgroundChooser, R.id.backgournd_recyclerview).getChildAt(0).performClick();
        // Clicking the first preset must load the red image into originalImage; the await polls
        // until pixel (5, 5) is red.
        TestServer.await(() -> editor.originalImage.getPixel(5, 5) == Color.RED);

        editor.effect.performClick();
        RecyclerView effects = editor.recyerAesthtc;
        // Waits until the first effect thumbnail holds a BitmapDrawable, that is until its image
        // has been decoded, before clicking it.
        TestServer.await(() -> effects.getChildCount() > 0
                && ((android.widget.ImageView) effects.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        effects.getChildAt(0).performClick();
        TestServer.await(() -> editor.bitmpResulat != null);
        // Purple (128, 0, 128) lies halfway between the red preset (255, 0, 0) and the blue effect
        // (0, 0, 255), so the result must mix the two evenly rather than show either one alone.
        assertEquals(Color.rgb(128, 0, 128), editor.bitmpResulat.getPixel(5, 5));

        editor.bg.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.mbackgroundChooser.getDialog().findViewById(R.id.chooser).performClick();
        Intent crop = pickFromGallery(editor, 200, 200);
        // A gallery pick from the background sheet must lead to the cropper rather than straight
        // back into the editor.
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.cropButton.performClick();
        Intent result = shadowOf(cropper).getResultIntent();
        Bitmap cropped = BitmapFactory.decodeFile(((app.sticker.crop.CropResult) result.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT")).uri.getPath());
        // The expected 112 by 200 is the full height of the 200 by 200 pick, with a width of 200 ×
        // 90 / 160 = 112.5 rounded down, the same shape as the 90 by 160 images served above.
        assertEquals(112, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        Bitmap before = editor.originalImage;
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, result);
        // assertNotSame checks only that the crop result put a new bitmap object in originalImage,
        // not its pixels.
        assertNotSame(before, editor.originalImage);
    }

    @Test
    public void stickersAndCutOutsLandAndMoveFlipAndDelete() throws Exception {
        TestServer.serve("/rdMcP7d.png", TestServer.png(120, 120, 0x00FF00));
        PhotoEditor editor = open();
        editor.sticker.performClick();
        list(editor.mStickerBSFragment, R.id.rvEmoji).getChildAt(0).performClick();
        // Clicking the first sticker in the sheet must add exactly one sticker once its green 120
        // by 120 image has loaded.
        TestServer.await(() -> editor.stickerView.getStickers().size() == 1);
        Sticker sticker = editor.stickerView.getStickers().get(0);

        // getMappedBound is the sticker's on-screen rectangle; the drag starts at its centre so
        // the press lands inside it, away from the corners used below.
        RectF start = sticker.getMappedBound();
        touch(editor.stickerView, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        touch(editor.stickerView, MotionEvent.ACTION_MOVE, start.centerX() + 30, start.centerY() + 20);
        touch(editor.stickerView, MotionEvent.ACTION_UP, start.centerX() + 30, start.centerY() + 20);
        RectF moved = sticker.getMappedBound();
        // A drag of (+30, +20) must move the bound by the same amount, within half a pixel for
        // rounding.
        assertEquals(start.left + 30, moved.left, 0.5f);
        assertEquals(start.top + 20, moved.top, 0.5f);

        // A tap on the top-right corner of the moved bound flips the sticker, and a tap on the
        // top-left corner deletes it, leaving the view empty.
        touch(editor.stickerView, MotionEvent.ACTION_DOWN, moved.right, moved.top);
        touch(editor.stickerView, MotionEvent.ACTION_UP, moved.right, moved.top);
        assertTrue(sticker.flipped);
        touch(editor.stickerView, MotionEvent.ACTION_DOWN, moved.left, moved.top);
        touch(editor.stickerView, MotionEvent.ACTION_UP, moved.left, moved.top);
        assertTrue(editor.stickerView.getStickers().isEmpty());

        editor.sticker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.mStickerBSFragment.getDialog().findViewById(R.id.chooser).performClick();
        // This time the gallery pick goes to the eraser screen instead of the cropper.
        Intent cutOut = pickFromGallery(editor, 60, 60);
        assertEquals(CutOutActivity.class.getName(), cutOut.getComponent().getClassName());
        CutOutActivity eraser = Robolectric.buildActivity(CutOutActivity.class, cutOut).setup().get();
        // erase(0, 0) must clear the top-left pixel to alpha 0, and the saved file keeps the 60
        // pixel width of the pick.
        eraser.erase(0, 0);
        eraser.doneButton.performClick();
        Intent result = shadowOf(eraser).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(((Uri) result.getParcelableExtra("CUTOUT_EXTRA_RESULT")).getPath());
        assertEquals(0, Color.alpha(eraser.image.getPixel(0, 0)));
        assertEquals(60, saved.getWidth());
        shadowOf(editor).receiveResult(cutOut, Activity.RESULT_OK, result);
        // Handing the eraser's result back adds the cut-out as a sticker, so the count goes from 0
        // after the delete to 1.
        assertEquals(1, editor.stickerView.getStickers().size());
    }

    @Test
    public void styledTextBecomesAStickerAndSaveWritesTheComposition() throws Exception {
        // Installed before the editor starts, so the saved image lands in media.files, which is
        // read back at the end.
        TestMediaStore media = TestMediaStore.install();
        TestServer.serve("/i8a3xmy.jpg", TestServer.png(50, 50, 0x00FFFF));
        PhotoEditor editor = open();
        editor.text.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MagicTextView text = editor.magicTextView;
        ((EditText) editor.myDialog.findViewById(R.id.edtxt_one)).setText("VAPOR");
        // Typing into the dialog's edit text updates the MagicTextView at once, with no looper
        // idle needed.
        assertEquals("VAPOR", text.getText().toString());
        RecyclerView textures = editor.myDialog.findViewById(R.id.recyclerView_txt);
        TestServer.await(() -> textures.getChildCount() > 0);
        textures.getChildAt(0).performClick();
        TestServer.await(() -> text.getForegroundDrawable() != null);
        ((SeekBar) editor.myDialog.findViewById(R.id.seekvolume)).setProgress(30);
        ((SeekBar) editor.myDialog.findViewById(R.id.seekbarborder)).setProgress(5);
        // With the border bar at 5 the stroke width must be exactly 5f, one to one with the
        // progress, and onColorChanged must set the stroke colour.
        editor.onColorChanged(Color.MAGENTA);
        assertEquals(5f, text.getStrokeWidth(), 0f);
        assertEquals(Color.MAGENTA, text.getStrokeColor());
        editor.myDialog.findViewById(R.id.font).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The font picker is a dialog of its own, so its list is found through the latest shown
        // dialog rather than through myDialog.
        RecyclerView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        fonts.getChildAt(0).performClick();
        assertEquals(editor.fontProvider.getTypeface(editor.fontProvider.fontNames.get(0)), text.getTypeface());

        editor.myDialog.findViewById(R.id.done).performClick();
        TestServer.await(() -> editor.stickerView.getStickers().size() == 1);

        shadowOf(editor).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.save.performClick();
        // Permission is granted before save is clicked; the await then waits for the save button
        // to be visible again before the file is read.
        TestServer.await(() -> editor.save.getVisibility() == View.VISIBLE);
        Bitmap saved = BitmapFactory.decodeFile(media.files.get(0).getPath());
        // The saved bitmap has the sticker view's exact size.
        assertEquals(editor.stickerView.getWidth(), saved.getWidth());
        assertEquals(editor.stickerView.getHeight(), saved.getHeight());
        RectF textBound = editor.stickerView.getStickers().get(0).getMappedBound();
        // The text sticker ends more than 2 pixels above the bottom, so pixel (2, height − 2)
        // shows only background, which must match originalImage's pixel (0, 0).
        assertTrue(textBound.bottom < saved.getHeight() - 2);
        assertEquals(editor.originalImage.getPixel(0, 0), saved.getPixel(2, saved.getHeight() - 2));
    }
}
