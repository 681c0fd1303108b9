/*
 * Links a platform account to the current user, or removes the link, through one signed server
 * request. bind first runs the platform's own sign-in through the login manager and sends the id
 * and token it returns. unbind skips the sign-in and sends empty values. On a good answer, request
 * saves the returned bind data through GlobalLoginDao and hands the caller a flat string map of
 * that data plus the server's msg.
 */
package com.lanrato.riversdk.global.login;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Encrypt;
import com.lanrato.riversdk.common.utils.AppUtil;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.manager.BaseLoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.global.config.GlobalServerConfig;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** Binds a platform account to the logged-in user, or unbinds it, on the game's server. */
public class AccountBindManager {
    /**
     * Created eagerly, so every caller shares one instance, and it holds no state.
     */
    private static final AccountBindManager INSTANCE = new AccountBindManager();

    public static AccountBindManager getInstance() {
        return INSTANCE;
    }

    /** Signs in with the platform and binds that account; success carries the server's bind data and msg. */
    public void bind(final Activity activity, final UserType type, final ResultCallback2<Map<String, String>> callback) {
        // Errors and failures from the platform sign-in reach the caller with their own codes
        // unchanged, and no server request is made.
        LoginController.getInstance().getLoginManager(activity).platformSignIn(activity, type, new ResultCallback2<Bundle>() {
            @Override
            public void onSuccess(int code, Bundle account) {
                request(activity, "bind", type, account.getString(BaseLoginManager.KEY_ID), account.getString(BaseLoginManager.KEY_TOKEN), callback);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Needs no sign-in. platformId and accessToken go out as empty strings under the "unbind"
     * path.
     */
    public void unbind(Activity activity, UserType type, ResultCallback2<Map<String, String>> callback) {
        request(activity, "unbind", type, "", "", callback);
    }

    private void request(final Activity activity, String action, final UserType type, String platformId, String accessToken,
                         final ResultCallback2<Map<String, String>> callback) {
        // Read once so the timeStamp parameter and the one inside sign are the same value.
        String timeStamp = AppUtil.getTimeStamp();
        String gameCode = GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        String uid = SdkInfo.getInstance().getUid();
        String bindType = CallLoginType.get(type);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("gameToken", SdkInfo.getInstance().getGameToken());
        bundle.putString("bindType", bindType);
        bundle.putString("platformId", platformId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        // Only uid, bindType, gameCode and timeStamp, followed by the secret key, are joined with
        // no separators and hashed. For example, uid "7", bindType "fb", gameCode "g1" and time
        // "100" hash "7fbg1100" plus the secret. platformId, accessToken, gameToken and gameId are
        // not covered by it.
        bundle.putString("sign", Md5Encrypt.md5(uid + bindType + gameCode + timeStamp
                + GameConfigHolder.getInstance().getSdkConfig().getStringData("SECRETKEY")));
        String url = GlobalServerConfig.getLoginBaseUrl() + action;
        HttpRequestManager.getInstance().request(activity, url, RequestEntity.obtain(bundle), true, new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject answer) {
                JSONObject data = answer.optJSONObject("data");
                // A result other than 1, or a missing "data" object, both end in onFailure with
                // "code" and "msg". These become 0 and "" when absent.
                if (answer.optInt("result") != 1 || data == null) {
                    callback.onFailure(answer.optInt("code"), answer.optString("msg"));
                    return;
                }
                // Saved before the callback runs, for bind and unbind alike, keyed by the user
                // type.
                GlobalLoginDao.getInstance().saveBindInfo(activity, type, data);
                Map<String, String> result = new HashMap<>();
                // Each value goes through optString, so numbers and nested objects arrive as their
                // string form.
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    result.put(key, data.optString(key));
                }
                // Put last, so it overwrites any "msg" key that came inside data.
                result.put("msg", answer.optString("msg"));
                callback.onSuccess(1, result);
            }

            @Override
            public void callbackError(String msg) {
                // Transport errors always use code 10001.
                callback.onError(10001, msg);
            }
        });
    }
}
