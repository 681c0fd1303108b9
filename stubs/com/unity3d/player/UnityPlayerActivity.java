/*
 * Stand-in for the Unity engine's UnityPlayerActivity (the engine is a host program, not rebuilt):
 * a plain Activity whose onCreate makes it UnityPlayer.currentActivity. The lifecycle methods the
 * game shell overrides are Activity's own; no player view is made.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
