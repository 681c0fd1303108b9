package com.mimetra.c6.c6sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Network state and signal strength for GetSignalInfo. The constructor registers a TelephonyManager
 * listener that keeps the last signal level; the fields are static, like BatteryListener's.
 */
public class SignalListener {

    private static Context appContext;
    private static int signal;
    // Kept so the listener lives as long as the activity that made it.
    private final PhoneStateListener listener;

    public SignalListener(Context context) {
        appContext = context.getApplicationContext();
        listener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                signal = level(signalStrength);
            }
        };
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /** Signal level 0 (none) to 4 (great). */
    private static int level(SignalStrength s) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return s.getLevel();
        int asu = s.getGsmSignalStrength();
        if (asu <= 2 || asu == 99) return 0;
        return asu >= 12 ? 4 : asu >= 8 ? 3 : asu >= 5 ? 2 : 1;
    }

    /** -1 no network, 0 cellular, 1 WiFi or Ethernet (as BackgroundDownloadMgr counts them). */
    public static int getNetworkState() {
        if (appContext == null) return -1;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return -1;
        int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET ? 1 : 0;
    }

    public static int getSignal() {
        return signal;
    }
}
