/*
 * Decides when to show a rating dialog and shows it, keeping its counters in the private
 * "apprater" preferences. Each shouldShowPrompt call counts as a launch. Once the time wait
 * passes, it shows the dialog, records the time and switches this instance off. The dialog's first
 * button opens the store page and, when that succeeds, stores the opt-out flag that makes later
 * checks return early.
 */
package app.boost;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import hf.proworks.volumebooster.black.edition.R;

public class AppRater {

    private Context context;

    private SharedPreferences prefs;

    /**
     * Cleared once the dialog has been shown, so later calls on this instance return true before
     * touching any counter.
     */
    private Boolean enabled = true;

    public AppRater(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    private void showRateDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button iLoveItButton = dialog.findViewById(R.id.i_love_it);
        iLoveItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The opt-out flag is stored only if startActivity returns; when no app
                    // handles the market link, the exception skips it, so the prompt can come
                    // back.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        Button maybeLaterButton = dialog.findViewById(R.id.maybe_later);
        maybeLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button coolAppButton = dialog.findViewById(R.id.another_cool_app_btn);
        coolAppButton.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Returns true on the early paths and when the wait has not passed, and false when it has just
     * shown the dialog.
     */
    public Boolean shouldShowPrompt() {


        final int days = 0, launches = 0;

        if (!enabled || prefs.getBoolean("dontshowagain", false)) {
            return true;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        editor.apply();

        long waitLaunches = launches;
        if (launch_count < waitLaunches) {
            return false;
        }

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        // Wait at least n days before opening
        long waitMillis = days * DateUtils.DAY_IN_MILLIS;
        if (launch_count >= waitLaunches) {
            // date_firstlaunch defaults to 0 and is rewritten on each showing, so the wait counts
            // from the last showing; with days at 0, waitMillis is 0 and any current time passes.
            if (System.currentTimeMillis() >= date_firstLaunch + waitMillis) {
                showRateDialog();
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();
                enabled = false;
                return false;
            }
        }

        return true;
    }
}
