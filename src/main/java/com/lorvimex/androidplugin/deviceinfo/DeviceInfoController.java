/*
 * Reads device identifiers: the Android ID from secure settings; the telephony device ID, SIM
 * serial, line-1 number and SIM state through a TelephonyManager fetched on first use; a UUID
 * derived from three of these; and the advertising ID. Each getter that uses tm calls
 * GetTelephonyService first, so they work even without init. Most values are returned directly.
 * The advertising ID is looked up on its own thread and delivered only through the
 * IDeviceInfoCallback given to setDeviceInfoCallbackListener.
 */
package com.lorvimex.androidplugin.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class DeviceInfoController {
	
	private Activity activity;
	private TelephonyManager tm = null;
	private IDeviceInfoCallback iDeviceInfoCallback;
	
	public DeviceInfoController(Activity activity) {
		this.activity = activity;
	}
	
	public void init() {

		GetTelephonyService();
	}
	
	public void setDeviceInfoCallbackListener(IDeviceInfoCallback iDeviceInfoCallback) {
		this.iDeviceInfoCallback = iDeviceInfoCallback;
	}
	
	private void GetTelephonyService() {
		if (tm == null){ 
			// Fetched once from the application context and cached in tm for later calls.
			tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		}
	}
	
	public String getAndroidId() {
		String androidId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID); 

		Log.d("DeviceInfoController", " android_id " + androidId);
		return androidId;
	}
	
	public boolean checkSim() {
		GetTelephonyService();
		boolean hasSim = true;
		// Only SIM_STATE_ABSENT counts as no SIM; any other state, such as unknown or not ready,
		// returns true.
		if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			hasSim = false;
		}
		Log.d("DeviceInfoController", " tm.getSimState() " + tm.getSimState());
		return hasSim;
	}
	
	public String getTelephonyDeviceId() {
		GetTelephonyService();
		Log.d("DeviceInfoController", " tm.getDeviceId() " + tm.getDeviceId());
		// Concatenating with "" turns a null device ID into the string "null".
		return "" + tm.getDeviceId();
	}
	
	public String getTelephonySimSerialNumber() {
		GetTelephonyService();
		Log.d("DeviceInfoController", " tm.getSimSerialNumber() " + tm.getSimSerialNumber());
		return "" + tm.getSimSerialNumber();
	}
	
	public String generateUniqueId() {
		GetTelephonyService();
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + getAndroidId(); 
		// The Android ID hash, a sign-extended int, fills the most significant 64 bits. The device
		// ID hash fills the high 32 of the least significant half, and the SIM serial hash fills
		// its low 32. The mask stops a negative serial hash such as -1 from sign-extending into
		// ones that would overwrite the device ID half.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xFFFFFFFFL));
		String uniqueId = deviceUuid.toString();
		Log.d("DeviceInfoController", "uniqueId " + uniqueId);
		return uniqueId;
	}
	
	/**
	 * Runs on the worker thread because getAdvertisingIdInfo blocks. When the first try fails,
	 * adInfo stays null and the lookup ends there, so the listener gets one fail call.
	 */
	private void extractAdvertisingId() {

		AdvertisingIdClient.Info adInfo = null;
		Context context = activity.getBaseContext();
		String adId = "";

		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IllegalStateException e) {
			if (iDeviceInfoCallback != null) {
				iDeviceInfoCallback.GetAdvertisingIdFail("IllegalStateException");
			}
			e.printStackTrace();
			Log.d("DeviceInfoController", "Advertising IllegalStateException ");
		} catch (GooglePlayServicesRepairableException e) {

			if (iDeviceInfoCallback != null) {
				iDeviceInfoCallback.GetAdvertisingIdFail("GooglePlayServicesRepairableException");
			}
			e.printStackTrace();
			Log.d("DeviceInfoController", "Advertising GooglePlayServicesRepairableException ");
		} catch (IOException e) {
			if (iDeviceInfoCallback != null) {
				iDeviceInfoCallback.GetAdvertisingIdFail("IOException");
			}
			e.printStackTrace();
			Log.d("DeviceInfoController", "Advertising IOException ");
		} catch (GooglePlayServicesNotAvailableException e) {
			if (iDeviceInfoCallback != null) {
				iDeviceInfoCallback.GetAdvertisingIdFail("GooglePlayServicesNotAvailableException");
			}
			Log.d("DeviceInfoController", "Advertising GooglePlayServicesNotAvailableException ");
			e.printStackTrace();
		}
		if (adInfo == null) return;

		try{    
			// The NullPointerException catch also covers the listener's own
			// GetAdvertisingIdComplete call.
			adId  = adInfo.getId();
			if (iDeviceInfoCallback != null) {
				iDeviceInfoCallback.GetAdvertisingIdComplete(adId);
			}
			
			Log.d("DeviceInfoController", "Advertising id " + adId);
		} catch (NullPointerException e) {
			if (iDeviceInfoCallback != null) {
				iDeviceInfoCallback.GetAdvertisingIdFail("NullPointerException");
			}
			e.printStackTrace();
			Log.d("DeviceInfoController", "Advertising NullPointerException ");
		}
		
	}	
	
	class AdvertisingIdLooperThread extends Thread {
	    public void run() {
	      // Prepares a looper for this worker thread and quits it after the lookup; loop() is not
	      // entered, so extractAdvertisingId runs straight through.
	      Looper.prepare();
	      extractAdvertisingId();  
	      Looper.myLooper().quit();
	    }
	}
	
	public void getAdvertisingId() {

		// Returns at once; the id or the failure arrives later through the callback, on the new
		// thread.
		new AdvertisingIdLooperThread().start();
		
	}
	
	public String getPhoneNumber() {
		
		GetTelephonyService();
		// Not concatenated with "", so a null from getLine1Number is returned as null.
		String phoneNumber = tm.getLine1Number(); 
		Log.d("DeviceInfoController", " getPhoneNumber " + phoneNumber);
		return phoneNumber;
	}

	void showToastMessage(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
