/*
 * Holds one shared instance that receives activity results and release calls, and only writes each
 * of them to the debug log, keeping no state between calls.
 */
package com.lanrato.riversdk.core.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;

/** Sees every activity result the SDK gets (the login results go on to LoginController). */
public class ActivityResultManager {
    private static final String TAG = "ActivityResultManager";
    private static final ActivityResultManager INSTANCE = new ActivityResultManager();

    public static ActivityResultManager getInstance() {
        return INSTANCE;
    }

    /**
     * Puts the request code, result code, intent and activity into one debug line; nothing is
     * returned and nothing is changed.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "result requestCode=" + requestCode + " resultCode=" + resultCode
                + " data=" + data + " activity=" + activity);
    }

    public void release(Context context) {
        LogHelper.d(TAG, "release " + context);
    }
}
