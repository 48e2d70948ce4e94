/*
 * Both outcomes carry a single string, so the caller gets text either way.
 */
package com.lorvimex.androidplugin.deviceinfo;

/**
 * Outcome of an advertising id lookup: the id, or the name of what went wrong.
 */
public interface IDeviceInfoCallback {
	public void GetAdvertisingIdComplete(String id);
	public void GetAdvertisingIdFail(String reason);
}
