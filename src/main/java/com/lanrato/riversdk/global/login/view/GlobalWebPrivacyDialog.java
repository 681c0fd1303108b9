/*
 * Builds the agreement dialog around a WebView instead of a text view. Title and buttons come from
 * the same resources as the native dialog.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lanrato.riversdk.core.callback.PrivacyCallback;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.view.PrivacyDialog;
import com.lanrato.riversdk.global.config.GlobalServerConfig;

/**
 * The agreement as a page of the game's server ("privacy", in the SDK language) with agree and
 * disagree buttons.
 */
public class GlobalWebPrivacyDialog extends PrivacyDialog {
    public GlobalWebPrivacyDialog(Activity activity, PrivacyCallback callback) {
        super(activity, callback);
        WebView webView = new WebView(activity);
        // The page fills the width but has a fixed height of 300 dp, whatever the page's length.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(300)));
        // Uri.encode escapes the language, so a value holding a space or "&" cannot split into
        // extra query parameters.
        webView.loadUrl(GlobalServerConfig.getBaseUrl() + "privacy?language="
                + Uri.encode(SdkInfo.getInstance().getLanguage()));
        setUp(text("g1_sdk_privacy_title"), webView, text("g1_sdk_disagree"), text("g1_sdk_agree"));
    }
}
