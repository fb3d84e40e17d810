/*
 * Tests two rate prompts: a custom rate dialog that the third press of play or a back press brings
 * up, and PlaybackController's AlertDialog, which waits until the start-up hint is closed. Both
 * buttons open the app's store page, and when no activity can take it they only close their
 * dialogs. startAndCloseHint dismisses the hint first, so any later dialog is the latest shown.
 */
package hf.proworks.volumebooster.black.edition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /**
     * The store page the custom dialog's button and PlaybackController's positive button both
     * open.
     */
    private static final String STORE_PAGE = "market://details?id=hf.proworks.volumebooster.black.edition";

    private static MainActivity startAndCloseHint() {
        MainActivity main = App.start().get();
        // The hint is closed, and idle(0) runs whatever that posts before the test goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.gotItButton).performClick();
        App.idle(0);
        return main;
    }

    private static void pressPlay(MainActivity main, int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(R.id.playImageView).performClick();
        }
    }

    @Test
    public void thirdPressShowsRateDialogAndLovingItStopsIt() {
        MainActivity main = startAndCloseHint();
        pressPlay(main, 2);
        // Two presses add nothing, so the hint is still the one dialog counted.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        pressPlay(main, 1);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());

        rate.findViewById(R.id.i_love_it).performClick();
        assertFalse(rate.isShowing());
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());

        MainActivity next = startAndCloseHint();
        pressPlay(next, 3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void ownPromptWaitsForTheHintAndOpensStorePage() {
        // With the rater told not to show again, the third press can only bring up the
        // AlertDialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putBoolean("dontshowagain", true).commit();
        MainActivity main = App.start().get();
        pressPlay(main, 3);
        // While the hint is up, no AlertDialog is made at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ShadowDialog.getLatestDialog().findViewById(R.id.gotItButton).performClick();
        App.idle(0);
        pressPlay(main, 3);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(STORE_PAGE, store.getDataString());
    }

    @Test
    public void rateButtonsWithoutStoreOnlyCloseTheirDialogs() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity main = startAndCloseHint();
        pressPlay(main, 3);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.i_love_it).performClick();
        assertFalse(rate.isShowing());
        // A store launch that fails leaves dontshowagain unset.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));

        pressPlay(main, 3);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(0);
        assertFalse(prompt.isShowing());
    }

    @Test
    public void backShowsDueRateDialogFirstThenCloses() {
        MainActivity main = startAndCloseHint();
        // The first back shows the due rate dialog and keeps the activity open; the second
        // finishes it.
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
