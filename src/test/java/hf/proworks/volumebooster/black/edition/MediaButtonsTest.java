/*
 * Checks that the play, next and previous controls each send a down then up media key pair, in
 * that order, that the play image turns to pause once music is reported active, and that a
 * track-change broadcast puts the title and artist in the info text.
 */
package hf.proworks.volumebooster.black.edition;

import static android.view.KeyEvent.KEYCODE_MEDIA_NEXT;
import static android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
import static android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonsTest {
    @Test
    public void buttonsPressMediaKeysAndPlayImageFollowsMusic() {
        MainActivity main = App.start().get();
        main.findViewById(R.id.playImageView).performClick();
        App.click(main, main.getString(R.string.next));
        App.click(main, main.getString(R.string.prev));

        List<String> keys = new ArrayList<String>();
        // Each dispatched event becomes an action:keycode string, so the whole sequence is
        // compared in one assertion.
        for (KeyEvent e : shadowOf(App.audio()).getDispatchedMediaKeyEvents()) {
            keys.add(e.getAction() + ":" + e.getKeyCode());
        }
        int down = KeyEvent.ACTION_DOWN, up = KeyEvent.ACTION_UP;
        assertEquals(List.of(down + ":" + KEYCODE_MEDIA_PLAY_PAUSE, up + ":" + KEYCODE_MEDIA_PLAY_PAUSE,
                down + ":" + KEYCODE_MEDIA_NEXT, up + ":" + KEYCODE_MEDIA_NEXT,
                down + ":" + KEYCODE_MEDIA_PREVIOUS, up + ":" + KEYCODE_MEDIA_PREVIOUS), keys);

        assertEquals(R.drawable.play, App.imageOf(main, R.id.playImageView));
        shadowOf(App.audio()).setIsMusicActive(true);
        // The image changes only after the looper advances 1000 ms, so the activity checks music
        // state on a delay and not at once.
        App.idle(1000);
        assertEquals(R.drawable.pause, App.imageOf(main, R.id.playImageView));
    }

    @Test
    public void trackChangeShowsArtistAndTitle() {
        MainActivity main = App.start().get();
        main.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Nina").putExtra("track", "Sunrise"));
        // The receiver ConfigFetcher registers gets the broadcast once the looper idles; the text
        // shows the title first, then the artist.
        App.idle(0);
        assertEquals("Sunrise\nNina", App.infoText(main));
    }
}
