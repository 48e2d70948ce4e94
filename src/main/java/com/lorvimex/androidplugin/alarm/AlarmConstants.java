/*
 * Keys for the extras that AlarmController puts on alarm intents and AlarmManagerBroadcastReceiver
 * reads, plus the notification id both sides use.
 */
package com.lorvimex.androidplugin.alarm;

public class AlarmConstants {
	public interface ACTION
    {
		public static String ALARM_IS_DEBUG = "alarmNotificationDebug";
		public static String ALARM_NOTIFICATION_ID = "alarmNotificationId";
		public static String ALARM_NOTIFICATION = "alarmNotification";
		public static String ACTIVITY = "activity";
		public static String ONE_TIME = "onetime";
    }
	
	public interface CODE 
    {
		/**
		 * Every alarm posts under this one id, so a newer notification replaces one already shown,
		 * and stopAlarm removes it by this id.
		 */
		public static final int ALARM_NOTIFICATION_ID = 301;
    }
}
