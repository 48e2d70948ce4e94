/*
 * Static entry points that create a CameraController fragment on the Unity player's activity and
 * forward the callback listener and open request to it. The constructor must run first, since only
 * it stores the activity. init must then run before setCameraCallbackListener or openCamera,
 * because both read the controller that init creates. Every method posts its work to the UI
 * thread, and isDebug controls the toast each step shows.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class CameraPlugin {

    private static Activity activity = null;
    private static boolean isDebug = true;
    private static CameraController cameraController;

    public CameraPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * 0 disables the debug toasts; any other value enables them and shows a toast with the value.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[CameraPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void init(final String folderName) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cameraController = new CameraController();
                cameraController.folderName = folderName;

                FragmentManager fm = activity.getFragmentManager();
                // The controller is added by tag with no container view, so it joins the
                // activity's fragment lifecycle without being placed in the view hierarchy.
                fm.beginTransaction().add(cameraController, "cameraController").commit();

                if (isDebug) {
                    Toast.makeText(activity, "[CameraPlugin] Init", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setCameraCallbackListener(final ICameraCallback iCameraCallback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cameraController.setCameraCallbackListener(iCameraCallback);
                if (isDebug) {
                    Toast.makeText(activity, "[CameraPlugin] setCameraCallbackListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void openCamera() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cameraController.OpenCamera();
                if (isDebug) {
                    Toast.makeText(activity, "[CameraPlugin] openCamera", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
