/*
 * Wraps one activity and changes its window: fullScreenMode sets features and flags at once, and
 * immerseMode hides the system bars later.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen helpers for an activity of the plug-in.
 */
public class Utils {
    private Activity activity;

    public Utils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Full screen with no title. It must run before setContentView.
     */
    public void fullScreenMode() {
        // requestWindowFeature throws once content has been set, which is why the order rule
        // holds.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hides the system bars in sticky immersive mode once delayMs has passed.
     */
    public void immerseMode(int delayMs) {
        final View decorView = activity.getWindow().getDecorView();
        // Posted on the decor view, so it runs on the UI thread after delayMs wherever it was
        // called from.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The LAYOUT flags lay the content out as if the bars were hidden, so it doesn't
                // jump when they return.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }, delayMs);
    }
}
