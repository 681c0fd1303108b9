package com.lanrato.riversdk.core.login.cache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SPUtil;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps one LoginCache per login type on the device. */
public class LoginCacheHelper {
    private static final String TAG = "LoginCacheHelper";
    private static final String SP_NAME = "RIVERSDK_LOGIN_CACHE";

    public static void saveLoginCache(Context context, LoginCache cache) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", cache.getLoginUniqueId());
            json.put("result", cache.getLoginResult());
        } catch (JSONException e) {
            LogHelper.e(TAG, "saveLoginCache " + e);
            return;
        }
        SPUtil.putString(context, SP_NAME, cache.getLoginType().name(), json.toString());
    }

    /**
     * The cache of that type, if it was kept for the same account (uniqueId), else null. An account
     * not known on either side (an empty id: no network yet, a Naver or migrate-code login) matches.
     */
    public static LoginCache getLoginCache(Context context, UserType type, String uniqueId) {
        String text = SPUtil.getString(context, SP_NAME, type.name(), "");
        try {
            JSONObject json = new JSONObject(text);
            String id = json.optString("id");
            if (uniqueId != null && !uniqueId.isEmpty() && !id.isEmpty() && !id.equals(uniqueId)) {
                return null;
            }
            return new LoginCache.Builder().setLoginType(type).setLoginUniqueId(uniqueId)
                    .setLoginResult(json.getJSONObject("result")).build();
        } catch (JSONException e) {
            return null;
        }
    }

    public static void removeLoginCache(Context context, UserType type) {
        SPUtil.putString(context, SP_NAME, type.name(), "");
    }

    public static void reportUseCache(UserType type, String errorMsg, LoginCache cache) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("userType", type.toString());
        data.put("msg", errorMsg);
        RiverDataMonitor.getInstance().trackEvent("login_use_cache", data);
    }
}
