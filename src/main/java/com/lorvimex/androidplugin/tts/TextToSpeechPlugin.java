/*
 * Unity-facing static wrapper around one TextToSpeechController kept in static state. The
 * constructor captures UnityPlayer.currentActivity, and init creates the controller and adds it to
 * that activity as a headless fragment. Every other call queues a Runnable on the UI thread that
 * forwards to the controller and, while isDebug is set, shows a toast naming the call. Queued
 * calls run in the order they were made from one thread, so a call made after init also runs after
 * it. Only isSpeaking waits for and returns a result.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Static bridge called from Unity. Every method posts its work to the UI thread; init must run
 * before the others, since they all use textToSpeechController.
 */
public class TextToSpeechPlugin {
    /**
     * Set only by the constructor; until a plug-in is constructed it is null, and every static
     * call throws NullPointerException at runOnUiThread.
     */
    private static Activity activity;
    /**
     * Created only by init, and read by the other calls, all on the UI thread.
     */
    private static TextToSpeechController textToSpeechController;
    /**
     * Starts true, so toasts show until SetDebug(0) runs.
     */
    private static boolean isDebug = true;

    //Constructor
    public TextToSpeechPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    //For unity to call
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only 0 turns debug off; any other value, negative ones included, turns it on and
                // toasts it, e.g. SetDebug(3) shows [TextToSpeechPlugin] enable debug 3.
                if (val == 0) {
                    isDebug = false;
                }
                else {
                    isDebug = true;
                    Toast.makeText(activity, "[TextToSpeechPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void init() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController = new TextToSpeechController();
                FragmentManager fm = activity.getFragmentManager();
                // commit only schedules the add, so the fragment attaches later, while the static
                // field is usable at once by the next queued call.
                fm.beginTransaction().add(textToSpeechController, "textToSpeechController").commit();
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] Init", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setTextToSpeechCallbackListener(final TTSCallback ttsCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Relies on init's Runnable having run earlier on the UI thread; before init the
                // controller is null.
                textToSpeechController.setTextToSpeechCallbackListener(ttsCallback);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setTextToSpeechCallbackListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The Unity caller returns at once; the controller is reached only when the UI thread runs the
     * Runnable.
     */
    public static void speak(final String whatToSay, final String utteranceId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.speak(whatToSay, utteranceId);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] speak", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setPitch(final float pitch) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No range check is made here; the float reaches the controller as given.
                textToSpeechController.setPitch(pitch);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setPitch " + pitch, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setSpeechRate(final float speechRate) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setSpeechRate(speechRate);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setSpeechRate " + speechRate, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setLocale(final int val) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setLocale(val);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setLocale " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void getAvailableLocale() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.getAvailableLocale();
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] getAvailableLocale", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setLocaleByCountry(final String localeCountry) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setLocaleByCountry(localeCountry);
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setLocaleByCountry " + localeCountry, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void Shutdown() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The static reference is kept, so calls after this still go to the same
                // controller.
                textToSpeechController.Shutdown();
                if (isDebug) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] Shutdown", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Blocks until the UI thread has asked the controller. Returns false on failure.
     */
    public static boolean isSpeaking() {
        boolean isSpeaking = false;
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(
                new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        // Runs on the UI thread, like every other controller access.
                        return textToSpeechController.isSpeaking();
                    }
                }
                );
        // On the UI thread runOnUiThread runs the task at once, so get returns without waiting;
        // from another thread, get blocks until the UI thread reaches it.
        activity.runOnUiThread(futureResult);
        try {
            isSpeaking = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return isSpeaking;
    }
}
