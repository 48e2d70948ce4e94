package com.lorvimex.androidplugin.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the ringtone while started; destroying the service stops it.
 */
public class AlarmService extends Service {
    // Using a manager (see below).

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ask the manager to play the ring tone.
        AlarmRingManager.getInstance().play(this);

        // The service is not recreated after being killed, so ringing does not resume on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Ask the manager to stop the ring tone.
    	
        AlarmRingManager.getInstance().stop();
    }
}
