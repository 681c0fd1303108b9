/*
 * Stand-in for the engine bootstrap's activity fix-up (part of the Unity host, not rebuilt): keeps
 * the activity it was called with.
 */
package io.github.noodle1983;

import android.app.Activity;

public class BoostrapBugFix {
    public static Activity fixed;

    public static void Fix(Activity activity) {
        fixed = activity;
    }
}
