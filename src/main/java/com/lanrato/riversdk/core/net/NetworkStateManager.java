/*
 * A process-wide singleton caches whether the device has an active, connected network. init reads
 * the state once and registers a connectivity broadcast receiver on the application context, which
 * re-reads it on every change. isConnected only returns the cached volatile flag, so any thread
 * can call it cheaply.
 */
package com.lanrato.riversdk.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrato.riversdk.common.log.LogHelper;

/** Watches the device's connectivity, so requests can fail at once while it is offline. */
public class NetworkStateManager {
    private static final String TAG = "NetworkStateManager";
    private static final NetworkStateManager INSTANCE = new NetworkStateManager();

    private volatile boolean connected = true;
    private Context watched;

    public static NetworkStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A repeat init with the same application context returns here, so that context gets only
        // one receiver.
        if (app == watched) {
            return;
        }
        connected = query(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The intent is ignored: each broadcast re-queries the active network.
                connected = query(app);
                LogHelper.i(TAG, "network connected=" + connected);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        watched = app;
    }

    /** Whether the device was online when last seen (true before init). */
    public boolean isConnected() {
        return connected;
    }

    private static boolean query(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            // Without a ConnectivityManager the device counts as online, so requests are not
            // blocked; with one, no active network counts as offline.
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
