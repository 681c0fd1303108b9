package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SPUtil;

import org.json.JSONObject;

/**
 * Keeps what the remote config says for this game: the event switches ("predictionEvents", a
 * JSON object of event name to 1 or 0; an event switched to 0 is not handed to analytics) and the
 * game's own config string, read under getConfigKey.
 */
public class RemoteConfigManager {
    private static final String TAG = "RemoteConfigManager";
    private static final String STORAGE = "river_remote_config";
    private static final String KEY_EVENTS = "prediction_events";
    private static final String KEY_CONFIG = "config";

    private static final RemoteConfigManager instance = new RemoteConfigManager();
    private JSONObject eventSwitches;

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    /** The remote config key of this game's config: its package name in a key's letters. */
    public static String getConfigKey(Context context) {
        return "sdk_config_" + context.getPackageName().replace('.', '_');
    }

    /** Takes the switches given; text that is not a JSON object leaves the ones in force. */
    public synchronized void updatePredictionEvents(Context context, String switches) {
        JSONObject parsed = parse(switches);
        if (parsed == null) {
            LogHelper.w(TAG, "predictionEvents ignored: " + switches);
            return;
        }
        eventSwitches = parsed;
        SPUtil.putString(context, STORAGE, KEY_EVENTS, switches);
    }

    public void updateConfig(Context context, String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        SPUtil.putString(context, STORAGE, KEY_CONFIG, config);
    }

    public synchronized boolean isEventEnabled(Context context, String eventName) {
        if (eventSwitches == null) {
            eventSwitches = parse(SPUtil.getString(context, STORAGE, KEY_EVENTS, "{}"));
            if (eventSwitches == null) {
                eventSwitches = new JSONObject();
            }
        }
        return eventSwitches.optInt(eventName, 1) != 0;
    }

    private static JSONObject parse(String text) {
        try {
            return TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
