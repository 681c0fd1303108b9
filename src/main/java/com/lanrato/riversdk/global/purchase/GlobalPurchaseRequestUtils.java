/*
 * Builds and sends the global build's purchase server requests. The third-payment status check is
 * signed and sent here, while submit and deliver parameters and URLs come from a per-platform
 * builder chosen by getRequestUtils. The status, order id and delivery requests all post through
 * HttpRequestManager and map the JSON reply the same way: a transport error gives onError with
 * 10001, a "result" of 1 gives onSuccess with 1, any other value gives onFailure with 0, and a
 * null reply gives no callback. The cached builder is shared by every routed call, so consecutive
 * calls for one platform reuse a single instance.
 */
package com.lanrato.riversdk.global.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Encrypt;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtil;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.purchase.dao.PurchaseOrderDao;
import com.lanrato.riversdk.core.purchase.logic.BasePurchaseRequestUtils;
import com.lanrato.riversdk.core.purchase.logic.PurchaseErrorHandler;
import com.lanrato.riversdk.core.purchase.logic.PurchaseRequestUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.config.GlobalServerConfig;

import java.util.Map;

import org.json.JSONObject;

import river.sdk.annotation.module.marker.ModuleMarker;

/**
 * 系统前后端交换数据的Utils
 */
@ModuleMarker
public class GlobalPurchaseRequestUtils extends BasePurchaseRequestUtils {

    private static final String LOG_TAG = "GlobalPurchaseReqUtils";

    /**
     * Created on the first getRequestUtils call and kept while calls pass the same platform; a call
     * for another platform makes the one for that platform.
     */
    protected PurchaseRequestUtils platformUtils;
    /** The platform platformUtils was made for. */
    protected Platform utilsPlatform;

    /**
     * The DAO is handed to the base class; nothing in this class reads it directly.
     */
    public GlobalPurchaseRequestUtils(PurchaseOrderDao purchaseDao) {
        super(purchaseDao);
    }

    @Override
    public void getThirdPaymentStatus(Activity activity, final PurchaseInfo purchaseInfo,
                                      final ResultCallback2<JSONObject> callback) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getThirdPaymentStatus activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " callback=" + callback);
        // The base class check runs before any field of purchaseInfo is read.
        checkPurchaseInfo(purchaseInfo);

        // One timestamp is used both as the timeStamp parameter and inside the sign, so the sent
        // value and the signed value are identical.
        String timeStamp = AppUtil.getTimeStamp();
        String gameCode = GameConfigHolder.getInstance().getGameConfig().getStringData("GAMECODE");
        String gameId = GameConfigHolder.getInstance().getGameConfig().getStringData("PRODUCTID");
        String secretKey = GameConfigHolder.getInstance().getGameConfig().getStringData("SECRETKEY");
        String sessionKey = GameConfigHolder.getInstance().getSessionKey();
        String loginAccount = purchaseInfo.getLoginAccount();

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("tagCurrency", purchaseInfo.getTagCurrency());
        bundle.putString("tagMoney", purchaseInfo.getTagMoney());
        bundle.putString("productDesc", purchaseInfo.getProductDesc());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("cpProductId", purchaseInfo.getCpProductId());
        String mBleeToken = GameConfigHolder.getInstance().getLoginToken();

        //sign签名参数顺序：密钥 + productId + serverId + roleLevel + sessionKey + mbleeToken + productId + timeStamp
        String sign = Md5Encrypt.encrypt(secretKey + gameId + purchaseInfo.getServerId()
                + purchaseInfo.getRoleLevel() + sessionKey + mBleeToken + purchaseInfo.getProductId() + timeStamp);
        // The sign is an MD5 of the parts joined with no separators, and gameId comes from the
        // PRODUCTID config key. The session key and login token are signed but never sent as
        // parameters, and neither is the secret key; roleId, roleName, tagMoney, cpOrderId and the
        // other bundle fields are sent unsigned.
        bundle.putString("sign", sign);

        RequestEntity params = RequestEntity.obtain(bundle);
        String url = GlobalServerConfig.getBaseUrl() + "isMobileOpen2";

        ResponseCallback<JSONObject> reqCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String e) {
                LogHelper.e(LOG_TAG, "doGetThirdPaymentStatus error :" + e);
                callback.onError(10001, e);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(LOG_TAG, "doGetThirdPaymentStatus callbackSuccess result:"
                        + JsonFormatter.format(result));
                // A null reply falls through with no callback at all, so none of the caller's
                // three methods runs.
                if (result != null) {
                    // optInt gives 0 when "result" is missing or not numeric, so such a reply
                    // counts as failure. For example, {"result":0,"msg":"closed"} calls
                    // onFailure(0, "closed"), while {"result":1,"data":{...}} calls onSuccess(1,
                    // data), with data null if that key is absent.
                    int ret = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject data = result.optJSONObject("data");
                    if (ret == 1) {
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }
        };

        HttpRequestManager.getInstance().request(activity, url
                , params, false, reqCallback);
    }
    
    @Override
    public String getSubmitURL(Platform platform) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=" + platform);

        PurchaseRequestUtils utils = getRequestUtils(platform);
        String submitURL = utils.getSubmitURL(platform);
        return submitURL;
    }

    /**
     * Picks the request builder for the platform: ONESTORE, HUAWEI, or Google Play for anything
     * else. The instance is cached for that platform.
     */
    protected PurchaseRequestUtils getRequestUtils(Platform platform) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getRequestUtils platform=" + platform);
        // The cache is replaced whenever the platform differs by reference from the last one. For
        // example, the sequence ONESTORE, ONESTORE, HUAWEI creates a OneStore builder, reuses it,
        // then creates a Huawei builder. A null platform gets the Google Play builder and is
        // cached like any other value.
        if (platformUtils == null || platform != utilsPlatform) {
            utilsPlatform = platform;
            if (platform == Platform.ONESTORE) {
                platformUtils = new OneStorePurchaseRequest();
            } else if (platform == Platform.HUAWEI) {
                platformUtils = new HuaweiPurchaseRequest();
            } else {
                platformUtils = new GooglePlaySyncRequestUtils();
            }
        }

        return platformUtils;
    }

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo
            , PurchaseProductDetails productDetails, Bundle ext) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo
                + " productDetails=" + productDetails
                + " ext=" + ext);
        Platform platform = purchaseInfo.getPlatform();

        PurchaseRequestUtils utils = getRequestUtils(platform);
        Map<String, String> result = utils.getSubmitParams(purchaseInfo, productDetails, ext);
        return result;
    }

    @Override
    public void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo
            , final PurchaseProductDetails productDetails, Bundle ext
            , final ResultCallback2<String> callback) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSDKOrderId activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " productDetails=" + productDetails
                + " ext=" + ext
                + " callback=" + callback);
        // The base class check runs before the builder reads purchaseInfo.
        checkPurchaseInfo(purchaseInfo);

        // Params and URL are both routed by purchaseInfo's platform, so the second call reuses the
        // builder the first one cached.
        Map<String, String> params = getSubmitParams(purchaseInfo, productDetails, ext);
        String url = getSubmitURL(purchaseInfo.getPlatform());

        HttpRequestManager.getInstance().request(activity, url, params, false
                , new ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackError(String e) {
                        LogHelper.e(LOG_TAG, "requestServerGetOrderId callbackError error:" + e);
                        callback.onError(10001, e);
                    }

                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.w(LOG_TAG, "requestServerGetOrderId callbackSuccess result:"
                                + JsonFormatter.format(result));
                        // As in the status check, a null reply produces no callback.
                        if (result != null) {
                            int ret = result.optInt("result");
                            String msg = result.optString("msg");
                            if (ret == 1) {
                                // Only the "orderId" string inside "data" reaches the caller, and
                                // optString gives an empty string when that key is missing.
                                JSONObject data = result.optJSONObject("data");
                                String orderId = data.optString("orderId");
                                callback.onSuccess(1, orderId);
                            } else {
                                callback.onFailure(0, msg);
                            }
                        }

                    }
                });
    }
    
    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo
                + " storePurchaseData=" + storePurchaseData
                + " ext=" + ext);
        // getPlatform is called right after this check, so a null purchaseInfo never gets past
        // this method to a builder.
        checkPurchaseInfo(purchaseInfo);
        Platform platform = purchaseInfo.getPlatform();

        PurchaseRequestUtils utils = getRequestUtils(platform);
        Map<String, String> result = utils.getDeliverParams(purchaseInfo, storePurchaseData, ext);
        return result;
    }

    @Override
    public void requestServerDeliver(Activity activity, final PurchaseInfo purchaseInfo
            , final StorePurchaseData storePurchaseData, final Bundle ext, final ResultCallback2<StorePurchaseData> callback) {
        LogHelper.d("GlobalPurchaseRequestUtils", "requestServerDeliver activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " purchaseData=" + storePurchaseData
                + " ext=" + ext
                + " callback=" + callback);
        Map<String, String> params = getDeliverParams(purchaseInfo, storePurchaseData, ext);
        // Added after the builder ran, so it overwrites any "retry" key merged in from ext and is
        // not covered by the Google Play deliver sign; the builder's map must accept put.
        params.put("retry", "0");

        // Goes through this class's getDeliverURL, which reuses the builder just cached for the
        // same platform.
        String url = getDeliverURL(purchaseInfo.getPlatform());

        HttpRequestManager.getInstance().request(activity, url, params, false
                , new ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackError(String e) {
                        LogHelper.e(LOG_TAG, "requestServerDeliver callbackError error:" + e);
                        callback.onError(10001, e);
                    }

                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.w(LOG_TAG, "requestServerDeliver callbackSuccess result:"
                                + JsonFormatter.format(result));
                        if (result != null) {
                            int ret = result.optInt("result");
                            String msg = result.optString("msg");
                            if (ret == 1) {
                                // The caller gets back its own storePurchaseData object, not
                                // anything from the reply. It is notified before the reply's data,
                                // which is null if absent, is passed to
                                // PurchaseErrorHandler.handleDeliverResult.
                                callback.onSuccess(1, storePurchaseData);
                                
                                JSONObject data = result.optJSONObject("data");
                                PurchaseErrorHandler.handleDeliverResult(data);
                            } else {
                                callback.onFailure(0, msg);
                            }
                        }

                    }
                });
    }

    @Override
    public String getDeliverURL(Platform platform) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        PurchaseRequestUtils utils = getRequestUtils(platform);
        String deliverURL = utils.getDeliverURL(platform);
        return deliverURL;
    }
}
