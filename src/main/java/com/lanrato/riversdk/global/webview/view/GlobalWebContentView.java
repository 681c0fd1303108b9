/*
 * Lays out a right-aligned bar holding a close button over an SDKWebView that fills the remaining
 * height. The constructor wires the web view's client and JS bridge, then loads url. The web view
 * is destroyed when this view leaves the window and is not rebuilt afterwards.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.GlobalWebViewClient;
import com.lanrato.riversdk.global.webview.helper.GlobalWebViewHelper;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;

/**
 * An SDK page: a title bar with a close button over an {@link SDKWebView} whose "sdkCtrl" bridge is
 * a {@link GlobalJSMethod} (with the page's purchase info, if any).
 */
public class GlobalWebContentView extends LinearLayout {
    private final SDKWebView webView;

    public GlobalWebContentView(final Activity activity, String url, Bundle params) {
        super(activity);
        setOrientation(VERTICAL);
        LinearLayout navigation = new LinearLayout(activity);
        navigation.setGravity(Gravity.END);
        Button close = new Button(activity);
        close.setText(ResourceUtils.getString(activity, "g1_sdk_close"));
        // Closing goes through WebViewUtil.closeWebView with the hosting activity.
        close.setOnClickListener(v -> WebViewUtil.closeWebView(activity));
        navigation.addView(close);
        addView(navigation, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // initCache only builds the cache interceptor when none exists, so later views skip it.
        GlobalWebViewHelper.initCache(activity);
        webView = new SDKWebView(activity);
        webView.setNavigationContainer(navigation);
        webView.setWebViewClient(new GlobalWebViewClient(activity));
        GlobalJSMethod jsMethod = new GlobalJSMethod();
        // The instanceof test covers both a missing key and a value of another type; openPayment
        // puts a PurchaseInfo under this key.
        if (params != null && params.getSerializable("purchase_info") instanceof PurchaseInfo) {
            jsMethod.setPurchaseInfo((PurchaseInfo) params.getSerializable("purchase_info"));
        }
        // The bridge is set before loadUrl at 819, so it is in place when the page starts loading.
        webView.setJSMethod(jsMethod);
        // Height 0 with weight 1 gives the web view all the height the bar leaves.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        webView.loadUrl(url);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroyed after super returns.
        webView.destroy();
    }
}
