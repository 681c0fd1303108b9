/*
 * Stand-in for Facebook login (facebook-login), reduced to the calls the SDK makes: logIn signs the
 * device's stand-in Facebook user (an id made once and kept on the device) in at once and hands
 * the registered callback a real com.facebook.AccessToken ("<id>.<nonce>"), which the SDK sends to
 * the game's server.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        SharedPreferences sp = activity.getSharedPreferences("standin_facebook_login", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = "10" + (new Random().nextInt(Integer.MAX_VALUE));
            sp.edit().putString("id", id).apply();
        }
        Date now = new Date();
        Date expires = new Date(now.getTime() + 60L * 24 * 3600 * 1000);
        AccessToken token = new AccessToken(id + "." + UUID.randomUUID(), activity.getPackageName(), id, permissions,
                Collections.<String>emptyList(), Collections.<String>emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                expires, now, expires);
        callback.onSuccess(new LoginResult(token));
    }
}
