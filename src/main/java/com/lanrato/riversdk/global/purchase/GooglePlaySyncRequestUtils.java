/*
 * Supplies the Google Play submit and deliver requests for the global build: two fixed URLs under
 * the global base URL and two parameter maps. Each map is MD5-signed with the game's secret key
 * and a fresh timestamp. The submit map describes the product, role and local price and is used to
 * obtain an order id. The deliver map carries the store's purchase data, its signature and the
 * developer payload, plus purchase details when a PurchaseInfo is given.
 */
package com.lanrato.riversdk.global.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Encrypt;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.logic.PurchaseRequestUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.config.GlobalServerConfig;

import java.util.Map;

import river.sdk.annotation.module.marker.ModuleMarker;

@ModuleMarker
public class GooglePlaySyncRequestUtils implements PurchaseRequestUtils {
    
    private static final String LOG_TAG = "GPSyncPurchaseRequestUtils";
    
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo
            , PurchaseProductDetails productDetails, Bundle ext) {
        LogHelper.d(LOG_TAG, "getSubmitParams purchaseInfo=" + purchaseInfo
                + " productDetails=" + productDetails
                + " ext=" + ext);

        // purchaseInfo and productDetails are both dereferenced below, so neither may be null
        // here.
        String userId = purchaseInfo.getUserId();
        String gameCode = GameConfigHolder.getInstance().getGameConfig().getStringData("GAMECODE");

        // The product's currency code and getPriceMicros string are sent unchanged as
        // localCurrency and localMoney, and both are also part of the sign.
        String tagCurrency = productDetails.getCurrencyCode();
        String tagMoney = productDetails.getPriceMicros();
        String timeStamp = AppUtil.getTimeStamp();

        String secretKey = GameConfigHolder.getInstance().getGameConfig().getStringData("SECRETKEY");
        String initLoginAccount = purchaseInfo.getLoginAccount();
        String gameId = GameConfigHolder.getInstance().getGameConfig().getStringData("PRODUCTID");
        //sign签名参数顺序： 密钥 + productId + serverId + loginAccount + productId + cpOrderId + tagMoney + tagCurrency + timeStamp
        String sign = Md5Encrypt.encrypt(secretKey + gameId + purchaseInfo.getServerId() + initLoginAccount
                + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId()
                + tagMoney + tagCurrency + timeStamp);

        // The sign joins its parts with no separators and uses the same timeStamp value that is
        // sent, with gameId taken from the PRODUCTID config key. roleId, roleName, roleLevel,
        // cpProductId, remark, channelSource, userId and gameCode are sent unsigned.
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);
        params.putString("productId", purchaseInfo.getProductId());
        params.putString("serverId", purchaseInfo.getServerId());
        params.putString("roleId", purchaseInfo.getRoleId());
        params.putString("roleName", purchaseInfo.getRoleName());
        params.putString("roleLevel", purchaseInfo.getRoleLevel());
        params.putString("cpOrderId", purchaseInfo.getCpOrderId());
        params.putString("cpProductId", purchaseInfo.getCpProductId());
        params.putString("remark", purchaseInfo.getRemark());
        params.putString("channelSource", purchaseInfo.getChannelSource());

        params.putString("loginAccount", initLoginAccount);
        params.putString("userId", userId);
        params.putString("localMoney", tagMoney);
        params.putString("localCurrency", tagCurrency);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        // ext is merged last, so its keys replace built ones. For example, an ext holding "remark"
        // overrides purchaseInfo's remark, and one holding "sign" or "timeStamp" would replace the
        // computed value; a null or empty ext adds nothing.
        if (ext != null && ext.size() > 0) {
            params.putAll(ext);
        }

        return RequestEntity.obtain(params);
    }

    @Override
    public String getSubmitURL(Platform platform) {
        LogHelper.d(LOG_TAG, "getSubmitURL platform=" + platform);
        // The same URL is returned for every platform; the argument is only logged.
        return GlobalServerConfig.getBaseUrl() + "google_play/submit";
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo
            , StorePurchaseData storePurchaseData, Bundle ext) {
        LogHelper.d(LOG_TAG, "getDeliverParams purchaseInfo=" + purchaseInfo
                + " purchaseData=" + storePurchaseData
                + " ext=" + ext);

        // storePurchaseData must be non-null because its fields feed the sign, and this single
        // timestamp is used both in the sign and as the timeStamp parameter.
        String timeStamp = AppUtil.getTimeStamp();
        String secretKey = GameConfigHolder.getInstance().getGameConfig().getStringData("SECRETKEY");
        // sign签名参数顺序
        //sign签名串的顺序：密钥 + purchaseData + dataSignature + developerPayload + timeStamp
        String sign = Md5Encrypt.encrypt(secretKey
                + storePurchaseData.getOriginPurchaseData()
                + storePurchaseData.getSignature()
                + storePurchaseData.getDeveloperPayload()
                + timeStamp);

        String gameId = GameConfigHolder.getInstance().getGameConfig().getStringData("PRODUCTID");
        String gameCode = GameConfigHolder.getInstance().getGameConfig().getStringData("GAMECODE");

        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);
        params.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        params.putString("dataSignature", storePurchaseData.getSignature());
        // The developer payload is sent under the key "orderId", and it is the same value that was
        // signed.
        params.putString("orderId", storePurchaseData.getDeveloperPayload());
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        // With a null purchaseInfo, only the store data, sign, timestamp and game identifiers are
        // sent, and no purchaseInfo field is signed in either case.
        if (purchaseInfo != null) {
            params.putString("loginAccount", purchaseInfo.getLoginAccount());
            params.putString("isReward", purchaseInfo.isReward());
            params.putString("userId", purchaseInfo.getUserId());
            params.putString("serverId", purchaseInfo.getServerId());
            params.putString("roleName", purchaseInfo.getRoleName());
            params.putString("roleId", purchaseInfo.getRoleId());
            params.putString("roleLevel", purchaseInfo.getRoleLevel());
            params.putString("productId", purchaseInfo.getProductId());
            params.putString("remark", purchaseInfo.getRemark());
            params.putString("cpOrderId", purchaseInfo.getCpOrderId());
            params.putString("cpProductId", purchaseInfo.getCpProductId());
            params.putString("channelSource", purchaseInfo.getChannelSource());
        }

        // As in the submit map, ext keys win over the built ones, including sign and timeStamp.
        if (ext != null && ext.size() > 0) {
            params.putAll(ext);
        }

        return RequestEntity.obtain(params);
    }

    @Override
    public String getDeliverURL(Platform platform) {
        LogHelper.d(LOG_TAG, "getDeliverURL platform=" + platform);
        // The same URL is returned for every platform; the argument is only logged.
        return GlobalServerConfig.getBaseUrl() + "google_play/callback";
    }
    
}
