/*
 * A singleton requests the notification permission at most once per process. check returns quietly
 * before Android 13, for a null activity, when the manifest lacks the permission, or when it is
 * already granted. Otherwise it marks itself asked and posts the system request to the UI thread.
 */
package com.lanrato.riversdk.core.permission.manager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Arrays;

/**
 * Asks once per run, when a role has entered the game, for the notification permission the
 * manifest declares (Android 13 and later), if it is not granted yet.
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    /**
     * Public so the activity's permission result callback can match this request.
     */
    public static final int REQUEST_CODE = 0x5245;
    private static final PermissionManager INSTANCE = new PermissionManager();

    private boolean asked;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void check(final Activity activity) {
        // asked only turns true once a request is posted, so a check skipped for a missing
        // declaration, a granted permission or missing package info can run again later.
        if (asked || activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null
                    || !Arrays.asList(info.requestedPermissions).contains(NOTIFICATIONS)
                    || activity.checkSelfPermission(NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.w(TAG, "no package info: " + e);
            return;
        }
        // Set inside the synchronized method and before the UI post, so repeated or concurrent
        // calls cannot queue a second request.
        asked = true;
        LogHelper.i(TAG, "asking for " + NOTIFICATIONS);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(new String[]{NOTIFICATIONS}, REQUEST_CODE);
            }
        });
    }
}
