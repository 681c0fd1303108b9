package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the web views kept between loads (one per tag) and the dialog a web page is shown in over
 * an activity.
 */
public class WebViewManager {
    private final Map<String, SDKWebView> webViews = new HashMap<>();
    private Dialog dialog;

    private WebViewManager() {
    }

    private static class SingletonHolder {
        static final WebViewManager instance = new WebViewManager();
    }

    public static WebViewManager getInstance() {
        return SingletonHolder.instance;
    }

    /** The web view kept under tag, made anew when there is none yet for this context. */
    public synchronized SDKWebView getWebView(Context context, String tag) {
        SDKWebView webView = webViews.get(tag);
        if (webView == null || webView.getContext() != context) {
            webView = new SDKWebView(context);
            webViews.put(tag, webView);
        }
        return webView;
    }

    /** Shows content in a dialog over activity, replacing any web dialog already shown. */
    public Dialog showDialog(Activity activity, final View content) {
        dismissDialog(null);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        final Dialog shown = new Dialog(activity);
        shown.setOwnerActivity(activity);
        shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shown.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shown.setOnDismissListener(d -> {
            if (dialog == shown) {
                dialog = null;
            }
        });
        dialog = shown;
        shown.show();
        return shown;
    }

    /** Dismisses the web dialog shown over activity (any, for null); false when there is none. */
    public boolean dismissDialog(Activity activity) {
        Dialog shown = dialog;
        if (shown == null || !shown.isShowing() || (activity != null && shown.getOwnerActivity() != activity)) {
            return false;
        }
        dialog = null;
        shown.dismiss();
        return true;
    }
}
