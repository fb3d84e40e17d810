/*
 * Stores the audio session id carried by a broadcast in the "MATVol" preferences, where
 * VolumeBoosterService reads it, and then starts that service.
 */
package hf.proworks.volumebooster.black.edition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;

public class SessionIdReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        int sessionId = 0;
        String action = null;
		try {
		    action = intent.getAction();
	        // A missing extra, or a failure while reading the intent, leaves the id at 0, which
	        // the service treats as no session.
	        sessionId = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
		} catch (Exception e) { e.printStackTrace(); }

        SharedPreferences prefs = context.getSharedPreferences("MATVol", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("audioSession", sessionId);
        editor.apply();

        // The service is started only when the intent has an action, but the id is stored either
        // way.
        if (null != action)
        {
            try {
                Intent startIntent = new Intent(context, VolumeBoosterService.class);
                context.startService(startIntent);
            } catch (Exception e) { e.printStackTrace(); }
        }
	}
}
