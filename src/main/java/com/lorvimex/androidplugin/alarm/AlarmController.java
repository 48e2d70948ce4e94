/*
 * Schedules alarms with AlarmManager; each alarm carries a prebuilt notification to
 * AlarmManagerBroadcastReceiver. The controller also starts and stops AlarmService directly. init
 * must run before any scheduling, cancel, stop or play call, because it sets context and am. Each
 * set method builds a notification, packs it with the shared id and the debug flag into a
 * broadcast intent keyed by requestCode, clamps the time and schedules the intent. cancelAlarm
 * finds an alarm again by that same requestCode.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.lorvimex.androidplugin.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmController {
	private Activity activity;
	private Context context;
	private AlarmManager am;
	private Utils utils;
	private String sharePrefName = "alarm_AUP";
	private String sharePrefKey = "alarm_key_AUP";
	/**
	 * Counts notifications built by this controller, so the number shown rises across alarms: the
	 * first shows 1, the next 2.
	 */
	private int numMessages = 0;
	private ArrayList<PendingIntent> pendingIntentlist = new ArrayList<PendingIntent>();
	private ArrayList<Integer> requestCodeCollection = new ArrayList<Integer>();
	private boolean isDebug = false;
	private AudioManager audioManager;

	public AlarmController(Activity act) {
		activity = act;
	}

	public void SetDebug(boolean val) 
	{
		isDebug = val;
	}

	/**
	 * Uses the application context so the services outlive the activity's lifetime. audioManager
	 * is fetched only on the first call.
	 */
	public void init() {
		context = activity.getApplicationContext();
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (audioManager == null) {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	public Notification createNotificationSimple(String alarmTitle,
			String alarmMessage, String alarmTickerMessage,
			boolean isVibrateOn, boolean isSoundOn) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);
		mBuilder.setContentTitle(alarmTitle);
		mBuilder.setContentText(alarmMessage);
		mBuilder.setTicker(alarmTickerMessage);
		Resources res = activity.getResources();
		// getIdentifier looks resources up by name at run time and returns 0 when the host app has
		// no such resource.
		int icon = res.getIdentifier("ic_launcher", "drawable", activity.getPackageName());
		int notificationAlertToneId = res.getIdentifier("alert", "raw",activity.getPackageName());
		mBuilder.setSmallIcon(icon);
		mBuilder.setNumber(++numMessages);
		// Ongoing and not auto-cancelled, so the notification stays until it is cancelled by id,
		// as stopAlarm does.
		mBuilder.setAutoCancel(false);
	    mBuilder.setOngoing(true);
	    
	    
	    if(isVibrateOn){
	    	// The values alternate wait and vibrate times in milliseconds: wait 1 s, vibrate 1 s,
	    	// pause 1 s, vibrate 1 s, pause 1 s.
	    	mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
	    }
	    
	    //Set the android light color to red
	    mBuilder.setLights(Color.RED, 3000, 3000);
	    
	    
	    if(isSoundOn){
	    	 //This sets the sound to play the "alert" sound
	    	Uri notificationAlertTone = Uri.parse("android.resource://"
					+ activity.getPackageName() + "/" + notificationAlertToneId);
	        mBuilder.setSound(notificationAlertTone);
	    }
	    
	    // Tapping opens the host activity's own class with the extra isOpenByNotification = 1.
	    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
	    // PendingIntent, whose extras are refreshed each time.
	    Intent notificationIntent = new Intent(activity, activity.getClass());
        notificationIntent.putExtra("isOpenByNotification", 1);
        notificationIntent.setAction("com.lorvimex.androidplugin.MainActivity");
        notificationIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES); 
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
	    return mBuilder.build();
	}
	
	
	/**
	 * The notification is built now, so its texts are fixed when the alarm is set, not when it
	 * fires.
	 */
	public void setOneTimeAlarm(int requestCode, int hour, int min, String alarmTitle,
			String alarmMessage, String alarmTickerMessage) {
		Notification notification = createNotificationSimple(alarmTitle, alarmMessage, alarmTickerMessage, false, false);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra(AlarmConstants.ACTION.ONE_TIME, Boolean.TRUE);
		intent.putExtra(AlarmConstants.ACTION.ALARM_NOTIFICATION_ID, AlarmConstants.CODE.ALARM_NOTIFICATION_ID);
		intent.putExtra(AlarmConstants.ACTION.ALARM_NOTIFICATION, notification);
		intent.putExtra(AlarmConstants.ACTION.ALARM_IS_DEBUG, isDebug);
		// The request code identifies this alarm, and cancelAlarm must be given the same code.
		// Setting it again with the same code replaces the earlier alarm and its notification.
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// calNow is read before calendar, so a target equal to the current minute counts as past.
		Calendar calNow = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		// Clamping rules: a negative hour becomes 1, a negative minute 0, and an hour of 24 or
		// more becomes 24. A minute of 60 or more becomes 0 and advances the hour, with 24
		// wrapping to 1. Example: hour 23, minute 75 gives 24:00.
		if(hour < 0){
			hour = 1;
		}
		
		if(min < 0){
			min = 0;
		}
		
		if(hour >= 24){
			hour = 24;
		}
		
		if(min >= 60){
			min = 0;
			if(hour == 24){
				hour = 1;
			}
			else{
				hour = hour + 1;
			}
		}
		
		// Calendar is lenient by default, so HOUR_OF_DAY 24 rolls to 00 of the next day. Seconds
		// and milliseconds keep their current values: a call at 10:15:42 for 18:30 fires at
		// 18:30:42.
		calendar.set(Calendar.HOUR_OF_DAY, hour);					
		calendar.set(Calendar.MINUTE, min);
		
		// Example: at 10:15, a request for 9:00 moves to 9:00 tomorrow.
		if(calendar.compareTo(calNow) <= 0){
			//Calendar time is in the past, set to tomorrow.
			calendar.add(Calendar.DATE, 1);
		}
		
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		
	}
	
	
	/**
	 * Works like setOneTimeAlarm, including the same clamping, but repeats about once a day.
	 * setInexactRepeating lets the system shift deliveries.
	 */
	public void setRepeatingAlarm(int requestCode, int hour, int min, String alarmTitle,
			String alarmMessage, String alarmTickerMessage) {
		Notification notification = createNotificationSimple(alarmTitle,
				alarmMessage, alarmTickerMessage, false,false);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra(AlarmConstants.ACTION.ONE_TIME, Boolean.FALSE);
		intent.putExtra(AlarmConstants.ACTION.ALARM_NOTIFICATION_ID,AlarmConstants.CODE.ALARM_NOTIFICATION_ID);
		intent.putExtra(AlarmConstants.ACTION.ALARM_NOTIFICATION,notification);
		intent.putExtra(AlarmConstants.ACTION.ALARM_IS_DEBUG, isDebug);
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calNow = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		if(hour < 0){
			hour = 1;
		}
		
		if(min < 0){
			min = 0;
		}
		
		if(hour >= 24){
			hour = 24;
		}
		
		if(min >= 60){
			min = 0;
			if(hour == 24){
				hour = 1;
			}
			else{
				hour = hour + 1;
			}
		}
		
		calendar.set(Calendar.HOUR_OF_DAY, hour);					
		calendar.set(Calendar.MINUTE, min);
		
		if(calendar.compareTo(calNow) <= 0){
			//Calendar time is in the past, set to tomorrow.
			calendar.add(Calendar.DATE, 1);
		}
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pi);
		
	}
	
	/**
	 * repeatDelay is handed to setRepeating as the interval in milliseconds, so 3600000 repeats
	 * hourly.
	 */
	public void setRepeatingAlarmWithInterval(int requestCode, int hour, int min, int repeatDelay, String alarmTitle,
			String alarmMessage, String alarmTickerMessage) {
		Notification notification = createNotificationSimple(alarmTitle,
				alarmMessage, alarmTickerMessage, false,false);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra(AlarmConstants.ACTION.ONE_TIME, Boolean.FALSE);
		intent.putExtra(AlarmConstants.ACTION.ALARM_NOTIFICATION_ID,AlarmConstants.CODE.ALARM_NOTIFICATION_ID);
		intent.putExtra(AlarmConstants.ACTION.ALARM_NOTIFICATION,notification);
		intent.putExtra(AlarmConstants.ACTION.ALARM_IS_DEBUG, isDebug);
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calNow = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		if(hour < 0){
			hour = 1;
		}
		
		if(min < 0){
			min = 0;
		}
		
		if(hour >= 24){
			hour = 24;
		}
		
		if(min >= 60){
			min = 0;
			if(hour == 24){
				hour = 1;
			}
			else{
				hour = hour + 1;
			}
		}
		
		calendar.set(Calendar.HOUR_OF_DAY, hour);					
		calendar.set(Calendar.MINUTE, min);
		
		if(calendar.compareTo(calNow) <= 0){
			//Calendar time is in the past, set to tomorrow.
			calendar.add(Calendar.DATE, 1);
		}
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),repeatDelay, pi);
		
	}
	
	
	/**
	 * second is clamped to 0 through 60; for example, 90 becomes 60, so the first trigger comes
	 * one minute from now. After that the alarm repeats about every repeatDelay milliseconds.
	 */
	public void setQuickRepeatingAlarmWithInterval(int requestCode, int second, int repeatDelay, String alarmTitle,
			String alarmMessage, String alarmTickerMessage) {
		Notification notification = createNotificationSimple(alarmTitle,
				alarmMessage, alarmTickerMessage, false,false);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra(AlarmConstants.ACTION.ONE_TIME, Boolean.FALSE);
		intent.putExtra(AlarmConstants.ACTION.ALARM_NOTIFICATION_ID,AlarmConstants.CODE.ALARM_NOTIFICATION_ID);
		intent.putExtra(AlarmConstants.ACTION.ALARM_NOTIFICATION,notification);
		intent.putExtra(AlarmConstants.ACTION.ALARM_IS_DEBUG, isDebug);
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if(second < 0){
			second = 0;
		}
		
		if(second >= 60){
			second = 60;
		}
	
	    // ELAPSED_REALTIME_WAKEUP counts from boot, so the first trigger is second seconds from now.
	    am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + second * 1000L,repeatDelay, pi);
		
	}
	
	
	/**
	 * PendingIntent matching ignores extras, so this bare intent with the same receiver and
	 * requestCode finds the scheduled alarm. With flags 0 and no existing alarm, getBroadcast
	 * creates a new intent and cancel has nothing to remove.
	 */
	public void cancelAlarm(int requestCode) {
		// If the alarm has been set, cancel it.
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode,
				intent, 0);
		am.cancel(sender);
	}

	/**
	 * Stopping AlarmService stops the ringtone in its onDestroy. Removing the shared-id
	 * notification leaves scheduled alarms in place.
	 */
	public void stopAlarm() {
		Intent stopIntent = new Intent(context, AlarmService.class);
		context.stopService(stopIntent);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager
				.cancel(AlarmConstants.CODE.ALARM_NOTIFICATION_ID);
	}

	/**
	 * Rings at once through AlarmService, without posting a notification.
	 */
	public void playAlarm() {
		Intent startIntent = new Intent(context, AlarmService.class);
		context.startService(startIntent);
	}
}
