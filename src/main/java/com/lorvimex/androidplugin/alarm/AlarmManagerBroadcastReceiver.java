/*
 * Runs when an alarm fires. It posts the notification carried in the intent under the id it
 * carries, then starts AlarmService to ring. A partial wake lock is held over this work so the CPU
 * stays awake while it runs.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {
	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");

    wl.acquire();
    boolean isOneTime = false;
    Bundle extras = intent.getExtras();
	if (extras != null) {
			isOneTime = extras.getBoolean(AlarmConstants.ACTION.ONE_TIME, Boolean.FALSE);
	}
	
	
	Notification alarmNotification = intent.getParcelableExtra(AlarmConstants.ACTION.ALARM_NOTIFICATION);
	// A missing id reads as 0, and the check below then skips posting.
	int alarmNotificationId = intent.getIntExtra(AlarmConstants.ACTION.ALARM_NOTIFICATION_ID, 0);
	 /* Instantiate the NotificationManager */
	NotificationManager notificationManager = (NotificationManager) 
			context.getSystemService(Context.NOTIFICATION_SERVICE);
	
	// The notification is posted only when the manager, the notification and a non-zero id are all
	// present. The ring below starts either way.
	if(notificationManager != null && alarmNotification != null && alarmNotificationId != 0){
		/* Build the notification with the notification manager */
		notificationManager.notify(alarmNotificationId, alarmNotification);
	}
	
	Intent startIntent = new Intent(context, AlarmService.class);
	context.startService(startIntent);
	
	// Released before returning; startService only queues the start, so the ringing runs in the
	// service after this.
	wl.release();
}
}
