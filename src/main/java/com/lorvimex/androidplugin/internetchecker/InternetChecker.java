/*
 * Watches connectivity and Wi-Fi broadcasts and answers queries about the current network for the
 * plugin layer. The activity given to the constructor registers this receiver and supplies the
 * ConnectivityManager and WifiManager, each looked up on first use and then cached. After
 * registerEvent, each connectivity, RSSI or scan-results broadcast reaches onReceive. onReceive
 * rechecks Wi-Fi and reports to the optional IInternetCallback through isWifiConnected and
 * getConnectedWifiSignalStrength. The remaining public methods read the current state on demand
 * and return it as a boolean or a string.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

public class InternetChecker extends BroadcastReceiver {

	/**
	 * Supplies the system services and is the context this receiver is registered with.
	 */
	private Activity activity;
    private ConnectivityManager connectivityManager;
    /**
     * Null until setInternetCallbackListener is called; while null, state checks still run but
     * report nothing.
     */
    private IInternetCallback iInternetCallback = null;
    private WifiManager wifiManager;

    public InternetChecker(Activity activity){
        this.activity = activity;
    }

    /**
     * Registers the same receiver for three actions, so the single unregisterReceiver call in
     * unRegisterEvent removes all of them.
     */
    public void registerEvent(){
        activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.registerReceiver(this, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
        activity.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * Must follow registerEvent; Android throws IllegalArgumentException when unregistering a
     * receiver that is not registered.
     */
    public void unRegisterEvent(){
        activity.unregisterReceiver(this);
    }


    public void setInternetCallbackListener(IInternetCallback iInternetCallback){
        this.iInternetCallback = iInternetCallback;
    }

    /**
     * Only requests a scan; results arrive later as a SCAN_RESULTS_AVAILABLE_ACTION broadcast,
     * which onReceive handles if registerEvent has run.
     */
    public void ScanWifi(){
        getWifiManager();
        wifiManager.startScan();
    }

    /**
     * Fetches the service once and caches it; every method that reads connectivityManager calls
     * this first.
     */
    private void getConnectivityManager(){
        if(connectivityManager == null){
            connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    private void getWifiManager(){
        if(wifiManager == null){
            wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The three actions registered in registerEvent. The branches only log, and every
        // broadcast falls through to the check below.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.d("InternetChecker", "CONNECTIVITY_ACTION");
        }else if(action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
            Log.d("InternetChecker", "RSSI_CHANGED_ACTION");
        }else if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
            Log.d("InternetChecker", "SCAN_RESULTS_AVAILABLE_ACTION");
        }

        // isWifiConnected fires onWifiConnect or onWifiDisconnect on every broadcast, whether or
        // not the state changed, so listeners must tolerate repeats.
        if(isWifiConnected()){
            getConnectedWifiSignalStrength();
        }
    }

    /**
     * True when either Wi-Fi or mobile reports CONNECTED. Mobile info may be null on a device
     * without a mobile network, and it then counts as not connected.
     */
    public boolean checkInternet(){
        getConnectivityManager();
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnected = wifiInfo.getState() == NetworkInfo.State.CONNECTED;
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileConnected = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
        if(isWifiConnected == false && isMobileConnected == false) return false;
        return true;
    }

    public boolean isMobileConnected(){
        getConnectivityManager();
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileConnected = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
        if(isMobileConnected) return true;
        return false;
    }

    /**
     * Besides returning the state, this notifies the listener each time it is called, so callers
     * going through the plugin also trigger onWifiConnect or onWifiDisconnect.
     */
    public boolean isWifiConnected(){
        getConnectivityManager();
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnected = wifiInfo.getState() == NetworkInfo.State.CONNECTED;
        if(isWifiConnected){
            if(iInternetCallback != null) iInternetCallback.onWifiConnect();
            return true;
        }else{
            if(iInternetCallback != null) iInternetCallback.onWifiDisconnect();
            return false;
        }
    }


    /**
     * Buckets the current RSSI into five levels, 0 to 4, and returns the level as text, e.g. "3".
     */
    public String getWifiSignalStrength(){
        getWifiManager();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int numberOfLevels = 5;
        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
        return String.valueOf(level);
    }

    /**
     * Reports strength only when the connected BSSID appears in the latest scan results. If Wi-Fi
     * is not enabled or no result matches, it returns an empty string and fires no callback.
     */
    private String getConnectedWifiSignalStrength(){
        getWifiManager();
        int strength = 0;
        int strengthPercent = 0;
        int numberOfLevels = 5;
        String strengthText = "";
        if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
            List<ScanResult> results = wifiManager.getScanResults();
            for(ScanResult result : results) {
                if (result.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
                    int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), numberOfLevels);
                    // With five levels the divisor is 4, so levels 0 to 4 give 0, 25, 50, 75 and
                    // 100 percent. Level 3 gives 300/4 = 75, so strength becomes 3, and strength
                    // always equals the level.
                    strengthPercent = ((level*100)/(numberOfLevels - 1));
                    if(strengthPercent>=100)
                    {
                        strength = 4;
                    }

                    else if(strengthPercent>=75)
                    {
                        strength = 3;
                    }

                    else if(strengthPercent>=50)
                    {
                        strength = 2;
                    }

                    else if(strengthPercent>=25)
                    {
                        strength = 1;
                    }

                    strengthText = String.valueOf(strength);
                    if(iInternetCallback != null) iInternetCallback.onWifiSignalStrengthChange(strength, strengthPercent);
                }
            }

        }
        return strengthText;
    }

    /**
     * getIpAddress holds the first octet in its lowest byte, so the octets are peeled off by
     * dividing by powers of 256 and printed lowest first.
     */
    public String getWifiIP(){
        getWifiManager();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // read the address as unsigned so high octets above 127 stay positive
        long myIp = wifiInfo.getIpAddress() & 0xFFFFFFFFL;
        long intMyIp3 = myIp/0x1000000;
        long intMyIp3mod = myIp%0x1000000;
        long intMyIp2 = intMyIp3mod/0x10000;
        long intMyIp2mod = intMyIp3mod%0x10000;
        long intMyIp1 = intMyIp2mod/0x100;
        long intMyIp0 = intMyIp2mod%0x100;
        return String.valueOf(intMyIp0)+"."+String.valueOf(intMyIp1)
                +"."+String.valueOf(intMyIp2)+"."+String.valueOf(intMyIp3);
    }

    public String getWifiSSID(){
        getWifiManager();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    public String getWifiBSSID(){
        getWifiManager();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getBSSID();
    }

    public String getWifiSpeed(){
        getWifiManager();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Appends a space and the WifiInfo link-speed unit string to the numeric speed.
        return String.valueOf(wifiInfo.getLinkSpeed())+" "+ WifiInfo.LINK_SPEED_UNITS;
    }

    /**
     * Returns the raw RSSI as text, unlike getWifiSignalStrength, which returns a 0 to 4 level.
     */
    public String getWifiRssi(){
        getWifiManager();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return String.valueOf(wifiInfo.getRssi());
    }

    /**
     * False when the device reports no mobile network; otherwise isConnectionFast judges it by its
     * subtype.
     */
    public boolean isMobileConnectionFast(){
        getConnectivityManager();
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileInfo != null && isConnectionFast(mobileInfo.getType(),mobileInfo.getSubtype());
    }

    /**
     * The Wi-Fi NetworkInfo always has TYPE_WIFI, so this returns true whenever that info exists,
     * connected or not.
     */
    public boolean isWifiConnectionFast(){
        getConnectivityManager();
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return isConnectionFast(wifiInfo.getType(),wifiInfo.getSubtype());
    }

    /**
     * Wi-Fi is always fast, and types other than Wi-Fi and mobile are never fast. For mobile,
     * subtypes such as GPRS, EDGE, CDMA, 1xRTT and IDEN return false, while UMTS, the HSPA
     * variants, EVDO, EHRPD and LTE return true.
     */
    private boolean isConnectionFast(int type, int subType){
        if(type==ConnectivityManager.TYPE_WIFI){
            return true;
        }else if(type==ConnectivityManager.TYPE_MOBILE){
            // classify the mobile network subtype as fast or slow
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return false;
                // Any subtype not listed, such as NETWORK_TYPE_NR, falls here and counts as slow.
                default:
                    return false;
            }
        }else{
            return false;
        }
    }

}
