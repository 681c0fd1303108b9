/*
 * Business service that hands the SDK init data from a server response to PrivacyManager. prepare
 * caches the parsed data and reports whether parsing produced an object. execute reuses the cache,
 * or parses its own jsonData, and then calls applySdkInitInfo with the context.
 */
package com.lanrato.riversdk.global.union.service;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.union.BusinessService;
import com.lanrato.riversdk.global.helper.PrivacyManager;

import org.json.JSONObject;

/**
 * <p>
 *     Api Union: SDK初始化服务业务实现类
 * </p>
 */
public class SDKInitBusinessService extends BusinessService<Object> {
    private static final String TAG = "SDKInitBusinessService";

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

        // Called with whatever the cache holds, for any context type.
        PrivacyManager.getInstance().applySdkInitInfo(context,cachedData);
    }

    private JSONObject parse(JSONObject jsonData){
        try {
            // An exception from getJsonByKey is logged as a warning and mapped to null, which
            // makes prepare return false.
            return getJsonByKey("", jsonData);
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
