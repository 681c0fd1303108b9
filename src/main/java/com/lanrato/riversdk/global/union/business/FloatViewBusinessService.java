/*
 * Business service that shows the float view from the riverSdk object of a server response.
 * prepare caches that object and reports whether it was found. Given an Activity, execute
 * initializes FloatViewManager with the application context and then shows the float view for the
 * role with the cached data, parsing again only if nothing is cached.
 */
package com.lanrato.riversdk.global.union.business;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.union.BusinessService;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.global.floatview.FloatViewManager;

import org.json.JSONObject;

/**
 * <p>
 *     Api Union: 浮标服务业务实现类
 * </p>
 */
public class FloatViewBusinessService extends BusinessService<RoleInfo> {
    private static final String TAG = "FloatViewBusisService";
    /**
     * Each prepare call overwrites this field, setting it to null when parsing fails; while it
     * holds a value, execute ignores its own jsonData.
     */
    private JSONObject cachedData = null;
    
    @Override
    public boolean prepare(JSONObject jsonData){
        if (jsonData == null){
            return false;
        }
        cachedData = parse(jsonData);
        return cachedData != null;
    }

    @Override
    public void execute(final Context context, JSONObject jsonData, RoleInfo roleInfo){
        // A non-Activity context skips everything, including the fallback parse.
        if (context instanceof Activity){
            // 1.初始化浮标
            FloatViewManager.getInstance().init(context.getApplicationContext());
            Activity activity = (Activity) context;
            // 2.根据服务端数据，在对应的activity中展示浮标
            if (cachedData == null) {
                cachedData = parse(jsonData);
            }
            FloatViewManager.getInstance().show(activity, roleInfo, cachedData);
        }
    }

    /**
     * Logs a warning and returns null instead of throwing when getJsonByKey fails; prepare treats
     * null as a failure.
     */
    private JSONObject parse(JSONObject jsonData){
        try {
            return getJsonByKey("riverSdk", jsonData);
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
