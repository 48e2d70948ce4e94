/*
 * Tests the time plug-in by shifting the JVM's default time zone, since the clock itself can't be
 * set. tearDown restores the zone captured when the test instance was created. Minutes and seconds
 * aren't controlled, so they are only matched by pattern.
 */
package com.lorvimex.androidplugin.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimePluginTest {
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new TimePlugin();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The device clock can't be set, so the zone is chosen to make the local hour this one. */
    private void setLocalHour(int hour) {
        // The offset is the target hour minus the current UTC hour, written as a signed two-digit
        // GMT offset: target 21 at UTC 14 gives "GMT+07", and at UTC 23 gives "GMT-02".
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - utcHour)));
    }

    @Test
    public void givesTheTimeAndItsParts() {
        setLocalHour(21);
        // The text form uses an unpadded 12-hour hour with AM or PM, while getHour gives the
        // 24-hour value "21".
        assertTrue(TimePlugin.getTime().matches("9:(0|[1-5]?[0-9]):(0|[1-5]?[0-9]) PM"));
        assertEquals("21", TimePlugin.getHour());
        assertTrue(TimePlugin.getMinute().matches("0|[1-5]?[0-9]"));
        assertTrue(TimePlugin.getSecond().matches("0|[1-5]?[0-9]"));
    }

    @Test
    public void twelveHourTextKeepsNoonAndMidnightHours() {
        setLocalHour(12);
        // Noon is shown as 12 PM and midnight as 0 AM, so midnight's hour is not turned into 12.
        assertTrue(TimePlugin.getTime().matches("12:\\d+:\\d+ PM"));
        setLocalHour(0);
        assertTrue(TimePlugin.getTime().matches("0:\\d+:\\d+ AM"));
    }
}
