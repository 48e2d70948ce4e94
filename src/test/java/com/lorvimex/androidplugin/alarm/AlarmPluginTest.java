/*
 * Tests the alarm plug-in on Robolectric: scheduling through AlarmManager, clamping of times,
 * cancelling and replacing by code, and what a fired alarm does. When an alarm fires, the receiver
 * posts a notification and starts AlarmService, which raises the ring volume and plays the alarm
 * sound until destroyed. Before each test, setUp publishes the activity, constructs the plug-in
 * and calls init. The shadows of the alarm and notification managers then show what the plug-in
 * did. The last argument of every set call is the code that cancelling and replacing go by.
 */
package com.lorvimex.androidplugin.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.SystemClock;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmPluginTest {
    private Activity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        UnityPlayer.currentActivity = activity;
        new AlarmPlugin();
        AlarmPlugin.init();
    }

    /** The alarm falls on hour:minute of today or tomorrow, whichever comes next. */
    private static void assertNext(ScheduledAlarm alarm, int hour, int minute) {
        // Holds whether the plug-in picked today or tomorrow: at 08:00 an alarm for 7:30 must fall
        // tomorrow, 23.5 hours ahead, which is after now and within one day.
        long now = System.currentTimeMillis();
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, trigger.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void oneTimeAlarmWakesAtTheNextHourAndMinute() {
        AlarmPlugin.setOneTimeAlarm(7, 30, "Wake", "Time to get up", "Alarm", 11);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A one-time alarm has no interval and fires at a wall-clock time, waking the device.
        assertEquals(0, alarm.interval);
        assertNext(alarm, 7, 30);
    }

    @Test
    public void dailyAlarmRepeatsEveryDay() {
        AlarmPlugin.setRepeatingAlarm(18, 0, "Walk", "Go for a walk", "Alarm", 12);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertNext(alarm, 18, 0);
    }

    @Test
    public void intervalAlarmRepeatsByTheDelay() {
        AlarmPlugin.setRepeatingAlarmWithInterval(6, 45, 90000, "Pill", "Take a pill", "Alarm", 13);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in milliseconds and reaches AlarmManager unchanged, so 90000 repeats every
        // 90 seconds.
        assertEquals(90000, alarm.interval);
        assertNext(alarm, 6, 45);
    }

    @Test
    public void quickAlarmFirstFiresSecondsFromNow() {
        AlarmPlugin.setQuickRepeatingAlarmWithInterval(10, 5000, "Tea", "Tea is ready", "Alarm", 14);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Quick alarms count on the elapsed-realtime clock from now, not at a wall-clock time.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 10 seconds become 10000 ms; exact equality holds because Robolectric's clock doesn't
        // move on its own during the test.
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarm.triggerAtTime);
        assertEquals(5000, alarm.interval);
    }

    @Test
    public void quickAlarmClampsSecondsToAMinute() {
        // -5 seconds is raised to 0, firing at once; 90 below is lowered to 60, so 60000 ms ahead.
        AlarmPlugin.setQuickRepeatingAlarmWithInterval(-5, 5000, "Tea", "Tea is ready", "Alarm", 15);
        assertEquals(SystemClock.elapsedRealtime(), alarms.getNextScheduledAlarm().triggerAtTime);
        AlarmPlugin.setQuickRepeatingAlarmWithInterval(90, 5000, "Tea", "Tea is ready", "Alarm", 15);
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void outOfRangeTimesAreClamped() {
        // 5:75 gives 6:00, neither 5:59 nor 6:15, while 30:60 and -3:-5 both give 1:00, so neither
        // the high nor the negative hour lands on midnight.
        AlarmPlugin.setOneTimeAlarm(5, 75, "t", "m", "k", 21);
        assertNext(alarms.getNextScheduledAlarm(), 6, 0);
        AlarmPlugin.setOneTimeAlarm(30, 60, "t", "m", "k", 21);
        assertNext(alarms.getNextScheduledAlarm(), 1, 0);
        AlarmPlugin.setOneTimeAlarm(-3, -5, "t", "m", "k", 21);
        assertNext(alarms.getNextScheduledAlarm(), 1, 0);
    }

    @Test
    public void cancelRemovesTheAlarmWithThatCode() {
        AlarmPlugin.setOneTimeAlarm(7, 30, "Wake", "Time to get up", "Alarm", 11);
        AlarmPlugin.setRepeatingAlarm(18, 0, "Walk", "Go for a walk", "Alarm", 12);
        // Only the alarm set with code 11 goes; the 18:00 one set with 12 stays.
        AlarmPlugin.cancelAlarm(11);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNext(alarms.getNextScheduledAlarm(), 18, 0);
    }

    @Test
    public void settingACodeAgainReplacesItsNotification() {
        AlarmPlugin.setOneTimeAlarm(7, 30, "Wake", "Time to get up", "Alarm", 11);
        // Reusing code 11 replaces the 7:30 alarm instead of adding a second, and its saved intent
        // carries the new title.
        AlarmPlugin.setOneTimeAlarm(8, 0, "Nap", "Time for a nap", "Alarm", 11);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Calling onReceive with the saved intent runs the receiver as the system would when the
        // alarm fires.
        new AlarmManagerBroadcastReceiver().onReceive(activity,
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        // Notifications are found by one shared id, not by the alarm's code; android.title is the
        // key of the notification's title extra.
        assertEquals("Nap", shadowOf(notifications).getNotification(AlarmConstants.CODE.ALARM_NOTIFICATION_ID)
                .extras.getString("android.title"));
    }

    @Test
    public void firedAlarmPostsItsNotificationAndRings() throws Exception {
        AlarmPlugin.setOneTimeAlarm(7, 30, "Wake", "Time to get up", "Alarm", 11);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        // send only queues the broadcast; idling the main looper runs the receiver before the
        // checks.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Wake", shadowOf(notifications).getNotification(AlarmConstants.CODE.ALARM_NOTIFICATION_ID)
                .extras.getString("android.title"));
        // The intent the receiver started is reused below to build the service, so the service
        // gets the same extras.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The ring volume starts at 1 so the test can see the service raise it to the maximum.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        // The device's alarm sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, started);
        service.create().startCommand(0, 1);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        // The ringtone is read through a private field of the object getInstance returns.
        Ringtone ringtone = ReflectionHelpers.getField(AlarmRingManager.getInstance(), "ringtone");
        assertTrue(ringtone.isPlaying());
        service.destroy();
        assertFalse(ringtone.isPlaying());
    }

    @Test
    public void playAndStopAlarm() {
        AlarmPlugin.setOneTimeAlarm(7, 30, "Wake", "Time to get up", "Alarm", 11);
        // Firing the receiver first posts the notification, so the last assert shows that
        // stopAlarm removed it.
        new AlarmManagerBroadcastReceiver().onReceive(activity,
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        AlarmPlugin.playAlarm();
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedService());
        AlarmPlugin.stopAlarm();
        assertEquals(AlarmService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(AlarmConstants.CODE.ALARM_NOTIFICATION_ID));
    }
}
