/*
 * Stand-in for Huawei game sign-in (HMS games kit), reduced to one call: getCurrentPlayer signs the
 * device's stand-in Huawei player (an id made once and kept on the device) in at once and hands
 * back its id, level, sign time and a sign ("<id>.<nonce>"), which the SDK sends to the game's server.
 */
package com.huawei.hms.jos.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.jos.games.player.Player;

import java.util.UUID;

public final class Games {
    private Games() {
    }

    public static Player getCurrentPlayer(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("standin_huawei_games", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = "hw" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            sp.edit().putString("id", id).apply();
        }
        return new Player(id, 1, String.valueOf(System.currentTimeMillis()), id + "." + UUID.randomUUID());
    }
}
