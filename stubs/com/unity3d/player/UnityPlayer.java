package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's host class, not Unity itself: it holds only what the plug-ins read. The
 * host (or a test) sets currentActivity before it constructs a plug-in. Kept out of the jar.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
