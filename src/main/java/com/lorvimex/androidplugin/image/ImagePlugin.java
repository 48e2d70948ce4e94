/*
 * Static bridge that runs image-picking requests on the Android UI thread for a Unity caller. The
 * constructor stores UnityPlayer.currentActivity, which every static method uses, so an instance
 * must be created first. init then adds a new ImageController as a fragment tagged
 * imageController. setImagePickerCallbackListener and getImage forward to that controller and need
 * init to have run. Each call is posted with runOnUiThread and returns before it executes, and
 * debug toasts show while isDebug is true.
 */
package com.lorvimex.androidplugin.image;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ImagePlugin {
    private static  Activity activity;
	private static boolean isDebug = true;
    private static ImageController imageController;

    public ImagePlugin(){
        activity = UnityPlayer.currentActivity;
    }

    /**
     * Zero turns debug toasts off; any other value turns them on and shows a toast with that
     * value.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(val == 0){
					isDebug = false;
				}else{
					isDebug = true;
					Toast.makeText(activity, "[ImagePlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
    }

    public static void init(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageController = new ImageController();
                FragmentManager fm = activity.getFragmentManager();
                fm.beginTransaction().add(imageController, "imageController").commit();
                if(isDebug) Toast.makeText(activity, "[ImagePlugin] Init", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setImagePickerCallbackListener(final IImageCallback iImageCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageController.setImagePickerCallbackListener(iImageCallback);
                if(isDebug) Toast.makeText(activity, "[ImagePlugin] setImagePickerCallbackListener", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void getImage(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageController.GetImage();
                if(isDebug) Toast.makeText(activity, "[ImagePlugin] getImage", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
