/*
 * Robolectric tests of the main screen: turning the knob sets every enabled stream and saves the
 * volume on a 0 to 1000 scale, a stream switch takes its stream out of reach, music volume
 * broadcasts move the knob, and the hint popup, the music player button and the info font behave
 * as expected. Each test starts the app through App.start and reads results from saved
 * preferences, the shadowed AudioManager and view state.
 */
package hf.proworks.volumebooster.black.edition;

import static android.media.AudioManager.STREAM_ALARM;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The application's AudioManager, shared with the activity, so volumes set here are the ones
     * the activity sees.
     */
    private final AudioManager am = App.audio();

    /** Drags a finger around the knob's centre through the given screen angles. */
    private static void turn(View knob, int... degrees) {
        for (int d : degrees) {
            double r = Math.toRadians(d);
            // Each point lies 50 px from the centre at angle d, measured clockwise because screen
            // y grows downward; only ACTION_MOVE events are sent, with no down or up.
            knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                    knob.getWidth() / 2f + 50 * (float) Math.cos(r), knob.getHeight() / 2f + 50 * (float) Math.sin(r), 0));
        }
    }

    @Test
    public void turningTheKnobSetsEveryEnabledStreamAndSavesVolume() {
        MainActivity main = App.start().get();
        // counter-clockwise: the first two moves set the direction, the other eight turn 3 degrees each
        turn(main.findViewById(R.id.potentiometerView), 90, 80, 70, 60, 50, 40, 30, 20, 10, 0);

        int volume = App.prefs().getInt("volume", -1);
        // 911 is 1000 less 24 degrees times 3.7 progress per degree, 88.8, truncated.
        assertEquals(911, volume);
        for (int stream : new int[] { STREAM_MUSIC, STREAM_SYSTEM, STREAM_ALARM }) {
            // Integer division truncates: with a maximum of 15, 911 * 15 / 1000 is 13665 / 1000,
            // so 13.
            assertEquals(volume * am.getStreamMaxVolume(stream) / 1000, am.getStreamVolume(stream));
        }
    }

    @Test
    public void streamSwitchLeavesItsStreamOutOfReachUntilSwitchedBack() {
        MainActivity main = App.start().get();
        main.findViewById(R.id.mediaCheckBox).performClick();
        // The switch state is saved, so the second start below reads it back.
        assertFalse(App.prefs().getBoolean("stream_0", true));
        assertEquals(R.drawable.button_off, App.imageOf(main, R.id.mediaCheckBox));
        assertEquals(R.drawable.music_disabled, App.imageOf(main, R.id.mediaImageView));

        // Music is set to 2 before a fresh start; the switched-off stream must keep this value
        // while the knob turns.
        am.setStreamVolume(STREAM_MUSIC, 2, 0);
        MainActivity next = App.start().get();
        assertEquals(R.drawable.button_off, App.imageOf(next, R.id.mediaCheckBox));
        assertEquals(R.drawable.music_disabled, App.imageOf(next, R.id.mediaImageView));
        turn(next.findViewById(R.id.potentiometerView), 90, 80, 70, 60);
        assertEquals(2, am.getStreamVolume(STREAM_MUSIC));
        // Only music keeps its old value, and alarm still follows the knob.
        assertEquals(6, am.getStreamVolume(STREAM_ALARM));

        next.findViewById(R.id.mediaCheckBox).performClick();
        assertEquals(R.drawable.button_on, App.imageOf(next, R.id.mediaCheckBox));
        assertEquals(R.drawable.music_enabled, App.imageOf(next, R.id.mediaImageView));
        // Switching back applies the saved volume to music at once; the test takes music's maximum
        // as 15.
        assertEquals(App.prefs().getInt("volume", 0) * 15 / 1000, am.getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void musicVolumeChangeMovesTheKnob() {
        MainActivity main = App.start().get();
        am.setStreamVolume(STREAM_MUSIC, 7, 0);
        am.setStreamVolume(STREAM_ALARM, 1, 0);

        // A change on the alarm stream leaves the knob at progress 1000, so only music changes
        // move it.
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", STREAM_ALARM));
        App.idle(0);
        assertEquals(1000 / 3.7f - 135, App.knobAngle(main), 0.01f);

        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", STREAM_MUSIC));
        App.idle(0);
        // 7 of 15 is 46.66 percent: progress 466
        assertEquals(466 / 3.7f - 135, App.knobAngle(main), 0.01f);
    }

    @Test
    public void hintPopupShowsUntilStopped() {
        App.start();
        // The hint is the only dialog shown at start, so it is the latest.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.findViewById(R.id.textView1)).getText().toString().startsWith("For maximum results"));

        // stopItButton closes the popup and keeps it from coming back: the next start adds no
        // dialog, so the count stays at 1.
        popup.findViewById(R.id.stopItButton).performClick();
        assertFalse(popup.isShowing());
        App.start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noHintPopupWithWiredHeadset() {
        // With a wired headset reported, the launch shows no dialog at all.
        am.setWiredHeadsetOn(true);
        App.start();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void musicPlayerButtonOpensPlayerOrSaysNoneFound() {
        MainActivity main = App.start().get();
        App.click(main, main.getString(R.string.music_player));
        assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, shadowOf(main).getNextStartedActivity().getAction());

        // With checkActivities on, startActivity throws for an intent no activity resolves, so the
        // second click takes the no-player path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        App.click(main, main.getString(R.string.music_player));
        assertEquals("No music player found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoTextUsesTheAssetFont() {
        TextView info = App.start().get().findViewById(R.id.infoTextView);
        ShadowLegacyTypeface font = (ShadowLegacyTypeface) shadowOf(info.getTypeface());
        // The typeface shadow keeps the asset path it was made from as its family name.
        assertEquals("fonts/DejaVuSans.ttf", font.getFontDescription().getFamilyName());
    }
}
