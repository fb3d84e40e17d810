/*
 * Robolectric tests of the boost switch: the main-screen button, the notification action and the
 * audio-session broadcast each change the saved boosted flag, and the tests check the effects
 * AudioEffects holds afterwards. The effect work happens in started services, so each test calls
 * App.runServices after an action and before reading gains. Two custom shadows record in static
 * fields every LoudnessEnhancer and BassBoost built for a session.
 */
package hf.proworks.volumebooster.black.edition;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.boost.AudioEffects;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    private static float globalGain() {
        // Reads the static loudnessEnhancer of AudioEffects; the tests expect a target gain of
        // 8000 millibels when boosted and 0 when off.
        return ((LoudnessEnhancer) ReflectionHelpers.getStaticField(AudioEffects.class, "loudnessEnhancer")).getTargetGain();
    }

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under this id with no tag.
        return shadowOf(nm).getNotification(710927);
    }

    @Test
    public void boostSwitchTogglesStateAndEffects() throws Exception {
        // The services started during launch are run first, so the effects exist before the gain
        // is read.
        MainActivity main = App.start().get();
        App.runServices();
        // Nothing saved boosted yet, and the app starts boosted, so full gain is expected.
        assertEquals(8000f, globalGain(), 0.5f);

        main.findViewById(R.id.boostImageView).performClick();
        assertFalse(App.prefs().getBoolean("boosted", true));
        assertEquals("Boost OFF", ShadowToast.getTextOfLatestToast());
        assertEquals("Volume Booster\nOFF", App.infoText(main));
        assertEquals(R.drawable.button_disabled, App.imageOf(main, R.id.boostImageView));
        App.runServices();
        assertEquals(0f, globalGain(), 0.5f);

        // Music is set low first, so the checks below show that switching boost on raises the
        // stream to its maximum and sets volume to 1000, which turns the knob to 1000 / 3.7 - 135,
        // about 135.27 degrees.
        App.audio().setStreamVolume(STREAM_MUSIC, 3, 0);
        main.findViewById(R.id.boostImageView).performClick();
        assertTrue(App.prefs().getBoolean("boosted", false));
        assertEquals(1000, App.prefs().getInt("volume", 0));
        assertEquals(App.audio().getStreamMaxVolume(STREAM_MUSIC), App.audio().getStreamVolume(STREAM_MUSIC));
        assertEquals(1000 / 3.7f - 135, App.knobAngle(main), 0.01f);
        assertEquals("Boost ON", ShadowToast.getTextOfLatestToast());
        assertEquals("Volume Booster\nON", App.infoText(main));
        App.runServices();
        assertEquals(8000f, globalGain(), 0.5f);
        Equalizer eq = ReflectionHelpers.getStaticField(AudioEffects.class, "equalizer");
        // Index 1 of getBandLevelRange is the maximum level, so band 0 is expected at the top of
        // the range.
        assertEquals(eq.getBandLevelRange()[1], eq.getBandLevel((short) 0));
    }

    @Test
    public void notificationActionTogglesBoostAndTellsTheActivity() throws Exception {
        MainActivity main = App.start().get();
        App.runServices();
        Notification shown = notification();
        assertEquals("Volume Booster Pro", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Boost: ON", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent must open StartActivity, so tapping the notification goes through the
        // whole launch chain.
        assertEquals(StartActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The single action toggles boost, and the checks follow runServices because that work
        // runs in a started service.
        assertEquals(1, shown.actions.length);
        shown.actions[0].actionIntent.send();
        App.runServices();
        assertFalse(App.prefs().getBoolean("boosted", true));
        assertEquals("Boost: OFF", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The open activity's button and text change as well, not only the saved flag and the
        // notification.
        assertEquals(R.drawable.button_disabled, App.imageOf(main, R.id.boostImageView));
        assertEquals("Volume Booster\nOFF", App.infoText(main));

        // notification() is called again to read the current post rather than the object captured
        // above.
        notification().actions[0].actionIntent.send();
        App.runServices();
        assertTrue(App.prefs().getBoolean("boosted", false));
        assertEquals("Boost: ON", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.button_enabled, App.imageOf(main, R.id.boostImageView));
    }

    /** Records each effect made on a session: Robolectric's own record stops at SDK 29. */
    static final List<String> sessionEffects = new ArrayList<String>();
    /**
     * Holds the newest LoudnessEnhancer built under the shadow; unlike sessionEffects it is never
     * cleared between runs.
     */
    static LoudnessEnhancer sessionLoudness;

    @Implements(LoudnessEnhancer.class)
    public static class RecordedLoudness extends ShadowAudioEffect {
        @RealObject LoudnessEnhancer real;

        @Implementation
        protected void __constructor__(int session) {
            sessionEffects.add("LoudnessEnhancer " + session);
            sessionLoudness = real;
            // invokeConstructor runs the framework constructor on the real object, so the recorded
            // effect still works afterwards.
            Shadow.invokeConstructor(LoudnessEnhancer.class, real, ClassParameter.from(int.class, session));
        }
    }

    @Implements(BassBoost.class)
    public static class RecordedBassBoost extends ShadowAudioEffect {
        @RealObject BassBoost real;

        @Implementation
        protected void __constructor__(int priority, int session) {
            sessionEffects.add("BassBoost " + session);
            // Arguments are passed in the real constructor's order, priority then session.
            Shadow.invokeConstructor(BassBoost.class, real, ClassParameter.from(int.class, priority), ClassParameter.from(int.class, session));
        }
    }

    @Test
    @Config(shadows = { RecordedLoudness.class, RecordedBassBoost.class })
    public void sessionBroadcastBoostsThatSession() throws Exception {
        openSession(42);
        // The session id is saved under audioSession once the broadcast is delivered.
        assertEquals(42, App.prefs().getInt("audioSession", 0));

        // Cleared after the broadcast and before runServices, so only effects made by the services
        // are counted; containsAll still allows other effects besides these two.
        sessionEffects.clear();
        App.runServices();
        assertTrue(sessionEffects.containsAll(List.of("LoudnessEnhancer 42", "BassBoost 42")));
        // nothing saved "boosted" yet: the app starts boosted
        assertEquals(8000f, sessionLoudness.getTargetGain(), 0.5f);

        // boosting the session again frees the effects that the new ones replace
        LoudnessEnhancer first = sessionLoudness;
        openSession(42);
        App.runServices();
        // mState 0 is the value AudioEffect keeps after release, so the replaced enhancer has been
        // released.
        assertEquals(0, (int) ReflectionHelpers.getField(first, "mState"));
        assertEquals(8000f, sessionLoudness.getTargetGain(), 0.5f);
    }

    private static void openSession(int session) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, session));
        // idle(0) delivers the broadcast queued on the main looper before the caller checks
        // anything.
        App.idle(0);
    }
}
