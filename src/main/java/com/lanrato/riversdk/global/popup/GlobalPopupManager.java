/*
 * Shows server-configured popups as web content: showInActivity opens a dialog around a
 * GlobalWebContentView built for the link, and loadInWebView loads the same link into the shared
 * popup WebView with no dialog. Both entry points run the configured link through UrlCodec,
 * decoding and then encoding it, and use only the encoded result. The single instance comes from a
 * lazily created holder.
 */
package com.lanrato.riversdk.global.popup;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.popup.BasePopup;
import com.lanrato.riversdk.core.popup.PopupConfig;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewManager;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.lanrato.riversdk.global.webview.helper.GlobalWebViewHelper;
import com.lanrato.riversdk.global.webview.helper.UrlCodec;

public class GlobalPopupManager extends BasePopup {

    private GlobalPopupManager() {

    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * lazily, once, without locking.
     */
    private static class SingletonHolder {
        public static final GlobalPopupManager instance = new GlobalPopupManager();
    }

    public static GlobalPopupManager getInstance(){
        return SingletonHolder.instance;
    }

    @Override
    public void showInActivity(Activity activity, PopupConfig popupConfig) {
        // Decoding and then encoding means the view gets the codec's encoded form of the link.
        String encodedUrl = UrlCodec.encode(UrlCodec.decode(popupConfig.getPopupLink()));

        // GlobalWebViewHelper.create receives this class as a name string, not as a class
        // reference.
        String className = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView";
        showPopupDialog(activity, GlobalWebViewHelper.create(activity, encodedUrl, className, null), encodedUrl);
    }

    @Override
    public void loadInWebView(Context context, PopupConfig popupConfig) {
        String encodedUrl = UrlCodec.encode(UrlCodec.decode(popupConfig.getPopupLink()));

        // Reuses the WebView that WebViewManager keeps under this tag instead of creating one for
        // each popup.
        SDKWebView webview = WebViewManager.getInstance().getWebView(context, "TAG_POPUP_WBVIEW");
        SDKJSMethod methodObject = new GlobalJSMethod();
        methodObject.setWebView(webview);
        // Registered before loadUrl, so the page's scripts can reach the bridge object as sdkCtrl
        // from the first load.
        webview.addJavascriptInterface(methodObject,"sdkCtrl");
        webview.loadUrl(encodedUrl);
    }
}
