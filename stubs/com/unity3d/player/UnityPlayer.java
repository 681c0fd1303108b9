/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is a host program, not rebuilt): only
 * currentActivity, the activity the engine runs in, which UnityPlayerActivity sets.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
