/*
 * Keeps a list of callbacks waiting for channel data and a cached map once a request succeeds. The
 * first waiting caller starts the request and later ones join the list. If callers arrive before
 * attribution is set up, onAttributionReady starts the request once init runs. Each outcome drains
 * the list through takeWaiting, so each waiting caller is answered once. Only success fills the
 * cache, so after an error or failure the next caller starts a new request.
 */
package com.lanrato.riversdk.core.ad;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The install's ad channel data, asked of the game's server ("install_info", signed as
 * AttributionManager.init is given) with the install's afid. Callers asking before attribution is
 * initialised are answered once it is; data once got is answered from memory.
 */
public class AdChannelManager {
    private static final String TAG = "AdChannelManager";

    private static final AdChannelManager instance = new AdChannelManager();
    /**
     * Guarded by this object's lock; emptied only by takeWaiting.
     */
    private final List<ResultCallback2<Map<String, String>>> waiting = new ArrayList<>();
    /**
     * Null until a successful answer, and nothing here clears it afterwards.
     */
    private Map<String, String> channelData;

    private AdChannelManager() {
    }

    public static AdChannelManager getInstance() {
        return instance;
    }

    public void requestAdChannelData(ResultCallback2<Map<String, String>> callback) {
        Map<String, String> data;
        boolean first = false;
        // Checking the cache and joining the list under one lock means only one of several
        // concurrent callers sees the list go from empty to one and starts the request.
        synchronized (this) {
            data = channelData;
            if (data == null) {
                waiting.add(callback);
                first = waiting.size() == 1;
            }
        }
        if (data != null) {
            // Each caller gets its own copy, so changing it touches neither the cache nor other
            // callers' maps.
            callback.onSuccess(1, new HashMap<>(data));
        } else if (first) {
            request();
        }
    }

    void onAttributionReady() {
        synchronized (this) {
            // With no one waiting there is nothing to send; a later requestAdChannelData will
            // start the request itself.
            if (waiting.isEmpty()) {
                return;
            }
        }
        request();
    }

    private void request() {
        AttributionManager attribution = AttributionManager.getInstance();
        Bundle initBundle = attribution.getInitBundle();
        Context context = attribution.getContext();
        // Before attribution init nothing is sent and the callers stay listed. Later callers then
        // find the list non-empty and do not start a request, so only onAttributionReady sends it.
        if (initBundle == null || context == null) {
            LogHelper.i(TAG, "ad channel data waits for attribution init");
            return;
        }
        // A copy, so removing url and adding afid leaves the stored init bundle intact for later
        // requests; url is where the request goes, not a field to send.
        Bundle params = new Bundle(initBundle);
        params.remove("url");
        params.putString("afid", attribution.getAfid());
        HttpRequestManager.getInstance().request(context, initBundle.getString("url"), RequestEntity.obtain(params),
                new ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG, "install_info error: " + msg);
                        for (ResultCallback2<Map<String, String>> callback : takeWaiting()) {
                            // Every transport error is reported with code 10001 and the error's
                            // message.
                            callback.onError(10001, msg);
                        }
                    }

                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG, "install_info result: " + result);
                        // Any result other than 1 counts as failure, answered with the server's
                        // code and msg, or 0 and "no answer" for a null body.
                        if (result == null || result.optInt("result") != 1) {
                            int code = result == null ? 0 : result.optInt("code");
                            String msg = result == null ? "no answer" : result.optString("msg");
                            for (ResultCallback2<Map<String, String>> callback : takeWaiting()) {
                                callback.onFailure(code, msg);
                            }
                            return;
                        }
                        Map<String, String> data = new HashMap<>();
                        JSONObject json = result.optJSONObject("data");
                        if (json != null) {
                            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                // optString turns each value into text, so a number 5 arrives as
                                // "5" and a nested object as its JSON text.
                                data.put(key, json.optString(key));
                            }
                        }
                        synchronized (AdChannelManager.this) {
                            // Cached before answering, so a caller arriving during the loop below
                            // is answered from memory rather than joining the list.
                            channelData = data;
                        }
                        for (ResultCallback2<Map<String, String>> callback : takeWaiting()) {
                            callback.onSuccess(1, new HashMap<>(data));
                        }
                    }
                });
    }

    private synchronized List<ResultCallback2<Map<String, String>>> takeWaiting() {
        // Copy and clear under the lock, so the callbacks run outside it and each one is handed
        // out only once.
        List<ResultCallback2<Map<String, String>>> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        return callbacks;
    }
}
