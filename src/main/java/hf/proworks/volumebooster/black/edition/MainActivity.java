/*
 * Main screen of the booster. A dial sets a level where 1000 is full, and that level is written to
 * each enabled stream (music, system, alarm) as a share of the stream's maximum and saved in the
 * "MATVol" preferences shared with NotificationService. The boost toggle saves "boosted" and asks
 * NotificationService to redraw its notification. While resumed, the activity installs a static
 * listener through which the service pushes state changes back. Media buttons go through
 * MediaControls, and each press reschedules play-icon refreshes and counts toward the rating
 * check; volume broadcasts move the dial to match system changes.
 */
package hf.proworks.volumebooster.black.edition;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.boost.AppRater;
import app.boost.ConfigFetcher;
import app.boost.MediaControls;
import app.boost.VolumeChangeReceiver;
import app.boost.lib.control.PlaybackController;

public class MainActivity extends Activity {

    private AppRater appRater = null;
    private PlaybackController playbackController = null;
    private Vibrator vibrator = null;   
    private ImageView boostImage = null;
    private PotentiometerView potentiometer = null;
    private SharedPreferences prefs;
    private String artist = null;
    private String trackTitle = null;
    private TextView infoText = null;
    private Handler handler = null;
    private Runnable trackInfoUpdater = null;
    private Runnable playIconUpdaterA = null;
    private Runnable playIconUpdaterB = null;
    private Runnable playIconUpdaterC = null;   
    private AudioManager audioManager;
    /**
     * These arrays share one index: 0 music, 1 system (driven by the ring toggle), 2 alarm.
     */
    private int[] checkBoxIds = { R.id.mediaCheckBox, R.id.ringCheckBox, R.id.alarmCheckBox };
    private boolean[] streamEnabled = { true, true, true }; 
    private int[] streamTypes = { AudioManager.STREAM_MUSIC, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_ALARM };        
    /**
     * Filled by initStreamMaxVolumes, which must run before any volume is applied.
     */
    private int[] maxVolumes = { 1, 1, 1 };
    private int volume = 1000;
    /**
     * Counts media-button presses; each third press runs the rating check and resets to zero.
     */
    private int pressCount = 0;
    private Boolean boosted = false;
    private Dialog popupDialog;
    private ImageView[] streamIcons; 
	private int[] enabledIcons = { 
	    R.drawable.music_enabled, 
	    R.drawable.phone_enabled, 
	    R.drawable.alarm_enabled 
	};	
	private int[] disabledIcons = { 
	    R.drawable.music_disabled, 
	    R.drawable.phone_disabled, 
	    R.drawable.alarm_disabled 
	};
	
	/**
	 * Builds the headphone hint. Closing it by either button resets the playback controller's
	 * state, and the stop button also stores showPopupDialog false so maybeShowPopup no longer
	 * builds it.
	 */
	private void createPopupDialog() {
		popupDialog = new Dialog(this, R.style.CustomAlertDialog);
			
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_dialog);

		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				playbackController.resetState();				
			}
        });
		
		TextView text = popupDialog.findViewById(R.id.textView1);
		text.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));
		
	    Button gotItButton = popupDialog.findViewById(R.id.gotItButton);
	    gotItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
	    });
	    
	    Button stopItButton = popupDialog.findViewById(R.id.stopItButton);
	    stopItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("showPopupDialog", false);
				editor.apply();
				popupDialog.dismiss();
			}
	    });		
	}	
	
    private void updatePlayIcon() {
        ImageView imageView = findViewById(R.id.playImageView);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int resId = am.isMusicActive() ? R.drawable.pause : R.drawable.play;
        imageView.setImageResource(resId);
    }    
    
    private void updateTrackInfo() {
    	// A null title leaves an empty first line; the artist, when known, goes on the second.
    	String text = (null == trackTitle ? "" : trackTitle);
    	
    	if (null != artist) {
    		text += "\n" + artist;
    	}
    	infoText.setText(text);
    }     
    
    private void updateInfoText() {
    	String text = "Volume Booster";
    	
    	text += "\n" + (boosted ? "ON" : "OFF");
    	infoText.setText(text);      	

    	// When track details are known they replace the ON/OFF text two seconds later; removing
    	// the pending runnable first keeps repeated calls to one swap.
    	if (null != trackTitle || null != artist) {			
        	handler.removeCallbacks(trackInfoUpdater);
        	handler.postDelayed(trackInfoUpdater, 1000 * 2);
		}
    }
    
	
	protected void maybeShowPopup() {		
		AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE); 
		boolean wiredHeadsetOn = am.isWiredHeadsetOn(); 
		boolean showPopupDialog = prefs.getBoolean("showPopupDialog", true);

		// Without a wired headset, and unless the user opted out, the hint is shown and its
		// dismissal resets the controller; otherwise the reset runs after one second.
		if (!wiredHeadsetOn && showPopupDialog) {
			createPopupDialog();
			popupDialog.show();
		} 
		else {
		    new Handler().postDelayed(new Runnable() {
		        @Override
		        public void run() {
					playbackController.resetState();
		        }
		    }, 1000);			
		}
	}
	
    protected void saveVolume(int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("volume", value);
		editor.apply();    	
    }	
	    
    protected void applyStreamVolume(int id, int value, int systemSoundFlag) {
		// Maps a level out of 1000 onto the stream's steps and truncates. Example: 500 with a
		// maximum of 15 gives 0.5 * 15 = 7.5, set as 7.
		float percent = (float) value / 1000;
		float level = percent * maxVolumes[id];
		
		try {
			audioManager.setStreamVolume(streamTypes[id], (int) level, systemSoundFlag);
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
    }   
    
	protected void saveStreamEnabled(int id, boolean enabled) {
		SharedPreferences.Editor editor = prefs.edit();
		
		streamEnabled[id] = enabled;
		editor.putBoolean("stream_" + id, enabled);			
		editor.apply();
	}     
	
	protected void initStreamMaxVolumes() {
		for (int i = 0; i < streamEnabled.length; i++) {
			maxVolumes[i] = audioManager.getStreamMaxVolume(streamTypes[i]);
			
			if (volume > maxVolumes[i]) {
				volume = maxVolumes[i];
			}			
		}		
	}
	
	protected void applyVolume(int value) {
		// Only the first enabled stream gets FLAG_REMOVE_SOUND_AND_VIBRATE; the flag is cleared to
		// 0 for the others. With no stream enabled, nothing changes.
		int systemSoundFlag = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
		for (int i = 0; i < streamEnabled.length; i++) {
			if (streamEnabled[i]) {
				applyStreamVolume(i, value, systemSoundFlag);
				systemSoundFlag = 0;
			}
		}		
    } 
	
	/**
	 * Each stream_i preference defaults to the current array value; prefs must be opened and
	 * streamIcons filled first, as onCreate arranges.
	 */
	protected void restoreStreamStates() {		
		for (int i = 0; i < streamEnabled.length; i++) {
			ImageView iv = findViewById(checkBoxIds[i]);
			Boolean enabled = prefs.getBoolean("stream_" + i, streamEnabled[i]);
		    
			iv.setImageResource(enabled ? R.drawable.button_on : R.drawable.button_off);
			streamIcons[i].setImageResource(enabled ? enabledIcons[i] : disabledIcons[i]);
		    streamEnabled[i] = enabled;
		}  
	}
	
	public void registerInteraction() {				
        // Only the pending one-second refresh is cancelled; two- and three-second refreshes from
        // earlier presses stay queued, and extra runs just redraw the icon.
        handler.removeCallbacks(playIconUpdaterA);
        handler.postDelayed(playIconUpdaterA, 1000);
        handler.postDelayed(playIconUpdaterB, 2000);
        handler.postDelayed(playIconUpdaterC, 3000);	
        
        if (++pressCount == 3) { 
            // shouldShowPrompt returns true on its early paths and while the wait has not passed;
            // promptRate runs only then, and the counter resets either way.
            if (appRater.shouldShowPrompt()) {
                playbackController.promptRate();
			}
            pressCount = 0;
        }	
        
        vibrator.vibrate(10);    			
	}
	
    public void onAlarmCheckboxClicked(View view) {
    	// Turning a stream on sets it at once to the saved level with the system volume UI shown;
    	// turning it off leaves its current volume as it is.
    	if (streamEnabled[2]) { 	
    		saveStreamEnabled(2, false);
     		
			((ImageView) view).setImageResource(R.drawable.button_off);
			streamIcons[2].setImageResource(R.drawable.alarm_disabled);
    	}
    	else {
    		saveStreamEnabled(2, true); 
    		applyStreamVolume(2, prefs.getInt("volume", 1000), AudioManager.FLAG_SHOW_UI);
    		
			((ImageView) view).setImageResource(R.drawable.button_on);
			streamIcons[2].setImageResource(R.drawable.alarm_enabled);
    	}   
    	vibrator.vibrate(30);      	 	
    }
    
    @Override
    public void onBackPressed() {
        // confirmExit receives the AppRater and decides whether the back press closes the screen.
        if (playbackController.confirmExit(appRater)) {
            super.onBackPressed();
        }
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				 
        playbackController = new PlaybackController(this, null);
		setContentView(R.layout.activity_main);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        initStreamMaxVolumes();
        streamIcons = new ImageView[streamEnabled.length];
        streamIcons[0] = findViewById(R.id.mediaImageView);
        streamIcons[1] = findViewById(R.id.ringImageView);
        streamIcons[2] = findViewById(R.id.alarmImageView);
        prefs = this.getSharedPreferences("MATVol", MODE_PRIVATE);
        restoreStreamStates();   
        appRater = new AppRater(this);        
        boosted = prefs.getBoolean("boosted", true); 
        NotificationService.sendAction(this, "action_init");
        // Saved level, 1000 when none is stored; this local drives the dial and the first
        // applyVolume.
        int volume = prefs.getInt("volume", 1000);
        
        boostImage = findViewById(R.id.boostImageView);
        boostImage.setImageResource(boosted ? R.drawable.button_enabled : R.drawable.button_disabled); 
        
        infoText = findViewById(R.id.infoTextView);   
        // updateInfoText reaches the handler only when track details are set; both are still null
        // here, before the handler is created below.
        updateInfoText();
        
	    potentiometer = findViewById(R.id.potentiometerView);
	    potentiometer.setProgress(volume);
	    potentiometer.setOn(boosted);	    
        potentiometer.setPotentiometerListener(new PotentiometerView.ProgressListener() {
            @Override
            public void onProgress(int progress) { 
            	// Readings above 990 snap to 1000 so the top of the dial reaches full volume. On a
            	// 15-step stream, 995 would give 14.925, truncated to 14, while 1000 gives 15.
            	if (990 < progress) {
            		progress = 1000;
            	}
            	applyVolume(progress);
            	saveVolume(progress);
            }
        });
        // Runs after maxVolumes and streamEnabled are loaded, so the saved level scales against
        // real maxima.
        applyVolume(volume);         
                             
	    playbackController.init(); 
	    handler = new Handler();
        trackInfoUpdater = new Runnable() { 
            @Override
            public void run() {
                updateTrackInfo();
            }
        }; 
        playIconUpdaterA = new Runnable() { 
            @Override
            public void run() {
                updatePlayIcon();
            }
        };    
        playIconUpdaterB = new Runnable() { 
            @Override
            public void run() {
                updatePlayIcon();
            }
        };    
        playIconUpdaterC = new Runnable() { 
            @Override
            public void run() {
                updatePlayIcon();
            }
        };           
	    
	    // Once details arrive, each later updateInfoText schedules the swap back to them.
	    ConfigFetcher.fetch(this, new ConfigFetcher.ConfigListener() {
	    	public void onConfig(String artist, String title) {
				MainActivity.this.artist = artist;
				MainActivity.this.trackTitle = title;
				
				updateTrackInfo();
	    	}
	    });   
     
        VolumeChangeReceiver.register(this, new VolumeChangeReceiver.VolumeListener() {
            public void onVolumeChanged(int streamType) {
                // The receiver forwards only the music stream, so this reads that stream's current
                // and maximum steps.
                int streamVolume = audioManager.getStreamVolume(streamType);
                int maxVolume = audioManager.getStreamMaxVolume(streamType);
                // Example: 7 of 15 gives 46.66 percent, so progress becomes 466.
                float percent = (float) streamVolume / maxVolume;
                
                percent *= 100;
             	
                potentiometer.setProgress((int) (percent * 10));
                updateInfoText();
            }
        });	    
	    
        maybeShowPopup();
    }

    /**
     * Same toggle as the alarm handler, for index 0, the music stream.
     */
    public void onMediaCheckboxClicked(View view) {
    	if (streamEnabled[0]) { 
			saveStreamEnabled(0, false);
			
			((ImageView) view).setImageResource(R.drawable.button_off);
			streamIcons[0].setImageResource(R.drawable.music_disabled);
    	}
    	else {
			saveStreamEnabled(0, true);
			applyStreamVolume(0, prefs.getInt("volume", 1000), AudioManager.FLAG_SHOW_UI);
			
			((ImageView) view).setImageResource(R.drawable.button_on);
			streamIcons[0].setImageResource(R.drawable.music_enabled); 
    	}
    	vibrator.vibrate(30);
    }

    public void onNextButtonClick(View view) {
        MediaControls.next(this);
        registerInteraction();
    }
    
    @Override
    public void onPause () {
        // Cleared so the service no longer updates this activity's views while it is paused;
        // onResume installs a fresh listener.
        NotificationService.stateListener = null;
    	
    	super.onPause();
        playbackController.pause();    
    }    
    
    public void onPlayButtonClick (View view) {
        MediaControls.play(this);
        registerInteraction();
    }     
    
    public void onPrevButtonClick(View view) {
        MediaControls.previous(this);
        registerInteraction();
    }

	@Override
	protected void onResume() {
        NotificationService.stateListener = new NotificationService.NotificationStateListener() {
        	@Override
			public void onStateChanged() {
				// Reads the flag from preferences, which the service writes before calling back.
				boosted = prefs.getBoolean("boosted", true);
				
				boostImage.setImageResource(boosted ? R.drawable.button_enabled : R.drawable.button_disabled); 
				potentiometer.setOn(boosted);
				updateInfoText();
			}
		};    	
		
		super.onResume();
        playbackController.resume();
        
        updatePlayIcon(); 		
	}    

    /**
     * Same toggle as the alarm handler, for index 1, which drives the system stream.
     */
    public void onRingCheckboxClicked(View view) {
    	if (streamEnabled[1]) { 
			saveStreamEnabled(1, false);
			
			((ImageView) view).setImageResource(R.drawable.button_off);
			streamIcons[1].setImageResource(R.drawable.phone_disabled);
    	}
    	else {
			saveStreamEnabled(1, true);
			applyStreamVolume(1, prefs.getInt("volume", 1000), AudioManager.FLAG_SHOW_UI);
			
			((ImageView) view).setImageResource(R.drawable.button_on);
			streamIcons[1].setImageResource(R.drawable.phone_enabled); 
    	}   
    	vibrator.vibrate(30);    	
    }     
    
    public void onSettingsButtonClick(View view) {
    	try {
            startActivity(new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER));
    	}  
    	catch (Exception e) {
    		Toast.makeText(this, "No music player found", Toast.LENGTH_LONG).show();
		}
    }     

    public void onSpeakersClick(View view) {
		boosted = !boosted;	
		
		// Turning boost on saves 1000, moves the dial there and sets only the music stream to its
		// full maximum, whatever the toggles say; turning it off changes no volume.
		if (boosted) {
			saveVolume(1000);	    	      
			potentiometer.setProgress(1000);
			applyStreamVolume(0, 1000, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
				
		updateInfoText(); 		
		boostImage.setImageResource(boosted ? R.drawable.button_enabled : R.drawable.button_disabled); 
		potentiometer.setOn(boosted);
		vibrator.vibrate(40);
		
		// Saved before sendAction so the service's action_init reads the new flag.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("boosted", boosted);
		editor.apply();		
        NotificationService.sendAction(this, "action_init");
        Toast.makeText(this, boosted ? "Boost ON" : "Boost OFF", Toast.LENGTH_LONG).show();
        
		// The rating check runs only after switching boost off.
		if (!boosted && appRater.shouldShowPrompt()) {
            playbackController.promptRate();
		}      
    }    

	@Override
	protected void onStart() {
		super.onStart();
	}    
	
    @Override
    protected void onStop() {
        playbackController.stop();
        super.onStop();
    }		
}
