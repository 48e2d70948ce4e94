/*
 * Static bridge that lets a Unity caller use one shared InternetChecker, running every checker
 * call on the Android UI thread. The constructor stores UnityPlayer.currentActivity and creates
 * the checker, so an instance must exist before any static method is used. Setup methods such as
 * registerEvent and scanWifi post their work and return at once. Query methods post an optional
 * debug toast, then wrap the checker call in a FutureTask, post it to the UI thread and block on
 * get() until it has run. They return false or an empty string if the wait is interrupted or the
 * call throws.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class InternetPlugin {
    /**
     * Shared by every static method; null until the constructor runs.
     */
    private static Activity activity;
    /**
     * Starts true, so toasts show until SetDebug(0) is called.
     */
    private static boolean isDebug = true;
    private static InternetChecker internetChecker;

    /**
     * Each construction replaces the shared checker with a fresh one that has no listener and no
     * registration. Listener and registerEvent calls must therefore follow the latest
     * construction.
     */
    public InternetPlugin(){
        activity = UnityPlayer.currentActivity;
        internetChecker = new InternetChecker(activity);
    }

    /**
     * Zero disables debug toasts; any other value enables them and shows a toast with that value.
     * The flag changes on the UI thread, in order with other posted work.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(val == 0){
					isDebug = false;
				}else{
					isDebug = true;
					Toast.makeText(activity, "[InternetPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
    }

    /**
     * The listener is stored on the UI thread, so it applies only to broadcasts handled after this
     * posted task runs.
     */
    public static void setInternetCallbackListener(final IInternetCallback iInternetCallback){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                internetChecker.setInternetCallbackListener(iInternetCallback);
                if(isDebug) Toast.makeText(activity, "[InternetPlugin] setWifiStateChangeListener", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Once the posted task runs, connectivity, RSSI and scan-results broadcasts reach the checker.
     */
    public static void registerEvent(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                internetChecker.registerEvent();
                if(isDebug) Toast.makeText(activity, "[InternetPlugin] registerEvent", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must follow registerEvent; unregistering a receiver that was never registered throws
     * IllegalArgumentException on the UI thread.
     */
    public static void unRegisterEvent(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                internetChecker.unRegisterEvent();
                if(isDebug) Toast.makeText(activity, "[InternetPlugin] unRegisterEvent", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns before the scan completes. Results reach the listener only through later broadcasts,
     * only while events are registered and only while Wi-Fi is connected.
     */
    public static void scanWifi(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                internetChecker.ScanWifi();
                if(isDebug) Toast.makeText(activity, "[InternetPlugin] ScanWifi", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called off the UI thread, the caller blocks until the UI thread runs the task. Called on the
     * UI thread, runOnUiThread runs the task at once, so get() does not wait. The same pattern
     * backs every query below.
     */
    public static boolean checkInternet(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug) Toast.makeText(activity, "[InternetPlugin] checking internet...", Toast.LENGTH_SHORT).show();
            }
        });
        // Default returned when get() is interrupted or the checker call throws.
        boolean isEnable = false;
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return internetChecker.checkInternet();
            }
        });
        // Posted after the toast runnable, so from a background thread the toast is queued first.
        activity.runOnUiThread(futureResult);
        try {
            isEnable = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            // Any exception thrown inside checkInternet arrives here wrapped, and the method then
            // returns false.
            e.printStackTrace();
        }
        return isEnable;
    }

    /**
     * Besides returning the state, the checker call fires onWifiConnect or onWifiDisconnect on the
     * registered listener.
     */
    public static boolean isWifiConnected(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug) Toast.makeText(activity, "[InternetPlugin] is Wifi Connected...", Toast.LENGTH_SHORT).show();
            }
        });
        boolean isConnected = false;
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return internetChecker.isWifiConnected();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            isConnected = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return isConnected;
    }
    /**
     * Mobile counts as connected only when a mobile network exists and reports CONNECTED.
     */
    public static boolean isMobileConnected(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug) Toast.makeText(activity, "[InternetPlugin] is mobile Connected...", Toast.LENGTH_SHORT).show();
            }
        });
        boolean isConnected = false;
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return internetChecker.isMobileConnected();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            isConnected = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Returns false when there is no mobile network; otherwise the checker rates its subtype, e.g.
     * LTE true and EDGE false.
     */
    public static boolean isMobileConnectionFast(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug) Toast.makeText(activity, "[InternetPlugin] is mobile Connection fast...", Toast.LENGTH_SHORT).show();
            }
        });
        boolean isFast = false;
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return internetChecker.isMobileConnectionFast();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            isFast = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return isFast;
    }

    /**
     * True whenever the checker finds Wi-Fi network info, since Wi-Fi is always rated fast
     * regardless of connection state.
     */
    public static boolean isWifiConnectionFast(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug) Toast.makeText(activity, "[InternetPlugin] is wifi Connection fast...", Toast.LENGTH_SHORT).show();
            }
        });
        boolean isFast = false;
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return internetChecker.isWifiConnectionFast();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            isFast = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return isFast;
    }

    public static String getWifiIP(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug) Toast.makeText(activity, "getting wifi ip...", Toast.LENGTH_SHORT).show();
            }
        });
        String wifiIP = "";
        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return internetChecker.getWifiIP();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            wifiIP = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return wifiIP;
    }

    /**
     * Returns the SSID as the platform reports it; a failed call leaves the empty default.
     */
    public static String getWifiSSID(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug) Toast.makeText(activity, "getting wifi ssid...", Toast.LENGTH_SHORT).show();
            }
        });
        String wifiSSID = "";
        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return internetChecker.getWifiSSID();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            wifiSSID = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return wifiSSID;
    }
    /**
     * Returns the access point's BSSID text as reported; a failed call leaves the empty default.
     */
    public static String getWifiBSSID(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug) Toast.makeText(activity, "getting wifi BSSID...", Toast.LENGTH_SHORT).show();
            }
        });
        String wifiBSSID = "";
        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return internetChecker.getWifiBSSID();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            wifiBSSID = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return wifiBSSID;
    }

    /**
     * Returns the numeric link speed followed by a space and the WifiInfo unit string.
     */
    public static String getWifiSpeed(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug) Toast.makeText(activity, "getting wifi speed...", Toast.LENGTH_SHORT).show();
            }
        });
        String wifiSpeed = "";
        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return internetChecker.getWifiSpeed();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            wifiSpeed = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return wifiSpeed;
    }

    /**
     * Returns the raw RSSI value as text, not the 0 to 4 level.
     */
    public static String getWifiRssi(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug) Toast.makeText(activity, "getting wifi Rssi...", Toast.LENGTH_SHORT).show();
            }
        });
        String wifiRssi = "";
        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return internetChecker.getWifiRssi();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            wifiRssi = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return wifiRssi;
    }
}
