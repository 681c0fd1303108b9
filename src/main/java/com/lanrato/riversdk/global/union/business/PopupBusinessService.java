/*
 * Business service that turns the sdkPopup object of a server response into a popup. prepare
 * caches the object and reports whether it was found. execute reuses the cache, or parses its own
 * jsonData when the cache is empty, and passes the data to GlobalPopupManager.showPopup when the
 * context is an Activity.
 */
package com.lanrato.riversdk.global.union.business;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.union.BusinessService;
import com.lanrato.riversdk.global.popup.GlobalPopupManager;

import org.json.JSONObject;

/**
 * <p>
 *     Api Union: 弹窗服务业务实现类
 * </p>
 */

public class PopupBusinessService extends BusinessService<Object> {
    private static final String TAG = "PopupBusinessService";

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
        // Parsing comes before the Activity check, so a call with a non-Activity context still
        // fills the cache for a later call.
        if (cachedData == null) {
            cachedData = parse(jsonData);
        }

        if (context instanceof Activity) {
            GlobalPopupManager.getInstance().showPopup((Activity)context,cachedData);
        }
    }

    /**
     * Any exception from getJsonByKey is logged and turned into null.
     */
    private JSONObject parse(JSONObject jsonData){
        try {
            return getJsonByKey("sdkPopup", jsonData);
        } catch (Exception e) {
            LogHelper.w(TAG, "parse jsonData error!!");
        }
        return null;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
