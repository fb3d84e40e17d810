/*
 * Forwards system volume-change broadcasts for the music stream to one listener held in a static
 * field. register creates and registers a fresh receiver on each call and replaces the listener,
 * so only the latest listener is told.
 */
package app.boost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class VolumeChangeReceiver extends BroadcastReceiver {
    private static VolumeListener listener;
    
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without the stream extra is treated as the music stream.
        int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC);
        
    	if (listener != null && AudioManager.STREAM_MUSIC == streamType) {
    		listener.onVolumeChanged(streamType); 
    	}    	
    }
      
    public interface VolumeListener {
        void onVolumeChanged(int streamType);
    }
    
    public static void register(Context context, VolumeListener listener) {
		VolumeChangeReceiver receiver = new VolumeChangeReceiver();
		IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
		
		context.registerReceiver(receiver, filter);		
		VolumeChangeReceiver.listener = listener;
	}	
}
