package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * Shows one SDK page (user center, FAQ, payment, links). The web view callback the game set
 * (WEBVIEW slot) hears when the page shows and when it goes away.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        View content = WebViewUtil.createContentView(this, intent.getStringExtra(WebViewUtil.EXTRA_URL), null,
                intent.getExtras());
        if (content == null) {
            finish();
            return;
        }
        setContentView(content);
        Object callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (savedInstanceState == null && callback instanceof ShowViewCallback) {
            ((ShowViewCallback) callback).onViewShow();
        }
    }

    @Override
    protected void onDestroy() {
        Object callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (isFinishing() && callback instanceof ShowViewCallback) {
            SDKCallbackInstance.getInstance().releaseCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
            ((ShowViewCallback) callback).onViewDismiss();
        }
        super.onDestroy();
    }
}
