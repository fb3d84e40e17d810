/*
 * Drives the launch chain StartActivity, SplashActivity, MainActivity by handing each started
 * intent to the next activity, and advances the paused main looper so posted work runs. It also
 * runs started services by hand and reads the preferences, audio manager and view state that the
 * tests assert on.
 */
package hf.proworks.volumebooster.black.edition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app the way the launcher does and runs what it hands to the system. */
class App {
    static ActivityController<MainActivity> start() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // The splash posts its hand-off for 1000 ms later, so idling that long makes it start
        // MainActivity.
        idle(1000);
        return Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due; 0 runs only
        // what is already queued, such as a delivered broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs each service that was started, as the system would, until none is left. */
    static void runServices() throws Exception {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop ends once none is
        // queued.
        while (null != (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())) {
            // The intent needs an explicit component, and the class it names must extend Service
            // or asSubclass throws ClassCastException.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Calls create, then onStartCommand with flags 0 and start id 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    static SharedPreferences prefs() {
        // The tests read keys such as boosted, volume, stream_0 and audioSession from this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MATVol", Context.MODE_PRIVATE);
    }

    static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    static int imageOf(Activity activity, int id) {
        // Returns the drawable resource id the view's image came from, so tests compare it with
        // R.drawable constants; the view must be an ImageView.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String infoText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.infoTextView)).getText().toString();
    }

    /** The knob's turn in degrees, as setProgress and the touch handler leave it. */
    static float knobAngle(Activity activity) {
        // Read by reflection; tests expect progress / 3.7 - 135, so progress 1000 gives 270.27 -
        // 135, about 135.27 degrees.
        return ReflectionHelpers.getField(activity.findViewById(R.id.potentiometerView), "angle");
    }

    /** Clicks the view that shows the given text. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Matching ignores case and accepts text that merely contains the string; only the first
        // match is clicked, and with none get(0) throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }
}
