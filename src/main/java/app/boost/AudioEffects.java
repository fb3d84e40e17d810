/*
 * Applies Android audio effects from a level where 100 means full strength. A global equalizer and
 * loudness enhancer on session 0 are created lazily and kept in static fields. applyBoost rebuilds
 * an enhancer, equalizer and bass boost for one audio session and keeps them so the next call can
 * release them. Each setter scales the level into the effect's range: a share of the top band
 * level, of 8000 millibels of gain, or of 1000 bass strength.
 */
package app.boost;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;

public class AudioEffects { 
	private static Equalizer equalizer;
	private static LoudnessEnhancer loudnessEnhancer;
	// The effects of the last applyBoost call, released when the next call replaces them.
	private static LoudnessEnhancer sessionLoudnessEnhancer;
	private static Equalizer sessionEqualizer;
	private static BassBoost sessionBassBoost;
			
	private static Equalizer createEqualizer() {
		Equalizer result = null;
		
		try {
			// Highest priority on session 0, the global output mix; on failure null is returned,
			// and callers skip their work and retry creation on their next call.
			result = new Equalizer(Integer.MAX_VALUE, 0);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;						
	}	
	
	public static void setEqualizerLevel(int value) {
		float percent = (float) value / 100;		
		
		if (null == equalizer) {
			equalizer = createEqualizer();
		}

		if (null != equalizer) {
			try {
				// Example: level 50 with a top band level of 1500 gives 0.5 * 1500 = 750 for every
				// band.
				int maxLevel = equalizer.getBandLevelRange()[1];
				float level = percent * maxLevel;

				for (short i = 0, bands = equalizer.getNumberOfBands(); i < bands; i++)
					equalizer.setBandLevel(i, (short) level);

				equalizer.setEnabled(true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}  
		} 		
	}	
	
	public static void applyBoost(int value, int sessionId) {
		float percent = (float) value / 100;
		// Example: level 25 gives 0.25 * 8000 = 2000 millibels.
		float targetGain = percent * 8000;

		// Each effect has its own try, so one that fails to create does not stop the other two.
		try {
			if (null != sessionLoudnessEnhancer)
				sessionLoudnessEnhancer.release();
			LoudnessEnhancer loudnessEnhancer = sessionLoudnessEnhancer = new LoudnessEnhancer(sessionId);

			if (!loudnessEnhancer.getEnabled())
				loudnessEnhancer.setEnabled(true);

			if (targetGain != loudnessEnhancer.getTargetGain()) {
				loudnessEnhancer.setTargetGain((int) targetGain);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (null != sessionEqualizer)
				sessionEqualizer.release();
			Equalizer equalizer = sessionEqualizer = new Equalizer(Integer.MAX_VALUE, sessionId);
			int maxLevel = equalizer.getBandLevelRange()[1];
			float level = percent * maxLevel;

			for (short i = 0, bands = equalizer.getNumberOfBands(); i < bands; i++) {
				equalizer.setBandLevel(i, (short) level);
			}

			equalizer.setEnabled(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (null != sessionBassBoost)
				sessionBassBoost.release();
			BassBoost bassBoost = sessionBassBoost = new BassBoost(Integer.MAX_VALUE, sessionId);
			// Level 100 gives 1000, the top of the strength range; the cast truncates fractions.
			bassBoost.setStrength((short) (percent * 1000));
			bassBoost.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private static LoudnessEnhancer createLoudnessEnhancer() {
		LoudnessEnhancer result = null;

		try {
			result = new LoudnessEnhancer(0);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}		
		return result;						
	}	

	public static void setLoudnessGain(int value) {
		float percent = (float) value / 100;	
		float targetGain = percent * 8000;
		
		if (null == loudnessEnhancer) {
			loudnessEnhancer = createLoudnessEnhancer();
		}
		
		if (null != loudnessEnhancer) {
			try {
				loudnessEnhancer.setEnabled(true);
				loudnessEnhancer.setTargetGain((int) targetGain);
				
				if (!loudnessEnhancer.getEnabled()) {
					loudnessEnhancer.setEnabled(true);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
}
