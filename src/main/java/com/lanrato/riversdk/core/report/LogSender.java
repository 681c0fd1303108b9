/*
 * Hands one report Bundle to HttpRequestManager, with a URL built from the configured base. The
 * caller gets nothing back, and a failure is not retried or reported beyond a warning log.
 */
package com.lanrato.riversdk.core.report;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.global.config.GlobalServerConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import org.json.JSONObject;

/**
 * Posts a report to the server's "sdk_log"; the answer is only logged.
 */
public class LogSender {
    private static final String TAG = "LogSender";

    public static void send(Context context, Bundle report) {
        // A null report, such as LogFormatter.format returns when there is no config, sends
        // nothing.
        if (report == null) {
            return;
        }
        // Built on each call, so a changed base URL applies to the next report.
        final String url = GlobalServerConfig.getBaseUrl() + "sdk_log";
        // The application context is passed, so the request does not hold on to the caller's
        // activity.
        HttpRequestManager.getInstance().request(context.getApplicationContext(), url, RequestEntity.obtain(report),
                new ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG, "send log result=" + result);
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.w(TAG, "send log to " + url + " failed: " + msg);
                    }
                });
    }
}
