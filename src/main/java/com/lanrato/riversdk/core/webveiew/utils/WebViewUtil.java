package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.WebViewManager;

/**
 * Opens SDK pages in {@link WebViewActivity} and links in the browser.
 */
public class WebViewUtil {
    private static final String TAG = "WebViewUtil";
    public static final String EXTRA_URL = "sdk_web_url";
    /** The page view used when none is named. */
    public static final String DEFAULT_VIEW = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView";

    /** The SDK's pages. */
    public enum WebType {
        ACCOUNT, FAQ, RECHARGE, WRITE_USER_INFO
    }

    /** An intent for WebViewActivity showing url in the default page view. */
    public static Intent buildIntent(Context context, String url, Bundle extras) {
        Intent intent = new Intent(context, WebViewActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    public static void openWebView(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void openUrl(Activity activity, String url) {
        LogHelper.d(TAG, "openUrl url=" + url);
        openWebView(activity, buildIntent(activity, url, null));
    }

    /** Opens url in the system browser. */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "openBrowser failed: " + e);
        }
    }

    /** Makes the page view className(Activity, String url, Bundle extras); null if it can't. */
    public static View createContentView(Activity activity, String url, String className, Bundle extras) {
        try {
            return (View) Class.forName(className == null ? DEFAULT_VIEW : className)
                    .getConstructor(Activity.class, String.class, Bundle.class)
                    .newInstance(activity, url, extras);
        } catch (Exception e) {
            LogHelper.e(TAG, "createContentView " + className + " failed: " + e);
            return null;
        }
    }

    /** Closes a page: the web dialog over activity if one shows, else activity when it is a page. */
    public static void closeWebView(Activity activity) {
        if (!WebViewManager.getInstance().dismissDialog(activity) && activity instanceof WebViewActivity) {
            activity.finish();
        }
    }
}
