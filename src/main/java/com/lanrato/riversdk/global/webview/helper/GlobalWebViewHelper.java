package com.lanrato.riversdk.global.webview.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.config.GlobalServerConfig;
import com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor;

/**
 * Opens the SDK's pages (user center, FAQ, payment, user info, links) on the SDK's server, and
 * starts the page cache the first time a page view is made.
 */
public class GlobalWebViewHelper {
    private static final String TAG = "GlobalWebViewHelper";

    /** The server page of type, with the common page parameters. */
    public static String getWebUrl(Context context, WebViewUtil.WebType type, Bundle params) {
        String path;
        switch (type) {
            case ACCOUNT:
                path = "user_center";
                break;
            case FAQ:
                path = "faq";
                break;
            case RECHARGE:
                path = "payment";
                break;
            default:
                path = "user_info";
                break;
        }
        return UrlCodec.appendCommonParams(GlobalServerConfig.getBaseUrl() + path);
    }

    /** The intent that shows the page of type; params go to the page view. */
    public static Intent startWebActivity(Activity activity, WebViewUtil.WebType type, Bundle params) {
        return WebViewUtil.buildIntent(activity, getWebUrl(activity, type, params), params);
    }

    public static void openWebView(Activity activity, WebViewUtil.WebType type, Bundle params) {
        WebViewUtil.openWebView(activity, startWebActivity(activity, type, params));
    }

    public static void openWebView(Activity activity, String url, Bundle params) {
        WebViewUtil.openWebView(activity, WebViewUtil.buildIntent(activity, url, params));
    }

    public static void openUrl(Activity activity, String url) {
        openWebView(activity, url, null);
    }

    /** The payment page for purchaseInfo; its startPayPage pays with it. */
    public static void openPayment(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle params = new Bundle();
        params.putSerializable("purchase_info", purchaseInfo);
        openWebView(activity, WebViewUtil.WebType.RECHARGE, params);
    }

    public static void startWebViewForResult(Activity activity, WebViewUtil.WebType type, Bundle params, int requestCode) {
        activity.startActivityForResult(startWebActivity(activity, type, params), requestCode);
    }

    /** A page view of the class named, showing url. */
    public static View create(Activity activity, String url, String className, Bundle params) {
        return WebViewUtil.createContentView(activity, url, className, params);
    }

    /** Makes the page cache's interceptor once and pulls its preload list. */
    public static synchronized void initCache(Context context) {
        if (WebViewCacheManager.getInstance().getInterceptor() != null) {
            return;
        }
        new GlobalWebviewInterceptor(new WebViewCacheInterceptor.Config(context))
                .getStaticResourceList(new ResultCallback2<CacheEntryData>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        LogHelper.w(TAG, "preload list error " + errorCode + ": " + errorMsg);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        LogHelper.w(TAG, "preload list failed " + statusCode + ": " + errorMsg);
                    }

                    @Override
                    public void onSuccess(int statusCode, CacheEntryData data) {
                        LogHelper.i(TAG, "preload list: " + data.getHtmls());
                    }
                });
    }
}
