/*
 * Runs server-driven initialization for the global SDK: init calls the sdkInit endpoint and
 * initWithServer calls sdkInit/enterServer, both under GlobalServerConfig's base URL, through the
 * inherited request method. A static block registers five business services with the base class
 * when the class is first initialized, before any instance exists. The single instance comes from
 * a lazily created holder.
 */
package com.lanrato.riversdk.global.union;

import android.content.Context;

import com.lanrato.riversdk.global.config.GlobalServerConfig;
import com.lanrato.riversdk.core.union.ApiUnionManager;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.global.union.business.FloatViewBusinessService;
import com.lanrato.riversdk.global.union.business.PopupBusinessService;
import com.lanrato.riversdk.global.union.business.ScoreBusinessService;
import com.lanrato.riversdk.global.union.service.LogBusinessService;
import com.lanrato.riversdk.global.union.service.SDKInitBusinessService;

import java.util.Map;

public class GlobalApiUnionManager extends ApiUnionManager {
    private static final String TAG = "GlobalApiUnionManager";

    private GlobalApiUnionManager() {

    }

    private static class SingletonHolder {
        public static final GlobalApiUnionManager instance = new GlobalApiUnionManager();
    }

    public static GlobalApiUnionManager getInstance(){
        return SingletonHolder.instance;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void init(Context context, Map<String, String> map) {
        String url = GlobalServerConfig.getBaseUrl() + "sdkInit";
        // Type 1 with no role info; the log and SDK init services return 1 from getType, and the
        // float view, popup and score services return 2.
        request(context, 1, null, url,map);
    }

    @Override
    public void initWithServer(Context context, RoleInfo roleInfo, Map<String, String> map) {
        String url = GlobalServerConfig.getBaseUrl() + "sdkInit/enterServer";
        // Type 2, passing along the caller's role info.
        request(context, 2, roleInfo, url,map);
    }

    static {
        // Runs at class initialization, which any getInstance call triggers, so all five services
        // are registered before the first init request.
        register(new FloatViewBusinessService());
        register(new PopupBusinessService());
        register(new ScoreBusinessService());// 好评弹窗
        register(new LogBusinessService());// 日志收集
        register(new SDKInitBusinessService());// SDK初始化
    }
}
