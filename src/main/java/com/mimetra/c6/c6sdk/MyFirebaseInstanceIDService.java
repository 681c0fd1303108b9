/*
 * getInstanceId initialises Firebase, asks FirebaseMessaging for the token and calls back once.
 * onSuccess gets a non-empty token, which is also stored in fcmtoken; onFailed gets the task's
 * message otherwise. The listener is bound to the activity, so Play services drops it if the
 * activity stops first.
 */
package com.mimetra.c6.c6sdk;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Gets the push (FCM) token of this app and keeps it in fcmtoken.
 */
public class MyFirebaseInstanceIDService {

    /**
     * Null until the first success; a later failure leaves the last token in place.
     */
    public static String fcmtoken;

    public interface FirebaseCallback {
        void onSuccess(String token);

        void onFailed(String errMsg);
    }

    public static void getInstanceId(Activity activity, final FirebaseCallback callback) {
        FirebaseApp.initializeApp(activity.getApplicationContext());
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(activity, new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful() && !TextUtils.isEmpty(task.getResult())) {
                    fcmtoken = task.getResult();
                    callback.onSuccess(fcmtoken);
                } else {
                    // A successful task with an empty token and no exception reports "empty
                    // token".
                    callback.onFailed(task.getException() == null ? "empty token" : task.getException().getMessage());
                }
            }
        });
    }
}
