package com.lanrato.riversdk.core.report;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.SdkInfo;

import org.json.JSONObject;

/**
 * Builds the fields of the SDK's reports: the game, the device and the SDK language, plus the
 * report's content.
 */
public class LogFormatter {

    public static Bundle buildParams(String content) {
        GameConfigHolder config = GameConfigHolder.getInstance();
        Bundle params = new Bundle();
        params.putString("gameId", config.getSdkConfig().getStringData("PRODUCTID"));
        params.putString("gameCode", config.getSdkConfig().getStringData("GAMECODE"));
        params.putString("device", config.getDevice());
        params.putString("language", SdkInfo.getInstance().getLanguage());
        params.putString("osVersion", Build.VERSION.RELEASE);
        params.putString("model", Build.MODEL);
        if (!TextUtils.isEmpty(content)) {
            params.putString("content", content);
        }
        return params;
    }

    /**
     * The report answering the server's SDK_LOG config: the common fields with that config as
     * content; null when there is no config.
     */
    public static Bundle format(JSONObject logConfig) {
        return logConfig == null ? null : buildParams(logConfig.toString());
    }
}
