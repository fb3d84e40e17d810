/*
 * Registers a fresh receiver for the music player track-change action and hands each broadcast's
 * artist and track extras to the listener given at registration.
 */
package app.boost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Passes the artist and title of the track-change broadcasts that music players send to a
 * listener.
 */
public class ConfigFetcher extends BroadcastReceiver {
    private ConfigListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra gives null for either extra the broadcast lacks, and that null is passed
        // on as is.
        listener.onConfig(intent.getStringExtra("artist"), intent.getStringExtra("track"));
    }

    public interface ConfigListener {
        void onConfig(String artist, String title);
    }

    public static void fetch(Context context, ConfigListener listener) {
        ConfigFetcher receiver = new ConfigFetcher();
        IntentFilter filter = new IntentFilter("com.android.music.metachanged");

        // The listener is set before registering because onReceive uses it with no null check.
        receiver.listener = listener;
        context.registerReceiver(receiver, filter);
    }
}
