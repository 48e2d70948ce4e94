/*
 * Checks the device-identity plug-in against values planted in Robolectric's shadows: ANDROID_ID
 * in Settings.Secure, and the device id, SIM serial and line number in the shadow
 * TelephonyManager. UnityPlayer.currentActivity is set before init. READ_PHONE_STATE is granted
 * first because the TelephonyManager getters require it. The advertising-id listener may run on
 * another thread, so that test collects reports in a CopyOnWriteArrayList and waits on a latch.
 */
package com.lorvimex.androidplugin.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {
    private Activity activity;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device grants the manifest's permissions at install for this target SDK.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Settings.Secure writes through the activity's content resolver, so the plug-in must read
        // ANDROID_ID from the same place to get "a1b2c3".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("356938035643809");
        telephony.setSimSerialNumber("8991101200003204510");
        telephony.setLine1Number("5550100");
        UnityPlayer.currentActivity = activity;
        new DeviceInfoPlugin();
        DeviceInfoPlugin.init();
    }

    @Test
    public void givesTheDeviceIds() {
        assertEquals("a1b2c3", DeviceInfoPlugin.getAndroidId());
        assertEquals("356938035643809", DeviceInfoPlugin.getTelephonyDeviceId());
        assertEquals("8991101200003204510", DeviceInfoPlugin.getTelephonySimSerialNumber());
        assertEquals("5550100", DeviceInfoPlugin.getPhoneNumber());
    }

    @Test
    public void uniqueIdIsStableAndFollowsTheIds() {
        // The same inputs must give the same id on repeated calls. Changing only the SIM serial
        // changes the id, so the serial is one of its inputs.
        String first = DeviceInfoPlugin.generateUniqueId();
        assertEquals(first, DeviceInfoPlugin.generateUniqueId());
        telephony.setSimSerialNumber("8991101200003204511");
        assertNotEquals(first, DeviceInfoPlugin.generateUniqueId());
    }

    @Test
    public void simIsPresentUnlessAbsent() {
        // checkSim follows the shadow's SIM state: READY gives true and ABSENT gives false.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(DeviceInfoPlugin.checkSim());
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(DeviceInfoPlugin.checkSim());
    }

    @Test
    public void advertisingIdReachesTheListener() throws Exception {
        final List<String> reasons = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        DeviceInfoPlugin.setDeviceInfoCallbackListener(new IDeviceInfoCallback() {
            public void GetAdvertisingIdComplete(String id) {
                reasons.add("id " + id);
                done.countDown();
            }

            public void GetAdvertisingIdFail(String reason) {
                reasons.add(reason);
                done.countDown();
            }
        });
        DeviceInfoPlugin.getAdvertisingId();
        // The 20-second bound keeps the test from hanging if no callback ever comes; await then
        // returns false and the assertion fails.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // No Google Play services here: the lookup fails, and that is reported once.
        assertEquals("[GooglePlayServicesNotAvailableException]", reasons.toString());
    }
}
