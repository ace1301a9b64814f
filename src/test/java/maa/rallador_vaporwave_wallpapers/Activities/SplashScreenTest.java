/*
 * Checks the splash screen's two actions. The terms text opens the privacy policy page, and get
 * started writes firstRun false to the "prefs" preferences and finishes the activity.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void termsLinkOpensAndGetStartedEndsTheFirstRun() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(splash.terms.getText().toString().startsWith("Using Rallador app"));
        splash.terms.performClick();
        assertEquals("http://publisher.example/privacypolicy.html", shadowOf(splash).getNextStartedActivity().getDataString());

        splash.getstart.performClick();
        // firstRun is read with a default of true, so this assert passes only if get started
        // actually wrote false.
        assertFalse(splash.getSharedPreferences("prefs", 0).getBoolean("firstRun", true));
        assertTrue(splash.isFinishing());
    }
}
