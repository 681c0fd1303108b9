package com.lanrato.riversdk.core.firebase.user;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Sets the user analytics events belong to; "" (after logout or a switch of account) clears it.
 */
public class FirebaseUserManager {
    private static final FirebaseUserManager instance = new FirebaseUserManager();

    private FirebaseUserManager() {
    }

    public static FirebaseUserManager getInstance() {
        return instance;
    }

    public void setUserId(Context context, String userId) {
        LogHelper.d("FirebaseUserManager", "setUserId " + userId);
        FirebaseAnalytics.getInstance(context).setUserId(userId == null || userId.isEmpty() ? null : userId);
    }
}
