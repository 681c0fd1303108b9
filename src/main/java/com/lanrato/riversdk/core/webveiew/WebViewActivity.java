package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * Shows one SDK page (user center, FAQ, payment, links). The page takes the web view callback the
 * game set (WEBVIEW slot) when it is created; that callback hears when the page shows and when it
 * goes away. A page opened from another page finds the slot empty and has none.
 */
public class WebViewActivity extends Activity {

    private ShowViewCallback callback;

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
        Object taken = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        SDKCallbackInstance.getInstance().releaseCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (taken instanceof ShowViewCallback) {
            callback = (ShowViewCallback) taken;
            if (savedInstanceState == null) {
                callback.onViewShow();
            }
        }
    }

    /** The page goes away without telling its callback (it hands the purchase on to the store). */
    public void releaseCallback() {
        callback = null;
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && callback != null) {
            callback.onViewDismiss();
        }
        super.onDestroy();
    }
}
