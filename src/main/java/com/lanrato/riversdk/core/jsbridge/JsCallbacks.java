package com.lanrato.riversdk.core.jsbridge;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusiness;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * What a page's JS bridge asks of the SDK. The web view's JS method object hands each call to an
 * implementation of this class; results go back to the page through {@link OnFinishedListener}.
 */
public abstract class JsCallbacks {

    /** Hands a result back to the page: the JS function to call and its JSON argument. */
    public interface OnFinishedListener {
        void onFinished(String methodName, String jsonParams);
    }

    /** Runs store purchases started from a page: the SDK's; null before the SDK is set up. */
    protected PurchaseBusiness purchaseBusiness;

    public JsCallbacks() {
        try {
            purchaseBusiness = RiverSDKApi.getInstance().getSDKApi().getPurchaseBusiness();
        } catch (IllegalStateException e) {
            LogHelper.w("JsCallbacks", "no purchase business yet: " + e.getMessage());
        }
    }

    public abstract void initPageInfo(Activity activity, String jsonParams, OnFinishedListener callback);

    public abstract void initPopupInfo(Activity activity, String jsonParams, OnFinishedListener callback);

    public abstract void share(Activity activity, String jsonParams, OnFinishedListener callback);

    public abstract void switchAccount(Activity activity, String jsonParams, OnFinishedListener callback);

    public abstract void bindAccount(Activity activity, String jsonParams, OnFinishedListener callback);

    public abstract void logout(Activity activity);

    public abstract void hideWindowWithinDays(Activity activity, String jsonParams);

    public abstract void openLink(Activity activity, String jsonParams, boolean useBrowser);

    public abstract void openRecharge(Activity activity, String jsonParams, PurchaseInfo purchaseInfo);

    public abstract void copyText(Activity activity, String jsonParams);

    public abstract void hideNavContainerBack(String jsonParams, OnFinishedListener callback);

    /** Closes the page: a popup dialog over the activity, else the web activity itself. */
    public void closeWebview(Activity activity) {
        WebViewUtil.closeWebView(activity);
    }
}
