/*
 * Tests the TextToSpeech plug-in's static API under Robolectric, with the device engine played by
 * shadow objects. setUp runs the start-up handshake in order: it registers an install-data screen
 * and two voices, points the host at a fresh activity, calls init, answers the voice-data check
 * with a pass, and fires the engine's init listener with success. Each test then calls the plug-in
 * and checks the shadow engine's state and the callbacks recorded in calls.
 */
package com.lorvimex.androidplugin.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechPluginTest {
    private Activity activity;
    private TextToSpeech engine;
    /**
     * Each callback is recorded as text in arrival order, so tests can compare whole sequences
     * through toString.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's TTS engine: its install-data screen, and its voice-data check passing.
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.example.tts";
        installer.activityInfo.name = "InstallData";
        // The install intent must resolve to an activity, because the missing-data test expects
        // the plug-in to start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), installer);
        // Voices with a variant: the engine has en_GB and fr_CA as language and country.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "GB", "north"));
        // Both voices carry a variant, so the locale tests expect matches on language and country
        // alone.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fr", "CA", "quebec"));
        // The host activity is set before the plug-in is built, because the plug-in reads it.
        UnityPlayer.currentActivity = activity;
        new TextToSpeechPlugin();
        TextToSpeechPlugin.init();
        idle();
        // The listener is set before onInit fires, so "Init 1" is always the first entry in calls.
        TextToSpeechPlugin.setTextToSpeechCallbackListener(new TTSCallback() {
            public void Init(int success) {
                calls.add("Init " + success);
            }

            public void onSetLocale(int success) {
                calls.add("locale " + success);
            }

            public void onGetLocaleCountry(String country) {
                calls.add("countries " + country);
            }

            public void onStartSpeech(String utteranceId) {
                calls.add("start " + utteranceId);
            }

            public void onDoneSpeech(String utteranceId) {
                calls.add("done " + utteranceId);
            }

            public void onErrorSpeech(String utteranceId) {
                calls.add("error " + utteranceId);
            }
        });
        IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private void idle() {
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void speaksThroughTheEngine() {
        TextToSpeechPlugin.speak("hello", "u1");
        idle();
        assertEquals("hello", shadowOf(engine).getLastSpokenText());
        assertEquals("[Init 1, start u1, done u1]", calls.toString());
        assertFalse(TextToSpeechPlugin.isSpeaking());
        TextToSpeechPlugin.Shutdown();
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    public void missingVoiceDataIsInstalledThenTheEngineStarts() {
        // A fresh activity keeps setUp's started intents out of the queue this test reads.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = second;
        new TextToSpeechPlugin();
        TextToSpeechPlugin.init();
        idle();
        IntentForResult check = shadowOf(second).getNextStartedActivityForResult();
        // A failed check is expected to send the user to the install-data screen.
        shadowOf(second).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(second).getNextStartedActivity().getAction());
        // The engine reports that the user installed the data.
        second.sendBroadcast(new Intent(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED));
        idle();
        TextToSpeechPlugin.speak("hi", "u2");
        idle();
        assertEquals("hi", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void setsLocalesTheEngineHas() {
        TextToSpeechPlugin.getAvailableLocale();
        // Index 0 holds "Init 1" from setUp, so the countries callback is entry 1.
        String countries = calls.get(1);
        assertTrue(countries, countries.contains("GB") && countries.contains("CA"));
        // Index 1 is expected to give en_GB, which is Locale.UK; index 12 is expected to fail with
        // "locale 0".
        TextToSpeechPlugin.setLocale(1);
        assertEquals(Locale.UK, shadowOf(engine).getCurrentLanguage());
        TextToSpeechPlugin.setLocale(12);
        TextToSpeechPlugin.setLocaleByCountry("CA");
        // The match on "CA" picks fr_CA, and the engine's language has no variant, so it equals
        // Locale.CANADA_FRENCH.
        assertEquals(Locale.CANADA_FRENCH, shadowOf(engine).getCurrentLanguage());
        TextToSpeechPlugin.setLocaleByCountry("JP");
        // An out-of-range index is expected to fall back to Locale.US and report success, while
        // "JP" above reports 0.
        TextToSpeechPlugin.setLocale(99);
        assertEquals(Locale.US, shadowOf(engine).getCurrentLanguage());
        assertEquals("[locale 1, locale 0, locale 1, locale 0, locale 1]", calls.subList(2, 7).toString());
    }

    @Test
    public void clampsPitchAndRate() {
        // The Bundle is read once before the setters, so the asserts expect the plug-in to write
        // into this same Bundle.
        Bundle params = ReflectionHelpers.getField(engine, "mParams");
        TextToSpeechPlugin.setPitch(3.5f);
        TextToSpeechPlugin.setSpeechRate(3.5f);
        // A value of 3.5 is expected to be stored as 200, the cap; below, 0 and -1 both become 10,
        // the floor.
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        TextToSpeechPlugin.setPitch(0f);
        TextToSpeechPlugin.setSpeechRate(-1f);
        assertEquals(10, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(10, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }
}
