/*
 * Builds and sends the floating menu's server requests through HttpRequestManager. Most methods
 * put the SDK config's product id and a JSON "params" string holding device info and user data
 * into a Bundle. They add an "action" code and post it to the API base URL plus
 * "river_sdk/execute". reportClick instead sends flat fields to the report base URL plus "ps.gif",
 * and buildParamBundle only assembles the shared role fields and leaves sending to its caller.
 * Replies count as successful when their "result" field is 1, and callers that pass a
 * ResultCallback2 get transport errors with the fixed code 10001.
 */
package com.lanrato.riversdk.global.floatview.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.global.config.GlobalServerConfig;

import org.json.JSONObject;

public class FloatRequestHelper {

    /**
     * These are values for the "action" field of an execute request. Of them, this class itself
     * sends only get_sdk_param, clear_red_point and fb_share.
     */
    public static final String ACTION_GET_SDK_PARAM = "get_sdk_param";
    public static final String ACTION_CLEAR_RED_POINT = "clear_red_point";
    public static final String ACTION_FB_SHARE = "fb_share";
    public static final String ACTION_SHOW_WINDOW = "show_window";
    public static final String ACTION_OPEN_WINDOW = "open_window";
    public static final String ACTION_HIDE_WINDOW = "hide_window";
    public static final String ACTION_SUPPORT = "support";
    public static final String ACTION_SERIAL_EXCHANGE = "serial_exchange";
    public static final String ACTION_USER_CENTER = "user_center";
    public static final String ACTION_USER_POLICY = "user_policy";
    public static final String ACTION_BIND_AWARD = "bind_award";
    public static final String ACTION_CUSTOM = "custom";



    public static final String TAG = "a";

    @Deprecated
    public static void getSdkParam(Context context, final ResultCallback2<JSONObject> callback) {
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String roleId = SdkInfo.getInstance().getRoleId();
        String serverId = SdkInfo.getInstance().getServerId();
        String roleLevel = SdkInfo.getInstance().getRoleLevel();
        String roleName = SdkInfo.getInstance().getRoleName();
        Bundle bundle = new Bundle();

        bundle.putString("game_id", gameId);

        JSONObject paramsObj = new JSONObject();
        // If filling paramsObj throws, the exception is printed and the request still goes out
        // with whatever keys were added before it.
        try {
            paramsObj.put("device", GameConfigHolder.getInstance().getDeviceInfo());
            paramsObj.put("user", SdkInfo.getInstance().getUserData());
            paramsObj.put("role_id", SdkInfo.getInstance().getRoleId());

        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("params", paramsObj.toString());
        bundle.putString("action", ACTION_GET_SDK_PARAM);
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("serverId", serverId);
        bundle.putString("roleName", roleName);

        final String url = GlobalServerConfig.getApiUrl() + "river_sdk/execute";
        ResponseCallback<JSONObject> responseCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM +
                        "] callbackError! msg = " + msg);
                // Transport failures always report code 10001 together with the message from the
                // request layer.
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getFunctionList[url = " + ACTION_GET_SDK_PARAM + "] result = " + JsonFormatter.format(result));
                // A null reply calls neither onSuccess nor onFailure, so the caller gets no
                // callback in that case.
                if (result != null) {
                    int res = result.optInt("result");
                    String msg = result.optString("msg");
                    // optInt yields 0 for a missing key. For example, {"result":0,"msg":"x"} leads
                    // to onFailure(0, "x").
                    int code = result.optInt("code");
                    if (res == 1) {
                        LogHelper.i(TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] callbackSuccess!");
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }

            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        HttpRequestManager.getInstance().request(context.getApplicationContext(), url, requestEntity, responseCallback);
    }


    // 构建带有设备、用户和角色信息的公共参数
    public static Bundle buildParamBundle() {
        String roleId = SdkInfo.getInstance().getRoleId();
        String serverId = SdkInfo.getInstance().getServerId();
        String roleLevel = SdkInfo.getInstance().getRoleLevel();
        String roleName = SdkInfo.getInstance().getRoleName();
        Bundle bundle = new Bundle();

        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("device", GameConfigHolder.getInstance().getDeviceInfo());
            paramsObj.put("user", SdkInfo.getInstance().getUserData());
            // role_id is sent twice, inside the params JSON and again as the top-level roleId
            // string.
            paramsObj.put("role_id", SdkInfo.getInstance().getRoleId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("params", paramsObj.toString());
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("serverId", serverId);
        bundle.putString("roleName", roleName);
        return bundle;
    }


    // 上报点击
    public static void reportClick(Context context, String ext, String e2, String e1) {
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("gid", gameId);
        // "la" carries the SdkInfo user data string, and "id" is always the fixed string "1".
        bundle.putString("la", SdkInfo.getInstance().getUserData());
        bundle.putString("id", "1");
        bundle.putString("ext", ext);
        bundle.putString("e1", e1);
        bundle.putString("e2", e2);

        // Reports go to the separate report base URL, not the API URL used by the execute actions.
        final String url = GlobalServerConfig.getReportUrl() + "ps.gif";
        ResponseCallback<JSONObject> responseCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "reportClick[url = " + url + "] callbackError! msg = " + msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "reportClick[url = " + url + "] result = " + JsonFormatter.format(result));
                if (result != null) {
                    int res = result.optInt("result");
                    String msg = result.optString("msg");
                    if (res == 1) {
                        LogHelper.i(TAG, "reportClick[url = " + url + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "reportClick[url = " + url + "] fail! msg = " + msg);
                    }
                }
            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        HttpRequestManager.getInstance().request(context.getApplicationContext(), url, requestEntity, responseCallback);
    }

    /**
     * Sends clear_red_point for configId, putting config_id into params instead of role fields.
     * The outcome is only logged and no local MenuFunctionInfo is changed here, so a badge stays
     * as it is until the item data itself says otherwise.
     */
    public static void clearRedPoint(final Activity activity, final String configId) {
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("device", GameConfigHolder.getInstance().getDeviceInfo());
            paramsObj.put("user", SdkInfo.getInstance().getUserData());
            paramsObj.put("config_id", configId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("params", paramsObj.toString());
        bundle.putString("action", ACTION_CLEAR_RED_POINT);

        final String url = GlobalServerConfig.getApiUrl() + "river_sdk/execute";
        ResponseCallback<JSONObject> responseCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackError! msg = " + msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] result = " + JsonFormatter.format(result));
                if (result != null) {
                    int res = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    if (res == 1) {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] fail! msg = " + msg + " code = " + code);
                    }
                }
            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        // The activity is passed to the request as it is, whereas the other senders here pass the
        // application context.
        HttpRequestManager.getInstance().request(activity, url, requestEntity, responseCallback);
    }


    /**
     * Requests the fb_share reward for the given role. A null roleInfo does not skip the role
     * keys; it sends role_name, role_id, role_level and sid as empty strings next to device and
     * user. The reply is handled like getSdkParam's: on result 1 the "data" object goes to
     * onSuccess, otherwise code and msg go to onFailure.
     */
    public static void requestShareReward(Context context, RoleInfo roleInfo, final ResultCallback2<JSONObject> callback) {
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();

        bundle.putString("game_id", gameId);

        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("device", GameConfigHolder.getInstance().getDeviceInfo());
            paramsObj.put("user", SdkInfo.getInstance().getUserData());
            paramsObj.put("role_name", roleInfo == null ? "" : roleInfo.getRoleName());
            paramsObj.put("role_id", roleInfo == null ? "" : roleInfo.getRoleId());
            paramsObj.put("role_level", roleInfo == null ? "" : roleInfo.getRoleLevel());
            // The role's server id goes out under the key "sid".
            paramsObj.put("sid", roleInfo == null ? "" : roleInfo.getServerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("params", paramsObj.toString());
        bundle.putString("action", ACTION_FB_SHARE);

        final String url = GlobalServerConfig.getApiUrl() + "river_sdk/execute";
        ResponseCallback<JSONObject> responseCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "doRequest[url = " + ACTION_GET_SDK_PARAM + "] result = " + JsonFormatter.format(result));
                if (result != null) {
                    int res = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    if (res == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        // optJSONObject returns null when "data" is missing or is not an object,
                        // so onSuccess can receive null even though result is 1.
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        HttpRequestManager.getInstance().request(context.getApplicationContext(), url, requestEntity, responseCallback);
    }


}
