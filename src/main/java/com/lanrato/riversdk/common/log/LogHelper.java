package com.lanrato.riversdk.common.log;

import android.util.Log;

import java.util.Map;

/**
 * SDK logging. Debug and info lines appear only while debug is on (initDebug of the
 * application turns it on for debuggable builds); warnings and errors always do.
 */
public class LogHelper {

    private static String prefix = "RiverSDK";
    private static boolean debug = false;

    public static void init(String tagPrefix, boolean debugOn) {
        prefix = tagPrefix;
        debug = debugOn;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(prefix, tag + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(prefix, tag + ": " + msg);
        }
    }

    public static void i(String tag, int code, Map<String, String> data) {
        i(tag, "code=" + code + " data=" + data);
    }

    public static void w(String tag, String msg) {
        Log.w(prefix, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(prefix, tag + ": " + msg);
    }
}
