/*
 * Listener interface for Wi-Fi connect, disconnect and signal-strength reports from
 * InternetChecker.
 */
package com.lorvimex.androidplugin.internetchecker;

public interface IInternetCallback {
    public void onWifiSignalStrengthChange(int strength, int percent);
	public void onWifiDisconnect();
	public void onWifiConnect();
}
