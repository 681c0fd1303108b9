package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * The SDK's web view: JS on and the JS bridge under the name "sdkCtrl".
 */
@SuppressLint("SetJavaScriptEnabled")
public class SDKWebView extends WebView {
    public static final String JS_NAME = "sdkCtrl";
    private View navigationContainer;

    public SDKWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new BaseWebViewClient(getActivity()));
    }

    /** Registers the page's JS bridge: each call on window.sdkCtrl reaches jsMethod. */
    @SuppressLint("JavascriptInterface")
    public void setJSMethod(SDKJSMethod jsMethod) {
        jsMethod.setWebView(this);
        addJavascriptInterface(jsMethod, JS_NAME);
    }

    public void setNavigationContainer(View navigationContainer) {
        this.navigationContainer = navigationContainer;
    }

    /** Hides the title bar above the page; JS calls arrive off the UI thread, so this is posted. */
    public void hideNavigationContainer() {
        post(() -> {
            if (navigationContainer != null) {
                navigationContainer.setVisibility(View.GONE);
            }
        });
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
