/*
 * Runs the plug-ins outside Unity on a Robolectric activity and prints what their static getters
 * return. The order matters: the activity is built and granted phone-state permission, then
 * published through UnityPlayer.currentActivity, and only after that are the plug-ins constructed
 * and called.
 */
package com.lorvimex.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.lorvimex.androidplugin.deviceinfo.DeviceInfoPlugin;
import com.lorvimex.androidplugin.time.TimePlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host's part, as Unity would, on Robolectric's device: sets the current activity,
 * constructs two plug-ins and prints what their statics return. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted at install on a device, for this target SDK.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Published before any plug-in is constructed, since a plug-in constructor such as
        // TextToSpeechPlugin's reads currentActivity into its static field.
        UnityPlayer.currentActivity = activity;

        new TimePlugin();
        System.out.println("time:       " + TimePlugin.getTime());
        System.out.println("hour:       " + TimePlugin.getHour());

        new DeviceInfoPlugin();
        // The instance is dropped; init follows construction and comes before any getter.
        DeviceInfoPlugin.init();
        System.out.println("android id: " + DeviceInfoPlugin.getAndroidId());
        System.out.println("device id:  " + DeviceInfoPlugin.getTelephonyDeviceId());
        System.out.println("sim serial: " + DeviceInfoPlugin.getTelephonySimSerialNumber());
        System.out.println("unique id:  " + DeviceInfoPlugin.generateUniqueId());
        System.out.println("has SIM:    " + DeviceInfoPlugin.checkSim());
    }
}
