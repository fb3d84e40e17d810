/*
 * Walks the launch chain by hand: StartActivity starts SplashActivity and finishes, SplashActivity
 * starts MainActivity only after 1000 ms and finishes, and the main screen comes up with its knob
 * and the boost ON text.
 */
package hf.proworks.volumebooster.black.edition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherLeadsThroughSplashToMainScreen() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent splashIntent = shadowOf(start).getNextStartedActivity();
        assertTrue(start.isFinishing());
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // After half the delay nothing has started; the second 500 ms reaches the 1000 ms hand-off
        // posted in onCreate.
        App.idle(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        App.idle(500);
        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());

        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertNotNull(main.findViewById(R.id.potentiometerView));
        // On a first start nothing is saved and boost reads as on.
        assertEquals("Volume Booster\nON", App.infoText(main));
    }
}
