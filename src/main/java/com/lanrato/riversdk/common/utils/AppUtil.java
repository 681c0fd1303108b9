package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class AppUtil {

    /** Calls closer together than this count as a repeated click. */
    private static final long FAST_CLICK_WINDOW_MS = 1000L;
    private static long lastClickTime;

    /** Seconds since the epoch (UTC), the timestamp that requests and signs carry. */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** True when the last call let through was less than FAST_CLICK_WINDOW_MS ago. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < FAST_CLICK_WINDOW_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
