/*
 * Stand-in for Twitter sign-in (twitter-core), reduced to the calls the SDK makes: authorize signs
 * the device's stand-in Twitter user (an id made once and kept on the device) in at once and hands
 * back a session with an auth token ("<id>.<nonce>") and secret, which the SDK sends to the game's server.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Random;
import java.util.UUID;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        SharedPreferences sp = activity.getSharedPreferences("standin_twitter_auth", Context.MODE_PRIVATE);
        long id = sp.getLong("id", 0);
        if (id == 0) {
            id = 1 + new Random().nextInt(Integer.MAX_VALUE);
            sp.edit().putLong("id", id).apply();
        }
        TwitterAuthToken token = new TwitterAuthToken(id + "." + UUID.randomUUID(), UUID.randomUUID().toString());
        callback.success(new Result<>(new TwitterSession(token, id, "tw" + id)));
    }
}
