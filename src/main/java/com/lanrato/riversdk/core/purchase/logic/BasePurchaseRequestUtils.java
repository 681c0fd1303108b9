/*
 * Subclasses share one PurchaseOrderDao and supply the three server calls: third-payment status,
 * order id and delivery. This base class checks a PurchaseInfo and wraps it with the store's
 * product details into an order. requestOrderDeliver posts a kept order's parameters with retry
 * set. On a result of 1 it removes the order from the dao, reports success and then records the
 * delivery. Callbacks get a code first: 1 on success, 0 when the server refused, 10001 when the
 * request itself failed.
 */
package com.lanrato.riversdk.core.purchase.logic;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.purchase.dao.PurchaseOrderDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

import org.json.JSONObject;

/**
 * The purchase's exchanges with the game's server: third-payment status, order, delivery (a build
 * implements them) and the second delivery of a kept order, which forgets the order once delivered.
 */
public abstract class BasePurchaseRequestUtils implements PurchaseRequestUtils {

    private static final String TAG = "BasePurchaseReqUtils";

    /**
     * The store of kept orders; requestOrderDeliver removes an order from it once the server
     * confirms delivery.
     */
    protected final PurchaseOrderDao purchaseDao;

    public BasePurchaseRequestUtils(PurchaseOrderDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    /**
     * A null PurchaseInfo fails at once with IllegalArgumentException instead of producing an
     * order that would break later steps.
     */
    protected void checkPurchaseInfo(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            throw new IllegalArgumentException("purchaseInfo is null");
        }
    }

    /** The order of a purchase, before the server's order id is set on it. */
    public PurchaseOrder createPurchaseOrder(String type, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        checkPurchaseInfo(purchaseInfo);
        return new PurchaseOrder(type, purchaseInfo, productDetails);
    }

    public abstract void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo,
                                               ResultCallback2<JSONObject> callback);

    public abstract void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                                       Bundle ext, ResultCallback2<String> callback);

    public abstract void requestServerDeliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData,
                                              Bundle ext, ResultCallback2<StorePurchaseData> callback);

    /** Delivers a kept order again (retry "1"); result 1 forgets the order. */
    public void requestOrderDeliver(final Activity activity, final PurchaseOrder order, Map<String, String> params,
                                    String url, final ResultCallback2<PurchaseOrder> callback) {
        // This puts into the caller's map, so params must be modifiable (put on an unmodifiable
        // map throws), and after the call it holds retry=1.
        params.put("retry", "1");
        HttpRequestManager.getInstance().request(activity, url, params, false, new ResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String e) {
                // 10001 is the code PurchaseErrorHandler gives for no answer from the game's
                // server; the order stays kept, so a later call can deliver it.
                callback.onError(10001, e);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "order " + order.getOrderId() + " delivered again: " + result);
                // optInt gives 0 when "result" is missing or not a number, so only a result of 1
                // counts as delivered; e.g. {"result":0,"msg":"x"} reaches onFailure(0, "x").
                if (result != null && result.optInt("result") == 1) {
                    // The order is removed before the callback runs, so the kept orders no longer
                    // hold it when the game is told.
                    purchaseDao.removeOrder(activity, order.getOrderId());
                    callback.onSuccess(1, order);
                    // handleDeliverResult accepts a missing "data": it logs a warning and tracks
                    // nothing.
                    PurchaseErrorHandler.handleDeliverResult(result.optJSONObject("data"));
                } else {
                    // A null answer gives code 0 with an empty message, the same code a refusal
                    // from the server uses.
                    callback.onFailure(0, result == null ? "" : result.optString("msg"));
                }
            }
        });
    }
}
