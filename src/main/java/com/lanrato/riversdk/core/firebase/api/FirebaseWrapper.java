/*
 * One call does the whole start-up: it initializes the Firebase app with the application context,
 * sets a one-hour minimum fetch interval and the resource defaults, then fetches and activates.
 * The completion listener logs whether the task succeeded and passes the same FirebaseRemoteConfig
 * instance to the callback either way, so the callback sees freshly fetched values or whatever
 * values were already in force.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts Firebase for the SDK: the app and the remote config with its in-app
 * defaults (string-array g1_remote_config_defaults, "key=value" items), then fetches and activates
 * the remote config and hands it to the callback whether or not the fetch succeeded.
 */
public class FirebaseWrapper {
    private static final String TAG = "FirebaseWrapper";

    public interface RemoteConfigCallback {
        void onComplete(FirebaseRemoteConfig firebaseRemoteConfig);
    }

    private static final FirebaseWrapper instance = new FirebaseWrapper();

    private FirebaseWrapper() {
    }

    public static FirebaseWrapper getInstance() {
        return instance;
    }

    public void initAndUpdateRemoteConfigCallback(Activity activity, final RemoteConfigCallback callback) {
        Context context = activity.getApplicationContext();
        FirebaseApp.initializeApp(context);
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(
                new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build());
        remoteConfig.setDefaultsAsync(defaults(context));
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                LogHelper.d(TAG, "remote config fetched: " + task.isSuccessful());
                callback.onComplete(remoteConfig);
            }
        });
    }

    private static Map<String, Object> defaults(Context context) {
        Map<String, Object> defaults = new HashMap<>();
        for (String item : context.getResources().getStringArray(ResourceUtils.getArrayId(context, "g1_remote_config_defaults"))) {
            // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c"; items without
            // '=' or starting with it are skipped, and a later duplicate key replaces the earlier
            // one.
            int eq = item.indexOf('=');
            if (eq > 0) {
                defaults.put(item.substring(0, eq), item.substring(eq + 1));
            }
        }
        return defaults;
    }
}
