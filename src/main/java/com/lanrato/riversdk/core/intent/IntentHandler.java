/*
 * Writes one info log line with the launch intent's action, data string and extra key names (not
 * their values), or a debug line when there is no intent.
 */
package com.lanrato.riversdk.core.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/** Notes what the game was launched with: action, link and extra keys. */
public class IntentHandler {
    private static final String TAG = "IntentHandler";

    public static void handle(Context context, Intent intent) {
        if (intent == null) {
            LogHelper.d(TAG, "launched without intent");
            return;
        }
        // getExtras gives null when the intent carries no extras; the log then shows "[]" in place
        // of the key set.
        Bundle extras = intent.getExtras();
        LogHelper.i(TAG, "launched action=" + intent.getAction() + " data=" + intent.getDataString()
                + " extras=" + (extras == null ? "[]" : extras.keySet()) + " in " + context.getPackageName());
    }
}
