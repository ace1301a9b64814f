/*
 * Checks the text generator's validation order and its hand-off to ImageViewer. An empty line is
 * reported first, then missing picks. Only with all three lines filled and both images chosen does
 * generate start the viewer with all five extras.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import maa.rallador_vaporwave_wallpapers.ImageViewer;
import maa.rallador_vaporwave_wallpapers.R;
import maa.rallador_vaporwave_wallpapers.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RalladorTextGeneratorTest {

    @Test
    public void needsAllLinesAndBothPicksThenOpensTheEditor() throws Exception {
        TestServer.serve("/ou0vY59.jpg", TestServer.png(90, 160, 0xFF00FF));
        TestServer.serve("/i8a3xmy.jpg", TestServer.png(50, 50, 0x00FFFF));
        RalladorTextGenerator maker = Robolectric.buildActivity(RalladorTextGenerator.class).setup().get();
        View generate = maker.findViewById(R.id.buttongenerate);
        maker.textone.setText("NEON");
        maker.texttwo.setText("");
        maker.textthree.setText("DREAMS");
        generate.performClick();
        // With the second line empty, the all-fields toast appears before the picks are checked.
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());

        maker.texttwo.setText("CITY");
        generate.performClick();
        assertEquals("Please Select Background & Text style first", ShadowToast.getTextOfLatestToast());

        // Both lists fill from the served images; after each first item is clicked, the await
        // holds until both previews have a drawable.
        TestServer.await(() -> maker.backgrounds.getChildCount() > 0 && maker.text.getChildCount() > 0);
        maker.backgrounds.getChildAt(0).performClick();
        maker.text.getChildAt(0).performClick();
        TestServer.await(() -> maker.bgselected.getDrawable() != null && maker.txtselected.getDrawable() != null);
        generate.performClick();
        Intent opened = shadowOf(maker).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), opened.getComponent().getClassName());
        // The bg and txt extras carry the full remote address of each picked image, ending in the
        // paths served above, not a local file.
        assertEquals("https://i.imgur.com/ou0vY59.jpg", opened.getStringExtra("bg"));
        assertEquals("https://i.imgur.com/i8a3xmy.jpg", opened.getStringExtra("txt"));
        // The three lines reach the viewer in their original order and unchanged.
        assertEquals("NEON", opened.getStringExtra("textone"));
        assertEquals("CITY", opened.getStringExtra("texttwo"));
        assertEquals("DREAMS", opened.getStringExtra("textthree"));
    }
}
