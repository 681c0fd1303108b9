package com.lanrato.riversdk.core.purchase.logic;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The purchase's failure codes, the stores' answers turned into them, and the record of failures and
 * deliveries. Codes the game sees: 1 success; 20070 payment page closed; the codes below for the
 * store; 0 (the server refused, with its message) and 10001 (no answer) for the game's server.
 */
public class PurchaseErrorHandler {

    private static final String TAG = "PurchaseErrorHandler";

    public static final int CODE_SUCCESS = 1;
    /** The player did not pay: cancelled in the store. */
    public static final int CODE_CANCELED = 20071;
    /** The store does not sell the product. */
    public static final int CODE_PRODUCT_UNAVAILABLE = 20072;
    /** Any other store failure. */
    public static final int CODE_STORE_ERROR = 20073;

    /** The SDK code of a store's answer. */
    public static int fromStore(Platform platform, int storeCode) {
        if (storeCode == 0) {
            return CODE_SUCCESS;
        }
        if (platform == Platform.HUAWEI) {
            // HMS IAP: 60000 cancelled, 60001 bad parameters (such as an unknown product).
            return storeCode == 60000 ? CODE_CANCELED : storeCode == 60001 ? CODE_PRODUCT_UNAVAILABLE : CODE_STORE_ERROR;
        }
        // Google Play billing and ONE store share their response codes: 1 cancelled, 4 unavailable.
        return storeCode == 1 ? CODE_CANCELED : storeCode == 4 ? CODE_PRODUCT_UNAVAILABLE : CODE_STORE_ERROR;
    }

    public static String message(int code) {
        switch (code) {
            case CODE_CANCELED:
                return "the player did not pay";
            case CODE_PRODUCT_UNAVAILABLE:
                return "product unavailable";
            default:
                return "store error";
        }
    }

    /** Records a failed purchase step (log and tracking). */
    public static void handleError(PurchaseInfo purchaseInfo, int code, String msg) {
        LogHelper.e(TAG, "purchase failed " + code + ": " + msg + " " + purchaseInfo);
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        if (purchaseInfo != null) {
            params.put("product_id", purchaseInfo.getProductId());
            params.put("cp_order_id", purchaseInfo.getCpOrderId());
        }
        RiverDataMonitor.getInstance().trackEvent("purchase_failed", params);
    }

    /** Records a delivery with what the server says of it (its "data"; none when it sent none). */
    public static void handleDeliverResult(JSONObject data) {
        if (data == null) {
            LogHelper.w(TAG, "delivered, the server sent no data");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, data.opt(key));
        }
        RiverDataMonitor.getInstance().trackEvent("purchase_delivered", params);
    }
}
