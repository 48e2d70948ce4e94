/*
 * Process-wide singleton that AlarmService uses to ring the default alarm tone. play raises a
 * quiet ring volume, then starts the ringtone, and stop halts it. The Ringtone is created on the
 * first play and reused afterwards, so later calls keep the tone chosen at that first play.
 */
package com.lorvimex.androidplugin.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class AlarmRingManager {
	
	private static AlarmRingManager instance;
	private Ringtone ringtone;
	private AudioManager audioManager;
	
	
	public static AlarmRingManager getInstance() {
		if (instance == null) {
			instance = new AlarmRingManager();
		}
		return instance;
	}
	
	public AlarmRingManager() {
	    
    }
	
	public void play(Context context) {
		if (audioManager == null) {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// Example: volume 3 of 7 gives about 0.43, which is below half, so the ring stream is set
		// to maximum.
		float percent = (float) currentVolume / maxVolume;
		
		if (percent < 0.5) {
			audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVolume, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
		}
		
		
		Uri ringtoneUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		// Falls back to the default ringtone when no default alarm tone is set.
		if (ringtoneUri == null) {
			ringtoneUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		
		// Only the first context and URI are used; later calls replay the cached Ringtone.
		if (ringtone == null) {
			ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
		}
		
		ringtone.play();

	}
	
	public void stop() {
		if (ringtone != null) {
			ringtone.stop();
		}
	}
	
}
