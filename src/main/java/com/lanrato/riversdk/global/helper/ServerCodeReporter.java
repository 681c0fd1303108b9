/*
 * Posts a Bundle of parameters through HttpRequestManager and turns the JSON answer into
 * ResultCallback2 calls. The two public requests differ only in their parameters and address, and
 * both share post for sending and answer handling. report sends the game id, uid and role fields
 * to add_server under the API URL. requestSdkInitInfo sends only the game id to sdkInit under the
 * base URL.
 */
package com.lanrato.riversdk.global.helper;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.global.config.GlobalServerConfig;

import org.json.JSONObject;

/**
 * Sends the chosen role to the server (add_server) and asks for the SDK init info (sdkInit).
 * Callbacks: onError(10001) on transport errors, onSuccess(1, data) for result 1, else onFailure.
 */
public class ServerCodeReporter {
    private static final String TAG = "ServerCodeReporter";

    /**
     * roleInfo is read straight away, so it must not be null. Its server id goes out as
     * server_code.
     */
    public static void report(Context context, RoleInfo roleInfo, ResultCallback2<JSONObject> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId());
        bundle.putString("uid", SdkInfo.getInstance().getUid());
        bundle.putString("server_code", roleInfo.getServerId());
        bundle.putString("role_id", roleInfo.getRoleId());
        bundle.putString("role_name", roleInfo.getRoleName());
        bundle.putString("role_level", roleInfo.getRoleLevel());
        post(context, GlobalServerConfig.getApiUrl() + "add_server", bundle, callback);
    }

    @Deprecated
    public static void requestSdkInitInfo(Context context, ResultCallback2<JSONObject> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId());
        post(context, GlobalServerConfig.getBaseUrl() + "sdkInit", bundle, callback);
    }

    private static void post(Context context, final String url, Bundle bundle, final ResultCallback2<JSONObject> callback) {
        // Any Context can be passed, since only its application context reaches the request.
        HttpRequestManager.getInstance().request(context.getApplicationContext(), url, RequestEntity.obtain(bundle),
                new ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG, url + " error: " + msg);
                        callback.onError(10001, msg);
                    }

                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // A null answer is reported like a transport error, with the same code
                        // 10001.
                        if (result == null) {
                            callback.onError(10001, "empty answer");
                        } else if (result.optInt("result") == 1) {
                            callback.onSuccess(1, result.optJSONObject("data"));
                        } else {
                            // A missing "code" becomes 0 and a missing "msg" becomes "".
                            callback.onFailure(result.optInt("code"), result.optString("msg"));
                        }
                    }
                });
    }

    private static String gameId() {
        // The game id is the PRODUCTID of the SDK config, read again on every request.
        return GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
    }
}
