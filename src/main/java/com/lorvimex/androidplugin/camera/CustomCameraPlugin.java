/*
 * Static entry points that create a CustomCameraController fragment on the Unity player's
 * activity, configure it, and forward the callback listener and open request to it. The
 * constructor must run first, since only it stores the activity that every method uses. init must
 * then run before setCameraCallbackListener or openCamera, because both read the controller that
 * init creates. Work is posted to the UI thread, so each call takes effect after it returns, and
 * isDebug controls the toasts.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class CustomCameraPlugin {

    private static Activity activity = null;
    private static boolean isDebug = true;
    private static CustomCameraController customCameraController;

    public CustomCameraPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * 0 turns the toasts off; any other value turns them on and shows the value.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[CustomCameraPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The settings are copied onto the controller before it is added, and the controller passes
     * them on to each camera launch.
     */
    public static void init(final String folderName, final  String imageFileName,final boolean useBackCamera) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                customCameraController = new CustomCameraController();
                customCameraController.folderName = folderName;
                customCameraController.imageFileName = imageFileName;
                customCameraController.useBackCamera = useBackCamera;

                FragmentManager fm = activity.getFragmentManager();
                // Added by tag with no container, so the fragment has no view but can still start
                // the camera activity and receive its result.
                fm.beginTransaction().add(customCameraController, "customCameraController").commit();

                if (isDebug) {
                    Toast.makeText(activity, "[CustomCameraPlugin] Init", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setCameraCallbackListener(final ICustomCameraCallback iCustomCameraCallback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                customCameraController.setCameraCallbackListener(iCustomCameraCallback);
                if (isDebug) {
                    Toast.makeText(activity, "[CustomCameraPlugin] setCameraCallbackListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void openCamera() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                customCameraController.OpenCamera();
                if (isDebug) {
                    Toast.makeText(activity, "[customCameraController] openCamera", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
