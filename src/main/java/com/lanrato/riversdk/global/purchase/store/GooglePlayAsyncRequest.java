/*
 * Adapts the inherited Google Play request builder for the asynchronous flow. It keeps the
 * parent's parameters and adds the purchase's transId as sdkOrderId. On delivery it replaces the
 * timestamp and signature, and it points both calls at the Async endpoints.
 */
package com.lanrato.riversdk.global.purchase.store;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Encrypt;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.config.GlobalServerConfig;
import com.lanrato.riversdk.global.purchase.GooglePlaySyncRequestUtils;

import java.util.Map;

import sdk.base.common.annotation.purchase.PurchaseRequestImpl;

@PurchaseRequestImpl
public class GooglePlayAsyncRequest extends GooglePlaySyncRequestUtils {

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext);
        // The parent's map is extended in place. purchaseInfo must be non-null because its transId
        // is read directly.
        Map<String, String> params = super.getSubmitParams(purchaseInfo, productDetails, ext);
        params.put("sdkOrderId", purchaseInfo.getTransId());
        return params;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return GlobalServerConfig.getBaseUrl() + "google_play/submitAsync";
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + ext);
        Map<String, String> params = super.getDeliverParams(purchaseInfo, storePurchaseData, ext);
        String secretKey = GameConfigHolder.getInstance().getConfig().getStringData("SECRETKEY");

        String timeStamp = AppUtil.getTimeStamp();
        // ext must be non-null and should hold localCurrency and localMoney, the keys
        // StorePurchaseHandler puts in its delivery Bundle. A missing key reads as null and joins
        // the signature as "null".
        String currency = ext.getString("localCurrency");
        String price = ext.getString("localMoney");
        // The signed string follows the key in this order: purchase data, store signature,
        // developer payload, price, currency, timestamp. For example, price "990000" and currency
        // "USD" add "990000USD" just before the timestamp.
        String sign = secretKey + storePurchaseData.getOriginPurchaseData() +
                storePurchaseData.getSignature() + storePurchaseData.getDeveloperPayload() +
                price + currency + timeStamp;
        String sign_md5 = Md5Encrypt.md5(sign); //签名

        // A fresh timestamp and its matching sign replace any values under these keys in the
        // parent's map, so the timestamp sent is the one that was signed.
        params.put("timeStamp", timeStamp);
        params.put("sign", sign_md5);
        params.put("sdkOrderId",purchaseInfo.getTransId());

        return params;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return GlobalServerConfig.getBaseUrl() + "google_play/callbackAsync";
    }
}
