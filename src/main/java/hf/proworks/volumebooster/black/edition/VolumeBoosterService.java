/*
 * A sticky service that, on each start, reads the "MATVol" preferences and passes a level to
 * AudioEffects: 100 when "boosted" is true, otherwise 0. It adds the session-specific boost only
 * when SessionIdReceiver has stored a non-zero session id.
 */
package hf.proworks.volumebooster.black.edition;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import app.boost.AudioEffects;

public class VolumeBoosterService extends Service {
    /**
     * This field is static and set only by init; applyVolume reads it, so init must run before
     * applyVolume.
     */
    private static SharedPreferences prefs;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        init(VolumeBoosterService.this);
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("MATVol", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Running init again here sets prefs even after a restart. Any failure is printed, and
            // the service still returns START_STICKY, which asks the system to recreate it if it
            // is killed.
            init(VolumeBoosterService.this);
            int level = (prefs.getBoolean("boosted", true) ? 100 : 0);
            applyVolume(level);
        } catch (Exception e) { e.printStackTrace(); }
        return START_STICKY;
    }

    private static void applyVolume(int level) {
        int sessionId = prefs.getInt("audioSession", 0);
        AudioEffects.setEqualizerLevel(level);
        AudioEffects.setLoudnessGain(level);
        if (0 != sessionId) {
            AudioEffects.applyBoost(level, sessionId);
        }
    }
}
