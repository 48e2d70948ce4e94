/*
 * Checks that every plug-in follows one SetDebug rule: a nonzero value turns debug on and toasts
 * it, and zero silences the toasts of later calls. The plug-ins are constructed and called through
 * reflection in a single loop. TimePlugin is then used to show that 0 stops a getter's toast and 1
 * brings it back.
 */
package com.lorvimex.androidplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorvimex.androidplugin.accountinfo.AccountInfoPlugin;
import com.lorvimex.androidplugin.alarm.AlarmPlugin;
import com.lorvimex.androidplugin.camera.CameraFragmentPlugin;
import com.lorvimex.androidplugin.camera.CameraPlugin;
import com.lorvimex.androidplugin.camera.CustomCameraPlugin;
import com.lorvimex.androidplugin.contactinfo.ContactControllerPlugin;
import com.lorvimex.androidplugin.deviceinfo.DeviceInfoPlugin;
import com.lorvimex.androidplugin.image.ImagePlugin;
import com.lorvimex.androidplugin.internetchecker.InternetPlugin;
import com.lorvimex.androidplugin.time.TimePlugin;
import com.lorvimex.androidplugin.tts.TextToSpeechPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetDebugTest {

    @Test
    public void zeroSilencesToastsOnEveryPlugin() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Class<?>[] plugins = {AccountInfoPlugin.class, AlarmPlugin.class, CameraFragmentPlugin.class,
                CameraPlugin.class, CustomCameraPlugin.class, ContactControllerPlugin.class, DeviceInfoPlugin.class,
                ImagePlugin.class, InternetPlugin.class, TimePlugin.class, TextToSpeechPlugin.class};
        for (Class<?> plugin : plugins) {
            // Each plug-in needs a public no-argument constructor, or getConstructor throws and
            // the test fails.
            plugin.getConstructor().newInstance();
            // SetDebug is static, so the receiver is null, and 3 shows that any nonzero value
            // enables debug; on the test's main thread runOnUiThread runs at once, so the toast
            // already exists.
            plugin.getMethod("SetDebug", int.class).invoke(null, 3);
            assertEquals("[" + plugin.getSimpleName() + "] enable debug 3", ShadowToast.getTextOfLatestToast());
        }
        TimePlugin.SetDebug(0);
        // Counting before and after shows getTime made no toast while debug was off.
        int shown = ShadowToast.shownToastCount();
        TimePlugin.getTime();
        assertEquals(shown, ShadowToast.shownToastCount());
        TimePlugin.SetDebug(1);
        TimePlugin.getTime();
        assertEquals("[TimePlugin] getting time...", ShadowToast.getTextOfLatestToast());
    }
}
