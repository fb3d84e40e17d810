/*
 * Short-lived service that keeps the boost state in the shared "MATVol" preferences and mirrors it
 * in a low-importance media-style notification. Each start handles one action. action_start and
 * action_stop set and save the flag, redraw the notification and call the static listener that the
 * activity installs while resumed; action_init only redraws from the saved flag. Each start with a
 * non-null intent then starts VolumeBoosterService, and the service stops itself at the end of
 * every command. The notification's button fires a PendingIntent back into this service with the
 * opposite action, so tapping it toggles the state.
 */
package hf.proworks.volumebooster.black.edition;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class NotificationService extends Service {
    public static interface NotificationStateListener {
        void onStateChanged();
    }
    
    /**
     * Set by MainActivity in onResume and cleared in onPause; null means there is no screen to
     * update.
     */
    public static NotificationStateListener stateListener;

    /**
     * Static so the status text and flag outlive each instance, which stops itself after every
     * command.
     */
    private static String statusText;
    private static boolean boosted;
    
    private SharedPreferences prefs = null;

    private void showNotification() {
        final int NOTIFICATION_ID = 710927;
        String CHANNEL_ID = "100.5.proworks";
        
        // Notification channels exist only from Android O, so older versions skip this and the
        // builder's channel id goes unused there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "Volume Booster BE";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
        }        
        Intent intent = new Intent(this, NotificationService.class);
        
        // The tap action always flips the state: when boosted it sends action_stop, otherwise
        // action_start. The same PendingIntent backs both the wearable action and the notification
        // button.
        intent.setAction(boosted ? "action_stop" : "action_start");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        NotificationCompat.Action action = boosted 
        ? new NotificationCompat.Action(R.drawable.watch_on, "ON", pendingIntent)
        : new NotificationCompat.Action(R.drawable.watch_off, "OFF", pendingIntent);
        NotificationCompat.WearableExtender wearableExtender =  new NotificationCompat.WearableExtender().addAction(action);
        Bitmap largeImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Bitmap wearableImage = BitmapFactory.decodeResource(getResources(), R.drawable.bgr);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(largeImage);
        builder.setContentTitle("Volume Booster Pro");
        builder.setContentText(statusText);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        
        // Add actions
        String txt = boosted ? "OFF" : "ON";
        int icon = boosted ? R.drawable.notify_mute : R.drawable.notify_boost;
        
        builder.addAction(new NotificationCompat.Action.Builder(icon, txt, pendingIntent).build());
        
        androidx.media.app.NotificationCompat.MediaStyle ms = new androidx.media.app.NotificationCompat.MediaStyle();
        // Index 0 is the only action added to the builder, so the compact view shows that toggle.
        ms.setShowActionsInCompactView(new int[] { 0 });
        builder.setStyle(ms);
        
        Intent startIntent = new Intent(this, StartActivity.class);
        
        // Tapping the notification body opens StartActivity in a fresh task, clearing any existing
        // one.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        notificationManager.notify(NOTIFICATION_ID, builder.build()); 
    }

    public static void sendAction(Context context, String action) {
        Intent i = new Intent(context, NotificationService.class);
        
        i.setAction(action);
        context.startService(i);
    }
    
    private void saveBoosted(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("boosted", value);
		editor.apply();
    } 

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() { 
    	prefs = this.getSharedPreferences("MATVol", MODE_PRIVATE);
    }

    @Override
    public void onDestroy() { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent restartIntent;

        if (null != intent) {
            String action = intent.getAction();
            
            if (null != action) {
            	// Read before the branches; only action_init uses it, since start and stop set the
            	// flag explicitly.
            	boolean boosted = prefs.getBoolean("boosted", true);
            	NotificationStateListener stateListener;
            	
                if (action.equalsIgnoreCase("action_start")) {
                    NotificationService.boosted = true; 
                    saveBoosted(true);
                    statusText = "Boost: ON"; 
                    showNotification();
                    
                    stateListener = NotificationService.stateListener;
                    
                    if (null != stateListener) {
                    	stateListener.onStateChanged(); 
                    }
                }
                else if (action.equalsIgnoreCase("action_stop")) {
                    NotificationService.boosted = false;
                    saveBoosted(false); 
                    statusText = "Boost: OFF";
                    showNotification();
                    
                    stateListener = NotificationService.stateListener;
                    
                    if (null != stateListener) {
                    	stateListener.onStateChanged(); 
                    }                      
                }
                else if (action.equalsIgnoreCase("action_init")) {
                    String txt = boosted ? "ON" : "OFF";
                    
                    NotificationService.boosted = boosted;
                    // When off, the status line is left empty rather than showing OFF.
                    statusText = boosted ? "Boost: " + txt : "";
                    showNotification();
                }                
            }
            
            // Runs for every non-null intent, including one with a null or unknown action.
            restartIntent = new Intent(this, VolumeBoosterService.class);
            startService(restartIntent);
        }
        // stopSelf ends the service after each command, so state lives in the static fields and
        // preferences, not in the instance.
        stopSelf();
        return START_STICKY;
    }
}
