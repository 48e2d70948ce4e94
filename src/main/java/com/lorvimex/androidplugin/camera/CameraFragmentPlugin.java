/*
 * Static entry points that run on the Unity player's activity and place a CameraFragment into that
 * activity's view tree. The constructor must run first, because only it stores the activity that
 * every static method uses to post work to the UI thread. init must then run before openCamera,
 * which reads the fragment that init creates. Each call only posts a task, so its effect happens
 * after it returns, and isDebug decides whether each step shows a toast.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class CameraFragmentPlugin {

    private static Activity activity = null;
    private static boolean isDebug = true;
    private static CameraFragment cameraFragment;

    public CameraFragmentPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * A val of 0 turns the debug toasts off; any other value turns them on and shows a toast
     * naming the value, so SetDebug(2) shows enable debug 2.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[CameraFragmentPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void init() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                cameraFragment = new CameraFragment();
                if (isDebug) {
                    Toast.makeText(activity, "[CameraFragmentPlugin] Init", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void openCamera() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

                View parentView = CameraHelper.getLeafView(content);
                if (parentView != null) {
                    ViewGroup viewGroup = (ViewGroup) parentView.getParent();
                    // The fragment is added only when the leaf view has a parent and the fragment
                    // is not already attached, so repeated calls never add it twice.
                    if (viewGroup != null && !cameraFragment.isAdded()) {
                        // FragmentTransaction.add places the fragment by container view id, so the
                        // parent group is given a fixed id before it is used as the container.
                        viewGroup.setId(131912);

                        FragmentManager fragmentManager = activity.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // If no leaf view or parent is found, or the fragment is already added,
                        // openCamera adds nothing and only shows the debug toast.
                        fragmentTransaction.add(viewGroup.getId(), cameraFragment, "cameraFragment");
                        fragmentTransaction.commit();
                    }
                }

                if (isDebug) {
                    Toast.makeText(activity, "[CameraFragmentPlugin] openCamera", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
