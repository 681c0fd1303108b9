/*
 * Connects the store purchase flow to PurchaseRouter and carries the SDK order id through
 * delivery. The order's sdkOrderId becomes the PurchaseInfo's transId. The delivery Bundle holds
 * the local price, the currency and both order ids for the request builders.
 */
package com.lanrato.riversdk.global.purchase.store;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.GlobalPurchaseBusinessImpl;

import java.util.Map;

public class StorePurchaseHandler extends GlobalPurchaseBusinessImpl {
    public StorePurchaseHandler() {
        super();
        // Runs after super(), so the router gets purchaseDao as it stands once the parent
        // constructor finishes, and it replaces the parent's platformUtils.
        platformUtils = new PurchaseRouter(purchaseDao);
    }

    @Override
    protected PurchaseInfo createPurchaseInfo(PurchaseOrder purchaseOrder) {
        PurchaseInfo purchaseInfo = super.createPurchaseInfo(purchaseOrder);
        if (purchaseOrder != null && purchaseInfo != null) {
            // transId is copied only when both objects exist; GooglePlayAsyncRequest later sends
            // it as sdkOrderId.
            purchaseInfo.setTransId(purchaseOrder.getSdkOrderId());
        }
        return purchaseInfo;
    }

    @Override
    public Map<String, String> getOrderDeliverParams(PurchaseOrder gpPurchaseOrder, StorePurchaseData gpPurchaseData) {
        Bundle transtData = new Bundle();
        // gpPurchaseOrder must be non-null, but missing product details are allowed.
        PurchaseProductDetails gpProductDetails = gpPurchaseOrder.getProductDetails();
        // Missing product details give empty strings rather than null, so localCurrency and
        // localMoney are always present in the Bundle.
        String localCurrency = gpProductDetails == null ? "" : gpProductDetails.getCurrencyCode();
        String localMoney = gpProductDetails != null ? gpProductDetails.getPriceMicros() : "";
        transtData.putString("localCurrency", localCurrency);
        transtData.putString("localMoney", localMoney);
        transtData.putString("orderId", gpPurchaseOrder.getOrderId());
        transtData.putString("sdkOrderId",gpPurchaseOrder.getSdkOrderId());
        // createPurchaseInfo is the override above, so the transId comes from the order's
        // sdkOrderId.
        Map<String,String> params = buildDeliverParams(createPurchaseInfo(gpPurchaseOrder), gpPurchaseData, transtData);

        return params;
    }
}
