/*
 * Exercises the text-over-image editor opened with the bg, txt and three text extras. press sends
 * a lone ACTION_DOWN to a button, and pickColour opens a swatch's colour dialog, taps one band of
 * the picker and confirms. One test shows that with no text selected the style controls open
 * nothing; the other selects, moves, resizes and restyles a text, then saves.
 */
package maa.rallador_vaporwave_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import uz.shift.colorpicker.LineColorPicker;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * Only ACTION_DOWN at (1, 1) is sent, never ACTION_UP, so the move and size buttons must act
     * on the press itself.
     */
    static void press(android.view.View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    static void pickColour(ImageViewer editor, android.view.View swatch) {
        swatch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LineColorPicker picker = editor.colorDialog.findViewById(R.id.picker);
        long now = SystemClock.uptimeMillis();
        // The ACTION_UP lands at x = width × 2.5 / 15, the middle of the third of fifteen equal
        // bands; on a 300 pixel wide picker that is 50 pixels.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getWidth() * 2.5f / 15, 5, 0));
        editor.colorDialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void withNoTextSelectedTheColourAndStrokeControlsDoNothing() throws Exception {
        // With null served for the only address used, no text gets selected, and every control
        // below must stay inert.
        TestServer.serve("/notext.jpg", (byte[]) null);
        Intent intent = new Intent().putExtra("bg", "https://i.imgur.com/notext.jpg").putExtra("txt", "https://i.imgur.com/notext.jpg")
                .putExtra("textone", "NEON").putExtra("texttwo", "CITY").putExtra("textthree", "DREAMS");
        ImageViewer editor = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
        editor.textColorButton.performClick();
        editor.strokeColorButton.performClick();
        editor.strokeWidthBar.setProgress(8);
        editor.strokeStyleLayout.performClick();
        assertNull(editor.selectedText);
        // No colour dialog and no stroke-style popup may have been shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void selectsMovesResizesRestylesAndSavesTheTexts() throws Exception {
        TestServer.serve("/ou0vY59.jpg", TestServer.png(90, 160, 0xFF00FF));
        TestServer.serve("/i8a3xmy.jpg", TestServer.png(50, 50, 0x00FFFF));
        Intent intent = new Intent().putExtra("bg", "https://i.imgur.com/ou0vY59.jpg").putExtra("txt", "https://i.imgur.com/i8a3xmy.jpg")
                .putExtra("textone", "NEON").putExtra("texttwo", "CITY").putExtra("textthree", "DREAMS");
        ImageViewer editor = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
        // Once loading ends, the centre text is selected by default and the background has its
        // drawable.
        TestServer.await(() -> editor.selectedText == editor.centerText && editor.backgroundImage.getDrawable() != null);
        // The third line is shown with a space between its letters.
        assertEquals("D R E A M S", editor.bottomText.getText().toString());

        editor.topText.performClick();
        // Idling 300 ms lets the click's delayed work run; the newly selected text gains a
        // background and the previous one loses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSame(editor.topText, editor.selectedText);
        assertNotNull(editor.topText.getBackground());
        assertNull(editor.centerText.getBackground());
        // Two more clicks on the selected text leave it with no background.
        editor.topText.performClick();
        editor.topText.performClick();
        assertNull(editor.topText.getBackground());

        float x = editor.topText.getX();
        press(editor.rightButton);
        // One press of the right button moves the text 10 pixels; one press of increase adds one
        // scaledDensity step, which is 1 sp in pixels.
        assertEquals(x + 10, editor.topText.getX(), 0f);
        float size = editor.topText.getTextSize();
        press(editor.increaseButton);
        assertEquals(size + editor.getResources().getDisplayMetrics().scaledDensity, editor.topText.getTextSize(), 0.01f);

        editor.fontButton.performClick();
        RecyclerView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        fonts.getChildAt(1).performClick();
        // Index 1 is clicked, and the text must take the typeface fontHelper gives for the second
        // font name.
        assertSame(editor.fontHelper.getTypeface(editor.fontHelper.fontNames.get(1)), editor.topText.getTypeface());

        pickColour(editor, editor.textColorButton);
        // Both colour picks expect md_red_500, the colour under the band pickColour taps.
        assertEquals(editor.getResources().getColor(R.color.md_red_500), editor.topText.getCurrentTextColor());
        pickColour(editor, editor.strokeColorButton);
        assertEquals(editor.getResources().getColor(R.color.md_red_500), editor.topText.getStrokeColor());
        editor.strokeWidthBar.setProgress(10);
        // Stroke bar progress 10 gives a stroke width of 5f, half the progress.
        assertEquals(5f, editor.topText.getStrokeWidth(), 0f);
        editor.strokeStyleLayout.performClick();
        PopupMenu styles = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the round item, which must set a round
        // stroke join.
        shadowOf(styles).getOnMenuItemClickListener().onMenuItemClick(styles.getMenu().findItem(R.id.round));
        assertEquals(Paint.Join.ROUND, editor.topText.getStrokeJoin());

        shadowOf(editor).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.saveButton.performClick();
        TestServer.await(() -> editor.savedPath != null);
        Bitmap saved = BitmapFactory.decodeFile(editor.savedPath);
        // The saved image must be as wide as the background's parent view.
        assertEquals(((android.view.View) editor.backgroundImage.getParent()).getWidth(), saved.getWidth());
    }
}
