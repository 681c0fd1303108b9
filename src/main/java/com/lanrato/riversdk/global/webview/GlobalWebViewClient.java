/*
 * Hooks page completion so that, after the base client has handled a finished page, the loaded URL
 * is handed to the WebOperationTrackManager singleton for operation tracking.
 */
package com.lanrato.riversdk.global.webview;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.webveiew.BaseWebViewClient;

/**
 * webview client 类，页面加载完成后将 url 交给操作追踪
 */
public class GlobalWebViewClient extends BaseWebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        
        // This runs after super, so the base handling of the page finishes first, and it runs once
        // for every page that finishes loading.
        WebOperationTrackManager.getInstance().interceptUrl(url);
        
    }
    
    public GlobalWebViewClient(Activity context, Dialog dialog) {
        super(context, dialog);
    }

    public GlobalWebViewClient(Activity context) {
        super(context);
    }
}
