/*
 * Stand-in for Naver login (oauth SDK), reduced to the calls the SDK makes: authenticate signs the
 * device's stand-in Naver user (an id made once and kept on the device) in at once; getAccessToken
 * then gives its token ("<id>.<nonce>"), which the SDK sends to the game's server; logout drops it.
 */
package com.navercorp.nid;

import android.content.Context;
import android.content.SharedPreferences;

import com.navercorp.nid.oauth.OAuthLoginCallback;

import java.util.UUID;

public final class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();
    private String accessToken;

    private NaverIdLoginSDK() {
    }

    public void authenticate(Context context, OAuthLoginCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("standin_naver_login", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = "nv" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            sp.edit().putString("id", id).apply();
        }
        accessToken = id + "." + UUID.randomUUID();
        callback.onSuccess();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void logout() {
        accessToken = null;
    }
}
