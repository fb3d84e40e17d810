/*
 * Imitates headset media buttons by sending a key-down then key-up pair for play/pause, next or
 * previous through the AudioManager, which delivers them to whichever player currently takes media
 * keys.
 */
package app.boost;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Sends media key presses to the active music player, as a headset's buttons would.
 */
public class MediaControls {
    public static void play(Context context) {
        pressKey(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public static void next(Context context) {
        pressKey(context, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public static void previous(Context context) {
        pressKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    private static void pressKey(Context context, int keyCode) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Down then up form one complete press, and MediaButtonsTest checks this exact order for
        // each key.
        am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
