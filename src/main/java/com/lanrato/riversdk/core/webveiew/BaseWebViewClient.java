/*
 * Passes each GET request to WebViewCacheManager and lets the WebView load the request itself when
 * that returns null. When the top page fails to load, it logs the error and closes the dialog the
 * page is shown in, if there is one.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;

/**
 * Serves cached pages and closes the dialog it is shown in when its page fails to load.
 */
public class BaseWebViewClient extends WebViewClient {
    private static final String TAG = "BaseWebViewClient";
    protected final Dialog mDialog;

    public BaseWebViewClient(Activity context, Dialog dialog) {
        mDialog = dialog;
    }

    public BaseWebViewClient(Activity context) {
        this(context, null);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only GET requests are looked up, so a POST to a cached url still goes to the network.
        if ("GET".equalsIgnoreCase(request.getMethod())) {
            WebResourceResponse response = WebViewCacheManager.getInstance().intercept(request.getUrl().toString());
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogHelper.e(TAG, "onReceivedError url=" + request.getUrl() + " error=" + error.getDescription());
        // A failed image or script leaves the dialog open. mDialog is null when the one-argument
        // constructor is used.
        if (request.isForMainFrame() && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
