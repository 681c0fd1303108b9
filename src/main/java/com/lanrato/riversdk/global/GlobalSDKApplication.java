/*
 * Runs the global build's SDK startup in a fixed order: base class setup, debug logging under the
 * "RiverSDK_GLOBAL" name, game configuration, the network state observer, and then the network
 * request configuration using the global server settings.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.core.app.BaseSdkApplication;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.net.config.NetConfigManager;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.global.config.GlobalServerConfig;

import river.sdk.annotation.service.marker.ServiceMarker;

/**
 * SDK Application 初始化.
 */
@ServiceMarker
public class GlobalSDKApplication extends BaseSdkApplication {

    public static final String TAG = "GlobalSDKApplication";

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);

        //初始化Debug
        initDebug(context, "RiverSDK_GLOBAL");

        //初始化游戏业务相关的配置
        GameConfigHolder.getInstance().init(context);

        //初始化网络状态观察者
        NetworkStateManager.getInstance().init(context);

        // The server config is attached before init runs on the same manager; swapping these two
        // calls would run init before this config is set.
        NetConfigManager.getInstance().setServerConfig(GlobalServerConfig.getInstance());
        //初始化网络请求相关的配置
        NetConfigManager.getInstance().init(context);

    }

}
