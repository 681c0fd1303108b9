package com.lanrato.riversdk.core.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.api.SDKApiBase;
import com.lanrato.riversdk.core.model.SdkInfo;

/**
 * Application of an SDK build. On start it tracks the activities, registers the SDK API that the
 * manifest names in meta-data {@value #API_META_DATA} with RiverSDKApi, and runs onCreate(Context).
 */
public abstract class BaseSdkApplication extends Application {

    public static final String API_META_DATA = "RiverSDK.SDKApi";

    @Override
    public void onCreate() {
        super.onCreate();
        onCreate(this);
    }

    public void onCreate(Context context) {
        RiverSDKApplicationProxy.init(this);
        SdkInfo.getInstance().reload(context);
        RiverSDKApi.getInstance().setSDKApi(createSDKApi(context));
    }

    private static SDKApiBase createSDKApi(Context context) {
        String name = null;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            name = meta == null ? null : meta.getString(API_META_DATA);
            return (SDKApiBase) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the SDK API named by meta-data "
                    + API_META_DATA + " (" + name + ")", e);
        }
    }

    /** Logs under the tag; debug and info lines only in a debuggable build. */
    protected void initDebug(Context context, String tag) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        LogHelper.init(tag, debuggable);
    }
}
