/*
 * Static entry points that move each call onto the UI thread of the activity captured by the
 * constructor. There, init creates a ContactController fragment and attaches it to the activity's
 * fragment manager, and later calls pass it a callback, request contacts or tear down its loader.
 * The constructor must run before any static method, because it sets activity. init must run
 * before the other contact calls, because they use the contactController it creates. When isDebug
 * is set, each call also shows a toast.
 */
package com.lorvimex.androidplugin.contactinfo;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ContactControllerPlugin {
    private static Activity activity;
    private static ContactController contactController;
    /**
     * Starts true, so toasts show until SetDebug(0) is called.
     */
    private static boolean isDebug = true;

    //Constructor
    public ContactControllerPlugin() {
        // Static field, so the most recently constructed instance decides which activity every
        // static method posts to.
        activity = UnityPlayer.currentActivity;
    }

    //For unity to call
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Zero turns toasts off; any other value, such as 1 or -1, turns them on and shows
                // that value in a toast.
                if (val == 0) {
                    isDebug = false;
                }
                else {
                    isDebug = true;
                    Toast.makeText(activity, "[ContactControllerPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void init() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactController = new ContactController();
                FragmentManager fm = activity.getFragmentManager();
                // Added with no container view under the tag "contactController"; commit schedules
                // the transaction instead of running it immediately.
                fm.beginTransaction().add(contactController, "contactController").commit();
                if (isDebug) {
                    Toast.makeText(activity, "[ContactControllerPlugin] Init", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setContactCallbackListener (final IContactCallback iContactCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When called after init, this runnable is queued on the same UI thread behind
                // init's runnable, so contactController is already assigned.
                contactController.setContactControllerCallbackListener(iContactCallback);
                if (isDebug) {
                    Toast.makeText(activity, "[ContactControllerPlugin] setContactControllerCallbackListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void getContact () {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactController.getContactsTask();
                if (isDebug) {
                    Toast.makeText(activity, "[ContactControllerPlugin] getContact", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void destroyLoader() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactController.destroyLoader();
                if (isDebug) {
                    Toast.makeText(activity, "[ContactControllerPlugin] destroyLoader", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
