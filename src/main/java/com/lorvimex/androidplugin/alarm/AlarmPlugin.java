/*
 * Static entry points that Unity calls, backed by a single AlarmController. The constructor must
 * run once first, to store the activity and create the controller. init must run next, since the
 * controller's context and AlarmManager are set there. Each method posts its work with
 * runOnUiThread, which keeps calls in order, and then shows a toast when isDebug is set.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AlarmPlugin {
	private static Activity activity;
	private static AlarmController alarmController;
	private static boolean isDebug = true;
	public AlarmPlugin(){
		activity = UnityPlayer.currentActivity;
		alarmController = new AlarmController(activity);
	}
	
	/**
	 * 0 clears the flag; any other value sets it and shows a toast. Only this class's flag
	 * changes; AlarmController keeps its own flag.
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0) {
					isDebug = false;
				} 
				else {
					isDebug = true;
					Toast.makeText(activity, "[AlarmPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	public static void init(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				alarmController.init();
				if(isDebug){
				   Toast.makeText(activity, "[AlarmPlugin] init ", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	/**
	 * requestCode comes last here but first in AlarmController's methods. The same code is needed
	 * later to cancel this alarm.
	 */
	public static void setOneTimeAlarm(
			final int hour,
			final int minute,
			final String alarmTitle,
			final String alarmMessage,
			final String alarmTickerMessage,
			final int requestCode
			){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				alarmController.setOneTimeAlarm(requestCode, hour, minute, alarmTitle, alarmMessage,alarmTickerMessage);
				if(isDebug){
				   Toast.makeText(activity, "[AlarmPlugin] oneTimeTimer ", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	public static void setRepeatingAlarm(
			final int hour,
			final int minute,
			final String alarmTitle,
			final String alarmMessage,
			final String alarmTickerMessage,
			final int requestCode
			){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				alarmController.setRepeatingAlarm(requestCode, hour, minute, alarmTitle, alarmMessage,alarmTickerMessage);
				if(isDebug){
				   Toast.makeText(activity, "[AlarmPlugin] setRepeatingAlarm ", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	
	/**
	 * repeatDelay is in milliseconds, and the alarm first fires at hour:minute.
	 */
	public static void setRepeatingAlarmWithInterval(
			final int hour,
			final int minute,
			final int repeatDelay,
			final String alarmTitle,
			final String alarmMessage,
			final String alarmTickerMessage,
			final int requestCode
			){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				alarmController.setRepeatingAlarmWithInterval(requestCode, hour, minute,repeatDelay, alarmTitle, alarmMessage,alarmTickerMessage);
				if(isDebug){
				   Toast.makeText(activity, "[AlarmPlugin] setRepeatingAlarmWithInterval ", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	/**
	 * second is the delay to the first trigger, clamped to 0 through 60; repeatDelay is in
	 * milliseconds.
	 */
	public static void setQuickRepeatingAlarmWithInterval(
			final int  second,
			final int  repeatDelay,
			final String alarmTitle,
			final String alarmMessage,
			final String alarmTickerMessage,
			final int requestCode
			){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				alarmController.setQuickRepeatingAlarmWithInterval(requestCode, second,repeatDelay, alarmTitle, alarmMessage,alarmTickerMessage);
				if(isDebug){
				   Toast.makeText(activity, "[AlarmPlugin] setQuickRepeatingAlarmWithInterval ", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	/**
	 * Removes only the scheduled alarm with this code; a ringing tone or a shown notification
	 * stays.
	 */
	public static void cancelAlarm(final int requestCode){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				alarmController.cancelAlarm(requestCode);
				if(isDebug){
				   Toast.makeText(activity, "[AlarmPlugin] cancelAlarm ", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	
	/**
	 * Stops the ring and removes the notification but leaves scheduled alarms in place.
	 */
	public static void stopAlarm(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				alarmController.stopAlarm();
				if(isDebug){
				   Toast.makeText(activity, "[AlarmPlugin] stopAlarm ", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	public static void playAlarm(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				alarmController.playAlarm();
				if(isDebug){
				   Toast.makeText(activity, "[AlarmPlugin] playAlarm ", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
}
