/*
 * Builds the parameters and endpoint URLs for the submit and delivery server calls of a ONE store
 * purchase. Unlike the Huawei builder, each params method signs by joining chosen values in a
 * fixed order after the SECRETKEY and taking the MD5. It puts "sign", "timeStamp" and the
 * ONESTORE_APPID config value into the Bundle ahead of the other fields. The signature covers only
 * the listed values, not the whole parameter map. The Bundle is converted with
 * RequestEntity.obtain with no further changes, and no state is held between calls.
 */
package com.lanrato.riversdk.global.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Encrypt;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.request.PurchaseRequestUtils;
import com.lanrato.riversdk.global.config.GlobalServerConfig;

import java.util.Map;

import sdk.base.common.annotation.purchase.PurchaseRequestImpl;

@PurchaseRequestImpl
public class OneStorePurchaseRequest implements PurchaseRequestUtils {
    /**
     * purchaseInfo and productDetails are read directly and must be non-null; ext may be null or
     * empty.
     */
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext);
        String userId = purchaseInfo.getUserId();
        String gameCode = GameConfigHolder.getInstance().getConfig().getStringData("GAMECODE");
        String localCurrency = productDetails.getCurrencyCode();
        String localMoney = productDetails.getPriceMicros();
        String timeStamp = AppUtil.getTimeStamp();
        String secretKey = GameConfigHolder.getInstance().getConfig().getStringData("SECRETKEY");

        String channelSource = purchaseInfo.getChannelSource();
        String productId = purchaseInfo.getProductId();
        String loginAccount = purchaseInfo.getLoginAccount();
        String gameId = GameConfigHolder.getInstance().getConfig().getStringData("PRODUCTID");
        String cpOrderId = purchaseInfo.getCpOrderId();
        String roleName = purchaseInfo.getRoleName();
        String roleId = purchaseInfo.getRoleId();
        String severId = purchaseInfo.getServerId();
        String remark = purchaseInfo.getRemark();
        String level = purchaseInfo.getRoleLevel();
        // appId is sent but is not part of the signed string.
        String appId = GameConfigHolder.getInstance().getConfig().getStringData("ONESTORE_APPID");

        // Values are joined with no separator in this order. For example, key "k", gameId "g",
        // serverId "s", loginAccount "a", productId "p", cpOrderId "c", localMoney "990000",
        // localCurrency "KRW" and timeStamp "t" sign "kgsapc990000KRWt". A null value joins as the
        // text "null".
        String sign = secretKey + gameId + severId + loginAccount + productId + cpOrderId + localMoney + localCurrency + timeStamp;
        String sign_md5 = Md5Encrypt.md5(sign); //签名

        Bundle requestParams = new Bundle();
        requestParams.putString("sign", sign_md5);
        requestParams.putString("timeStamp", timeStamp);
        requestParams.putString("appId", appId);

        requestParams.putString("productId", productId);
        requestParams.putString("serverId", severId);
        requestParams.putString("roleId", roleId);
        requestParams.putString("roleName", roleName);
        requestParams.putString("roleLevel", level);
        requestParams.putString("cpOrderId", cpOrderId);
        requestParams.putString("remark", remark);
        requestParams.putString("channelSource", channelSource);
        requestParams.putString("loginAccount", loginAccount);
        requestParams.putString("userId", userId);
        requestParams.putString("localMoney", localMoney);
        requestParams.putString("localCurrency", localCurrency);
        requestParams.putString("gameId",gameId);
        requestParams.putString("gameCode", gameCode);

        // ext is merged after sign is computed, so its entries are not covered by the signature
        // and can replace any field above, sign included.
        if (ext != null && ext.size() > 0) {
            requestParams.putAll(ext);
        }

        return RequestEntity.obtain(requestParams);
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        // Submit goes to one_store/submit under the shared base URL.
        String url = GlobalServerConfig.getBaseUrl() + "one_store/submit";
        return url;
    }

    /**
     * storePurchaseData must be non-null; purchaseInfo and ext may be null.
     */
    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + ext);
        String timeStamp = AppUtil.getTimeStamp();
        String secretKey = GameConfigHolder.getInstance().getConfig().getStringData("SECRETKEY");
        String appId = GameConfigHolder.getInstance().getConfig().getStringData("ONESTORE_APPID");

        // The signed string is the key, then original purchase data, store signature, developer
        // payload and timestamp, joined with no separators.
        String sign = secretKey + storePurchaseData.getOriginPurchaseData()
                + storePurchaseData.getSignature() + storePurchaseData.getDeveloperPayload() + timeStamp;
        String sign_md5 = Md5Encrypt.md5(sign); //签名
        Bundle requestParams = new Bundle();
        requestParams.putString("timeStamp", timeStamp);
        requestParams.putString("sign", sign_md5);
        requestParams.putString("appId", appId);

        // txid,用的是originPurchaseData的值
        requestParams.putString("txid", storePurchaseData.getOriginPurchaseData());
        requestParams.putString("dataSignature", storePurchaseData.getSignature());
        // The developer payload is sent as orderId, as in the Huawei delivery call.
        requestParams.putString("orderId", storePurchaseData.getDeveloperPayload());

        if (ext != null && ext.size() > 0) {
            requestParams.putAll(ext);
        }

        if (purchaseInfo != null) {
            String channelSource = purchaseInfo.getChannelSource();
            String productId = purchaseInfo.getProductId();
            String loginAccount = purchaseInfo.getLoginAccount();
            String userId = purchaseInfo.getUserId();
            String cpOrderId = purchaseInfo.getCpOrderId();
            String roleId = purchaseInfo.getRoleId();
            String serverId = purchaseInfo.getServerId();
            String remark = purchaseInfo.getRemark();
            String roleName = purchaseInfo.getRoleName();
            String isReward = purchaseInfo.isReward();
            String level = purchaseInfo.getRoleLevel();
            String cpProductId = purchaseInfo.getCpProductId();
            requestParams.putString("loginAccount", loginAccount);
            requestParams.putString("isReward", isReward);
            requestParams.putString("userId", userId);
            requestParams.putString("serverId", serverId);
            requestParams.putString("roleName", roleName);
            requestParams.putString("roleId", roleId);
            requestParams.putString("roleLevel", level);
            requestParams.putString("productId", productId);
            requestParams.putString("remark", remark);
            requestParams.putString("cpOrderId", cpOrderId);
            requestParams.putString("cpProductId",cpProductId);
            requestParams.putString("channelSource", channelSource);
        }

        // This merge comes after the purchaseInfo fields, so an ext key matching one of them
        // overrides it in the final map.
        if (ext != null && ext.size() > 0) {
            requestParams.putAll(ext);
        }

        return RequestEntity.obtain(requestParams);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        // Delivery goes to one_store/callback_v5.
        return GlobalServerConfig.getBaseUrl() + "one_store/callback_v5";
    }
}
