/*
 * Business service that forwards the SDK_LOG object of a server response to log reporting. prepare
 * caches the object and reports whether it was found. execute formats the cached or freshly parsed
 * data with LogFormatter and sends it with LogSender for the given context.
 */
package com.lanrato.riversdk.global.union.service;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.union.BusinessService;
import com.lanrato.riversdk.core.report.LogFormatter;
import com.lanrato.riversdk.core.report.LogSender;

import org.json.JSONObject;

/**
 * <p>
 *     Api Union: 日志收集服务业务实现类
 * </p>
 */
public class LogBusinessService extends BusinessService<Object> {
    private static final String TAG = "LogBusinessService";
    private JSONObject cachedData = null;

    @Override
    public boolean prepare(JSONObject jsonData) {
        if (jsonData == null) {
            return false;
        }
        cachedData = parse(jsonData);
        return cachedData != null;
    }

    @Override
    public void execute(Context context, JSONObject jsonData, Object requestData) {
        if (cachedData == null) {
            cachedData = parse(jsonData);
        }

        // Runs for any context type; unlike the popup and float view services, there is no
        // Activity check.
        LogSender.send(context, LogFormatter.format(cachedData));
    }

    private JSONObject parse(JSONObject jsonData){
        try {
            return getJsonByKey("SDK_LOG", jsonData);
        } catch (Exception e) {
            LogHelper.w(TAG, "parse jsonData error!!");
        }
        return null;
    }

    @Override
    public int getType() {
        // Type 1, the same number that GlobalApiUnionManager.init passes to request.
        return 1;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
