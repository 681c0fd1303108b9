/*
 * A singleton stores the server config given by setServerConfig. On init it only logs: an error
 * when no base URL is found, else the URL with the app's package name.
 */
package com.lanrato.riversdk.core.net.config;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.global.config.GlobalServerConfig;

/** Holds the server config the requests use and checks at start that it names a server. */
public class NetConfigManager {
    private static final String TAG = "NetConfigManager";
    private static final NetConfigManager INSTANCE = new NetConfigManager();

    private GlobalServerConfig serverConfig;

    public static NetConfigManager getInstance() {
        return INSTANCE;
    }

    public void setServerConfig(GlobalServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    public void init(Context context) {
        // A null config gives an empty URL and the error branch. Otherwise the URL comes from
        // GlobalServerConfig's static getter, so setServerConfig must be called before init.
        String baseUrl = serverConfig == null ? "" : GlobalServerConfig.getBaseUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            LogHelper.e(TAG, "no game server set: give the system property "
                    + GlobalServerConfig.SERVER_PROPERTY + " or SERVER_URL in the SDK config");
        } else {
            LogHelper.i(TAG, "game server " + baseUrl + " for " + context.getPackageName());
        }
    }
}
