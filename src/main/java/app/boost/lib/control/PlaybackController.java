package app.boost.lib.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.boost.AppRater;
import hf.proworks.volumebooster.black.edition.R;

/**
 * Holds the app's own rate prompt back until the start-up hint is gone and shows it only while the
 * activity is in front; also decides whether back may close the activity.
 */
public class PlaybackController {
    private Activity activity;
    private String packageName;
    private boolean ready = false;
    private boolean resumed = false;
    private AlertDialog dialog = null;

    public PlaybackController(Activity activity, String packageName) {
        this.activity = activity;
        this.packageName = (null == packageName ? activity.getPackageName() : packageName);
    }

    public void init() {
        ready = false;
    }

    public void resetState() {
        ready = true;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void stop() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void promptRate() {
        if (!ready || !resumed) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            })
            .setNegativeButton(R.string.no_thanks, null)
            .show();
    }

    /**
     * Returns false when the rater has just shown its own dialog, so back closes that dialog
     * instead of the activity.
     */
    public boolean confirmExit(AppRater appRater) {
        return appRater.shouldShowPrompt();
    }
}
