/*
 * Static entry points that run DeviceInfoController methods on the UI thread of the activity
 * captured by the constructor. Void calls such as init, setDeviceInfoCallbackListener and
 * getAdvertisingId post a runnable and return at once. The getters instead wrap the controller
 * call in a FutureTask, post it to the UI thread and block on get() until it has run. The
 * constructor must run before any static method, and init before the rest, since they use the
 * activity and deviceInfoController those set. When isDebug is true, most calls also show a toast.
 */
package com.lorvimex.androidplugin.deviceinfo;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class DeviceInfoPlugin {
	
	private static Activity activity;
	private static DeviceInfoController deviceInfoController;
	/**
	 * Starts true; SetDebug(0) turns the toasts off.
	 */
	private static boolean isDebug = true;

	//Constructor
	public DeviceInfoPlugin() {
		// Static, so all instances share it and the most recently constructed one decides the
		// activity.
		activity = UnityPlayer.currentActivity;
	}

	//For unity to call
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (val == 0) {
					isDebug = false;
				}
				else {
					isDebug = true;
					Toast.makeText(activity, "[DeviceInfoPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void init() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deviceInfoController = new DeviceInfoController(activity);
				// Fetches the TelephonyManager up front, although the getters would also fetch it
				// on first use.
				deviceInfoController.init();
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	} //end of init
	
	public static void setDeviceInfoCallbackListener(final IDeviceInfoCallback iDeviceInfoCallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deviceInfoController.setDeviceInfoCallbackListener(iDeviceInfoCallback);
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] setDeviceInfoCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static String getAndroidId() {
		// This toast runnable is posted before the FutureTask, so it runs first on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Android id...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Stays "" if get() is interrupted or the controller call throws; the exception is only
		// printed.
		String androidId = "";
		FutureTask<String> futureResult = new FutureTask<String>(
				new Callable<String>() {
					public String call() throws Exception  {
						return deviceInfoController.getAndroidId();
					}
				}
				);
		// A FutureTask is a Runnable, so the UI thread runs call() and stores its result or
		// exception for get().
		activity.runOnUiThread(futureResult);
		try {
			// Blocks the calling thread until the UI thread has run the task. When this is called
			// on the UI thread itself, runOnUiThread runs the task immediately, so get() returns
			// without waiting.
			androidId = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return androidId;
	} // end of get android id
	
	public static String getTelephonyDeviceId() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Telephony Device id...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Receives "null", not null, when the platform has no device ID, because the controller
		// concatenates with "".
		String telephonyDeviceId = "";
		FutureTask<String> futureResult = new FutureTask<String>(
				new Callable<String>() {
					public String call() throws Exception  {
						return deviceInfoController.getTelephonyDeviceId();
					}
				}
				);
		activity.runOnUiThread(futureResult);
		try {
			telephonyDeviceId = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return telephonyDeviceId;
	} // end of get getTelephonyDeviceId
	
	public static String getTelephonySimSerialNumber() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Telephony Sim Serial Number...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Like the device ID, a missing serial arrives as the string "null".
		String telephonySimSerialNumber = "";
		FutureTask<String> futureResult = new FutureTask<String>(
				new Callable<String>() {
					public String call() throws Exception  {
						return deviceInfoController.getTelephonySimSerialNumber();
					}
				}
				);
		activity.runOnUiThread(futureResult);
		try {
			telephonySimSerialNumber = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return telephonySimSerialNumber;
	} // end of get Sim Serial Number
	
	public static String getPhoneNumber() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Phone Number...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Unlike the other string getters, this can end up null, since the controller returns
		// getLine1Number unchanged.
		String phoneNumber = "";
		FutureTask<String> futureResult = new FutureTask<String>(
				new Callable<String>() {
					public String call() throws Exception  {
						return deviceInfoController.getPhoneNumber();
					}
				}
				);
		activity.runOnUiThread(futureResult);
		try {
			phoneNumber = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return phoneNumber;
	} // end of get Phone Number
	
	public static void getAdvertisingId() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not wrapped in a FutureTask: the controller starts its own thread, and the id
				// comes back only through the callback listener.
				deviceInfoController.getAdvertisingId();
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Advertising Id...", Toast.LENGTH_SHORT).show();
				}
			}
		});
	} // end of get Advertising Id
	
	public static String generateUniqueId() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] generating Unique Id...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		String uniqueId = "";
		FutureTask<String> futureResult = new FutureTask<String>(
				new Callable<String>() {
					public String call() throws Exception  {
						// The UUID is computed on the UI thread like the other getters, and blocks
						// the caller until done.
						return deviceInfoController.generateUniqueId();
					}
				}
				);
		activity.runOnUiThread(futureResult);
		try {
			uniqueId = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return uniqueId;
	} // end of get Unique Id
	
	public static boolean checkSim() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] checking Sim if present...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The default of false means an interrupt or a failed call reports no SIM.
		boolean hasSim = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(
				new Callable<Boolean>() {
					public Boolean call() throws Exception  {
						return deviceInfoController.checkSim();
					}
				}
				);
		activity.runOnUiThread(futureResult);
		try {
			hasSim = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return hasSim;
	} // end of check Sim
}
