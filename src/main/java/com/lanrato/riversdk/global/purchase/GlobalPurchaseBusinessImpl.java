/*
 * Carries out in-app purchases for the global build by choosing between a web payment page and a
 * store purchase, and hands every server call to a GlobalPurchaseRequestUtils built over the same
 * purchase DAO. The purchase call creates a transaction id when needed and sets up state and a
 * loading view through the base class. It then branches on the third-payment flag, the Google Play
 * check and the configured publish platform. Order and delivery calls wrap the caller's listener
 * in the base class's OrderIdListener or DeliverListener, and the status check records the
 * server's answer in the DAO.
 */
package com.lanrato.riversdk.global.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.PublishConstants;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.logic.PurchaseBusiness;
import com.lanrato.riversdk.core.purchase.logic.PurchaseErrorHandler;
import com.lanrato.riversdk.core.purchase.logic.TransIdUtils;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.helper.GlobalWebViewHelper;

import java.util.Map;

import org.json.JSONObject;

import river.sdk.annotation.module.marker.ModuleMarker;

@ModuleMarker
public class GlobalPurchaseBusinessImpl extends PurchaseBusiness {

    private static final String LOG_TAG = "GlobalPurchaseBusiImpl";

    /**
     * purchaseDao is a base-class field read after super() returns, so the request utils and this
     * class work on the same DAO object.
     */
    public GlobalPurchaseBusinessImpl() {
        super();
        platformUtils = new GlobalPurchaseRequestUtils(purchaseDao);
    }

    @Override
    public void contactCS(Activity activity) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=" + activity);
        WebViewUtil.openWebView(activity,
                GlobalWebViewHelper.startWebActivity(activity, WebViewUtil.WebType.FAQ, null));
    }

    @Override
    public void getThirdPaymentStatus(final Activity activity,
                                      final PurchaseInfo purchaseInfo) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getThirdPaymentStatus activity=" + activity
                + " purchaseInfo=" + purchaseInfo);
        // The stored payment status becomes true only in onSuccess; onError and onFailure both
        // store false, and only onError also goes to PurchaseErrorHandler. A null server reply
        // reaches none of the three, so the stored status is left as it was.
        platformUtils.getThirdPaymentStatus(activity, purchaseInfo, new ResultCallback2<JSONObject>() {
            @Override
            public void onError(int retCode, String msg) {
                purchaseDao.setPaymentStatus(activity, false);
                PurchaseErrorHandler.handleError(purchaseInfo, retCode, msg);
            }

            @Override
            public void onSuccess(int retCode, JSONObject data) {
                purchaseDao.setPaymentStatus(activity, true);
            }

            @Override
            public void onFailure(int retCode, String msg) {
                purchaseDao.setPaymentStatus(activity, false);
            }
        });
    }
    
    @Override
    public void purchase(Activity activity, final PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "purchase activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " callback=" + callback);
        //创建transId
        if (purchaseInfo.getPurchaseMode().equals("2")) {
            // Only purchase mode "2" gets a fresh transaction id here, set before initPurchase and
            // showLoading receive the object; other modes keep whatever id they carry. A null mode
            // throws NullPointerException at the check above.
            String transactionId = TransIdUtils.generateTransId(purchaseInfo);
            purchaseInfo.setTransId(transactionId);
        }
        //初始化使用的变量
        initPurchase(activity, purchaseInfo);
        //显示loading
        showLoading(activity, purchaseInfo);
        //根据当前支付方式进行支付
        String publishPlantform = GameConfigHolder.getInstance().getPreferences()
                .getStringData("RiverSDK.PublishPlatform", "googlePlay");
        // The publish platform preference read above falls back to "googlePlay" when it is unset.
        boolean isGp = purchaseDao.checkGP(activity);
        // The web payment dialog is chosen only when the purchase is not a third payment and
        // either checkGP passes or the publish platform is outside PUBLISH_PLATFORMS. For example,
        // a third-payment purchase always takes the store branch whatever checkGP returns, and a
        // non-third purchase with checkGP true always gets the dialog.
        if (!isThirdPayment(purchaseInfo) && (isGp || !PublishConstants.PUBLISH_PLATFORMS.contains(publishPlantform))) {
            LogHelper.i(LOG_TAG, "sqSDKInAppPurchase googlePlay:" + publishPlantform);
            showChooseRechargeModeDialog(activity, purchaseInfo, callback);
        } else {
            // Only the store branch is tracked here, always under the "google" label regardless of
            // the publish platform.
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");
            startStorePurchase(activity, purchaseInfo);
        }
    }

    @Override
    public void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "showChooseRechargeModeDialog activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " callback=" + callback);
        // The payment dialog is shown first, with code 20070 and the close text from the
        // "r1_thrid_payment_close" resource, and then the payment web page is opened for the same
        // purchase info.
        showPaymentDialog(purchaseInfo,
                20070,
                ResourceUtils.getString(activity, "r1_thrid_payment_close"), callback);
        GlobalWebViewHelper.openPayment(activity, purchaseInfo);
    }
    
    @Override
    public void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo
            , PurchaseProductDetails productDetails, Bundle ext, PurchaseListener<PurchaseOrder> listener) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getSDKOrderId activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " productDetails=" + productDetails
                + " ext=" + ext
                + " listener=" + listener);
        // The base class's OrderIdListener wraps the caller's listener together with the purchase
        // and product details, and receives the request utils' order id result.
        platformUtils.getSDKOrderId(activity, purchaseInfo, productDetails, ext
                , new PurchaseBusiness.OrderIdListener(purchaseInfo, productDetails, listener));
    }

    @Override
    public void deliver(Activity activity, PurchaseInfo purchaseInfo
            , StorePurchaseData storePurchaseData, Bundle ext, PurchaseListener<DeliverResult> listener) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "deliver activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " storePurchaseData=" + storePurchaseData
                + " ext=" + ext
                + " listener=" + listener);
        platformUtils.requestServerDeliver(activity, purchaseInfo, storePurchaseData, ext,
                new DeliverListener(listener));
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams purchaseInfo=" + purchaseInfo
                + " storePurchaseData=" + storePurchaseData
                + " ext=" + ext);
        return platformUtils.getDeliverParams(purchaseInfo, storePurchaseData, ext);
    }
    
    @Override
    public Map<String, String> getDeliverParams(PurchaseOrder orderInfo, StorePurchaseData storePurchaseData) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams orderInfo=" + orderInfo
                + " storePurchaseData=" + storePurchaseData);
        // The order is converted to a PurchaseInfo and ext is null, so a builder that merges ext,
        // such as the Google Play one, adds no extra keys.
        return getDeliverParams(toPurchaseInfo(orderInfo), storePurchaseData, null);
    }

    @Override
    public String getDeliverURL(Platform platform) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=" + platform);
        return platformUtils.getDeliverURL(platform);
    }

    @Override
    public String getPurchaseViewClassPath() {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath");
        // Returned as a plain string, so moving or renaming the view class means changing this
        // literal; the compiler will not catch a mismatch.
        return "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView";
    }

}
