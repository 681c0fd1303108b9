package com.lanrato.riversdk.core.constant;

import com.lanrato.riversdk.global.config.GlobalServerConfig;

public class SdkConstants {

    /** Base URL of the SDK's server, ending in "/" (GlobalServerConfig holds the rule). */
    public static String getBaseUrl() {
        return GlobalServerConfig.getBaseUrl();
    }
}
