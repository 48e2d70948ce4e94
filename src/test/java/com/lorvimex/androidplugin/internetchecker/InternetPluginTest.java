/*
 * Tests the connectivity plug-in and its InternetChecker against shadow ConnectivityManager and
 * WifiManager state that setUp builds. By default Wi-Fi is connected and mobile is LTE but
 * disconnected. The connection has a known address, SSID, BSSID, RSSI and link speed, one matching
 * scan result exists, and the signal level is full. Static InternetPlugin calls read the activity
 * set in UnityPlayer.currentActivity. Events reach the listener either by broadcasts while the
 * plug-in is registered or by calling InternetChecker.onReceive directly. Each event is recorded
 * as "on", "off" or "strength/percent".
 */
package com.lorvimex.androidplugin.internetchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InternetPluginTest {
    /**
     * The connection info and the scan result share this BSSID, so the scan result describes the
     * connected network.
     */
    private static final String BSSID = "02:00:00:00:01:00";
    private Activity activity;
    private ShadowConnectivityManager connectivity;
    private ShadowWifiManager wifi;
    private final List<String> events = new ArrayList<>();
    private final IInternetCallback callback = new IInternetCallback() {
        public void onWifiSignalStrengthChange(int strength, int percent) {
            events.add(strength + "/" + percent);
        }

        public void onWifiDisconnect() {
            events.add("off");
        }

        public void onWifiConnect() {
            events.add("on");
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        wifi = shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE));
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, true);
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, (byte) 200}));
        shadowInfo.setSSID("HomeNet");
        shadowInfo.setBSSID(BSSID);
        shadowInfo.setRssi(-50);
        shadowInfo.setLinkSpeed(72);
        wifi.setConnectionInfo(info);
        wifi.setWifiState(WifiManager.WIFI_STATE_ENABLED);
        // The scan result uses level -55 and frequency 2412 for the same SSID and BSSID as the
        // connection.
        wifi.setScanResults(Collections.singletonList(ShadowScanResult.newInstance("HomeNet", BSSID, "", -55, 2412)));
        // Full signal makes every strength event in the registered-events test read 4/100.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        UnityPlayer.currentActivity = activity;
        new InternetPlugin();
    }

    private void setNetwork(int type, int subType, boolean connected) {
        // newInstance takes detailed state, type, subtype, available and connected; a disconnected
        // network is still marked available.
        connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subType, true, connected));
    }

    @Test
    public void checksConnectivity() {
        InternetPlugin.setInternetCallbackListener(callback);
        assertTrue(InternetPlugin.checkInternet());
        assertTrue(InternetPlugin.isWifiConnected());
        assertFalse(InternetPlugin.isMobileConnected());
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, false);
        assertFalse(InternetPlugin.checkInternet());
        assertFalse(InternetPlugin.isWifiConnected());
        // Across these six calls only two events arrive: "on" while Wi-Fi was connected and "off"
        // after it dropped.
        assertEquals("[on, off]", events.toString());
        // A Wi-Fi-only tablet has no mobile network.
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, true);
        // With no mobile NetworkInfo at all, the checker must answer false for mobile, not throw.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertTrue(InternetPlugin.checkInternet());
        InternetChecker checker = new InternetChecker(activity);
        assertFalse(checker.isMobileConnected());
        assertFalse(checker.isMobileConnectionFast());
    }

    @Test
    public void wifiIsFastAndMobileFollowsTheSubtypeTable() {
        assertTrue(InternetPlugin.isWifiConnectionFast());
        // UNKNOWN and NR are listed as slow, so only the subtypes in fast are reported fast by
        // this mapping.
        int[] slow = {TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_UNKNOWN, TelephonyManager.NETWORK_TYPE_NR};
        int[] fast = {TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_LTE};
        for (int subType : slow) {
            setNetwork(ConnectivityManager.TYPE_MOBILE, subType, true);
            assertFalse("subtype " + subType, InternetPlugin.isMobileConnectionFast());
        }
        for (int subType : fast) {
            setNetwork(ConnectivityManager.TYPE_MOBILE, subType, true);
            assertTrue("subtype " + subType, InternetPlugin.isMobileConnectionFast());
        }
    }

    @Test
    public void givesWifiDetails() {
        assertEquals("192.168.1.200", InternetPlugin.getWifiIP());
        // The SSID comes back wrapped in double quotes, as WifiInfo reports it.
        assertEquals("\"HomeNet\"", InternetPlugin.getWifiSSID());
        assertEquals(BSSID, InternetPlugin.getWifiBSSID());
        // Link speed 72 gains a " Mbps" suffix, while RSSI -50 is returned as plain decimal text.
        assertEquals("72 Mbps", InternetPlugin.getWifiSpeed());
        assertEquals("-50", InternetPlugin.getWifiRssi());
    }

    @Test
    public void reportsWifiEventsWhileRegistered() {
        InternetPlugin.setInternetCallbackListener(callback);
        InternetPlugin.registerEvent();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idle();
        InternetPlugin.scanWifi();
        shadowOf(activity.getMainLooper()).idle();
        // Both the connectivity broadcast and scanWifi report "on" followed by strength 4 at 100
        // percent, so each trigger sends the connection state before the strength.
        assertEquals("[on, 4/100, on, 4/100]", events.toString());
        InternetPlugin.unRegisterEvent();
        // Once unregistered, an RSSI broadcast must not reach the checker, so the count stays at
        // four.
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(4, events.size());
    }

    @Test
    public void bandsTheSignalIntoFiveStrengths() {
        InternetChecker checker = new InternetChecker(activity);
        checker.setInternetCallbackListener(callback);
        for (float level : new float[] {1f, 0.76f, 0.5f, 0.3f, 0.1f}) {
            ShadowWifiManager.setSignalLevelInPercent(level);
            checker.onReceive(activity, new Intent(WifiManager.RSSI_CHANGED_ACTION));
        }
        // Percent is always strength times 25, so the raw level is banded into 0 to 4 and the
        // percent comes from the band: 0.76 gives band 3 and 75, while 0.1 gives 0 and 0.
        assertEquals("[on, 4/100, on, 3/75, on, 2/50, on, 1/25, on, 0/0]", events.toString());
    }

    @Test
    public void wifiLevelAsText() {
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        // A level of 0.5 falls in band 2, which is returned as the text "2".
        assertEquals("2", new InternetChecker(activity).getWifiSignalStrength());
    }
}
