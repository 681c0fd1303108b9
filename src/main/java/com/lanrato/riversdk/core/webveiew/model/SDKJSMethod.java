package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The object a page reaches as window.sdkCtrl (subclasses mark each method @JavascriptInterface):
 * each method is a call from JS, and {@link #invokeJSMethod} calls a JS function of the page back.
 */
public abstract class SDKJSMethod {
    private static final String TAG = "SDKJSMethod";

    protected WeakReference<SDKWebView> mWebViewWF = new WeakReference<>(null);

    public void setWebView(SDKWebView webView) {
        mWebViewWF = new WeakReference<>(webView);
    }

    public SDKWebView getWebView() {
        return mWebViewWF.get();
    }

    /** The activity the web view is shown in, or null. */
    public Activity getActivity() {
        SDKWebView webView = getWebView();
        return webView == null ? null : webView.getActivity();
    }

    /** Calls the page's function methodName with jsonParams as its one string argument. */
    public void invokeJSMethod(final String methodName, final String jsonParams) {
        final SDKWebView webView = getWebView();
        if (webView == null || methodName == null || methodName.isEmpty()) {
            LogHelper.w(TAG, "invokeJSMethod skipped, method=" + methodName);
            return;
        }
        final String script = methodName + "(" + JSONObject.quote(jsonParams == null ? "" : jsonParams) + ")";
        webView.post(() -> webView.evaluateJavascript(script, null));
    }

    public abstract void bindAccount(String params);

    public abstract void changeStoreStatus(String params);

    public abstract void closeWebview(String params);

    public abstract void copyText(String params);

    public abstract void hideNavigationView(String params);

    public abstract void improveUserInfoSuccess(String params);

    public abstract void logout(String params);

    public abstract void notifyVisit(String params);

    public abstract void onPopupWindowFinished(String params);

    public abstract void openBrowser(String params);

    public abstract void openWebView(String url);

    public abstract void pushOpStack(String params);

    public abstract void startPayPage(String params);

    public abstract void switchAccount(String params);

    public abstract void share(String params);

    public abstract void trackSelectThird(String params);
}
