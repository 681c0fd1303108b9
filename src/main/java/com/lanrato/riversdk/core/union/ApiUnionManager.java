/*
 * Base for request senders that post one HTTP request and hand its answer to each registered
 * BusinessService of the same type. request merges the caller's map with product, game, platform,
 * device, package and optional role fields. On an answer with result 1, it passes the data to
 * dispatch, and for type 1 it also answers the game's init callback. Failed answers and network
 * errors go through onFailed, and only for the init request does that reach the game. The service
 * list is static, so services registered through any subclass are shared by all subclasses.
 */
package com.lanrato.riversdk.core.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends one request for many services and hands its answer's data to each registered service of
 * the request's type. The answer of the init request (type 1) also answers the game's init
 * callback: code 1 with packageName/pid/gid/ptCode/device, else the failure code and "msg".
 */
public abstract class ApiUnionManager {
    private static final String TAG = "ApiUnionManager";
    /**
     * The code reported for transport errors, where the server gives no code.
     */
    private static final int CODE_NET_ERROR = 10001;

    /**
     * Copy-on-write, so a registration made during a dispatch loop doesn't disturb that loop's
     * iteration. It is a raw type because services of every type parameter share it.
     */
    private static final List<BusinessService> services = new CopyOnWriteArrayList<>();
    /**
     * The execute step of async services is posted to the main looper's queue here, instead of
     * running inside the dispatch loop.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected static void register(BusinessService<?> service) {
        services.add(service);
    }

    public abstract String getName();

    public abstract void init(Context context, Map<String, String> map);

    public abstract void initWithServer(Context context, RoleInfo roleInfo, Map<String, String> map);

    protected void request(final Context context, final int type, final RoleInfo roleInfo, String url,
                           Map<String, String> map) {
        final Map<String, String> params = new HashMap<>();
        if (map != null) {
            // Caller values go in first, so the SDK fields below overwrite any caller entry with
            // the same key, such as a caller's pid.
            params.putAll(map);
        }
        GameConfigHolder config = GameConfigHolder.getInstance();
        params.put("pid", config.getSdkConfig().getStringData("PRODUCTID"));
        params.put("gid", config.getSdkConfig().getStringData("GAMECODE"));
        // ptCode is googlePlay unless the manifest sets RiverSDK.PublishPlatform.
        params.put("ptCode", config.getManifestConfig().getStringData("RiverSDK.PublishPlatform", "googlePlay"));
        params.put("device", config.getDevice());
        params.put("packageName", context.getPackageName());
        if (roleInfo != null) {
            params.put("serverId", roleInfo.getServerId());
            params.put("roleId", roleInfo.getRoleId());
            params.put("roleName", roleInfo.getRoleName());
            params.put("roleLevel", roleInfo.getRoleLevel());
        }
        LogHelper.d(TAG, getName() + " request type=" + type + " url=" + url);
        HttpRequestManager.getInstance().request(context, url, params, new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Any result other than 1 is a failure with the answer's code and msg, including a
                // missing field, which optInt reads as 0.
                if (result.optInt("result") != 1) {
                    onFailed(type, result.optInt("code"), result.optString("msg"));
                    return;
                }
                JSONObject data = result.optJSONObject("data");
                // Services are fed before the init callback, so for type 1 their synchronous work
                // is done before the game hears about init.
                dispatch(context, type, roleInfo, data);
                if (type == 1) {
                    Map<String, String> info = new HashMap<>();
                    info.put("packageName", context.getPackageName());
                    for (String key : new String[]{"pid", "gid", "ptCode", "device"}) {
                        // Each field takes the server's value when data has it, and otherwise the
                        // value that was sent. For example, data without gid answers with the
                        // GAMECODE that was sent, and null data answers with all the sent values.
                        info.put(key, data == null ? params.get(key) : data.optString(key, params.get(key)));
                    }
                    answerInit(1, info);
                }
            }

            @Override
            public void callbackError(String msg) {
                onFailed(type, CODE_NET_ERROR, msg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void dispatch(final Context context, int type, final RoleInfo roleInfo, final JSONObject data) {
        for (final BusinessService service : services) {
            if (service.getType() != type) {
                continue;
            }
            try {
                if (!service.prepare(data)) {
                    continue;
                }
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            service.execute(context, data, roleInfo);
                        } catch (RuntimeException e) {
                            LogHelper.e(TAG, service.getName() + " execute failed: " + e);
                        }
                    }
                };
                if (service.isAsync()) {
                    mainHandler.post(run);
                } else {
                    run.run();
                }
            } catch (RuntimeException e) {
                LogHelper.e(TAG, service.getName() + " prepare failed: " + e);
            }
        }
    }

    private void onFailed(int type, int code, String msg) {
        LogHelper.w(TAG, getName() + " request type=" + type + " failed code=" + code + " msg=" + msg);
        // Only init failures reach the game; failures of other request types are only logged.
        if (type == 1) {
            Map<String, String> info = new HashMap<>();
            info.put("msg", msg);
            // 1 tells the game that init succeeded, so a failure never answers with it.
            answerInit(code == 1 ? 0 : code, info);
        }
    }

    private static void answerInit(int code, Map<String, String> info) {
        // When no INIT callback is registered, the answer is dropped.
        ResultCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.INIT);
        if (callback != null) {
            callback.onResult(code, info);
        }
    }
}
