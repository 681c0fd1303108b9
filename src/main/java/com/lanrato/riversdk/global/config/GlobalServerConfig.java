package com.lanrato.riversdk.global.config;

import android.text.TextUtils;

import com.lanrato.riversdk.core.model.GameConfigHolder;

/**
 * The game server's addresses. The base URL is the system property "riversdk.server" when it is
 * set, else "SERVER_URL" of the SDK config; every other address is derived from it and ends in "/".
 */
public class GlobalServerConfig {

    public static final String SERVER_PROPERTY = "riversdk.server";

    private static final GlobalServerConfig INSTANCE = new GlobalServerConfig();

    protected GlobalServerConfig() {
    }

    public static GlobalServerConfig getInstance() {
        return INSTANCE;
    }

    /** The base URL ending in "/", or "" when none is configured. */
    public static String getBaseUrl() {
        String url = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            url = GameConfigHolder.getInstance().getSdkConfig().getStringData("SERVER_URL");
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getLoginBaseUrl() {
        return getBaseUrl();
    }

    public static String getApiUrl() {
        return getBaseUrl();
    }

    public static String getReportUrl() {
        return getBaseUrl();
    }
}
