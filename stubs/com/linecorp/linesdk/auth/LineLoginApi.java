/*
 * Stand-in for LINE login (linesdk), reduced to one call: login signs the device's stand-in LINE
 * user (an id made once and kept on the device) in at once and hands back its user id and an
 * access token ("<id>.<nonce>"), which the SDK sends to the game's server.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static LineLoginResult login(Context context) {
        SharedPreferences sp = context.getSharedPreferences("standin_line_login", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = "U" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("id", id).apply();
        }
        return new LineLoginResult(id, id + "." + UUID.randomUUID());
    }
}
