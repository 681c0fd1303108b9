/*
 * readSysProperty returns true at the first match among build fields, qemu system properties,
 * hardware and product names, and the network operator name; it returns false only when none
 * match. The getter builds one instance lazily under a lock. The class keeps no per-instance
 * state.
 */
package com.mimetra.c6.c6sdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/** Tells an emulator from a device by the build and system properties emulators set. */
public class EmulatorCheckUtil {

    private static final String[] HARDWARE = {"goldfish", "ranchu", "vbox86", "nox", "ttvm"};
    private static final String[] PRODUCT = {"sdk", "google_sdk", "vbox86p", "emulator", "simulator"};

    private static EmulatorCheckUtil instance;

    public static synchronized EmulatorCheckUtil getSingleInstance() {
        if (instance == null) {
            instance = new EmulatorCheckUtil();
        }
        return instance;
    }

    /**
     * A null context skips the telephony check, which then counts as no match.
     */
    public boolean readSysProperty(Context context) {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        // A generic brand counts only together with a generic device.
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic")
                || "1".equals(sysProperty("ro.kernel.qemu")) || "1".equals(sysProperty("ro.boot.qemu"))) {
            return true;
        }
        String hardware = lower(Build.HARDWARE);
        for (String h : HARDWARE) {
            // Substring match, so a hardware name of "ranchu" or one containing "vbox86" matches.
            if (hardware.contains(h)) return true;
        }
        String product = lower(Build.PRODUCT);
        for (String p : PRODUCT) {
            // Exact or underscore-prefixed: "sdk_gphone_x86" matches "sdk", while "sdkfoo" does
            // not.
            if (product.equals(p) || product.startsWith(p + "_")) return true;
        }
        // An emulator's radio names its operator "Android".
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static String sysProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            // Any reflection failure gives null, which the "1".equals checks treat as no match.
            return null;
        }
    }
}
