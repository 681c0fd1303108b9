/*
 * Stand-in for Firebase Cloud Messaging, which is not served: no push is delivered; getToken()
 * answers a registration token made from the app's package name and the device's id, the same for
 * the same app on the same device.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public Task<String> getToken() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appId = context.getPackageName();
        UUID id = UUID.nameUUIDFromBytes((appId + ":" + deviceId).getBytes(StandardCharsets.UTF_8));
        return Tasks.forResult(appId + ":" + id.toString().replace("-", ""));
    }
}
