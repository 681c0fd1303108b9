/*
 * Stand-in for Huawei In-App Purchases (HMS IAP, not served by Maven Central): no store and no money.
 * It lists any product asked with a price made from its id, and answers every purchase
 * ORDER_STATE_CANCEL: the player did not pay. Only test code may set paidForTests, to have
 * purchases answered as paid (such a purchase stays owned until it is consumed).
 */
package com.huawei.hms.iap;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IapClient {

    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_PRODUCT_NOT_OWNED = 60052;

    /** Set by tests only: purchases are answered as paid. */
    public static volatile boolean paidForTests;
    private static final Map<String, InAppPurchaseData> OWNED = new ConcurrentHashMap<>();

    public interface Listener<T> {
        void onResult(int returnCode, T result);
    }

    public static class ProductInfo {
        public final String productId;
        public final long microsPrice;
        public final String currency = "EUR";

        ProductInfo(String productId) {
            this.productId = productId;
            this.microsPrice = 990000L + 1000000L * Math.floorMod(productId.hashCode(), 10);
        }

        public String getPrice() {
            return String.format(java.util.Locale.US, "EUR %.2f", microsPrice / 1e6);
        }
    }

    public static class InAppPurchaseData {
        public final String inAppPurchaseData;
        public final String inAppDataSignature;
        public final String purchaseToken;
        public final String developerPayload;

        InAppPurchaseData(String productId, String developerPayload) {
            this.purchaseToken = "hms." + UUID.randomUUID();
            this.developerPayload = developerPayload;
            this.inAppPurchaseData = "{\"orderId\":\"HW" + Math.abs(purchaseToken.hashCode()) + "\",\"productId\":\""
                    + productId + "\",\"purchaseState\":0,\"purchaseToken\":\"" + purchaseToken
                    + "\",\"developerPayload\":\"" + developerPayload + "\"}";
            this.inAppDataSignature = Integer.toHexString(inAppPurchaseData.hashCode());
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    public void obtainProductInfo(List<String> productIds, final Listener<List<ProductInfo>> listener) {
        final List<ProductInfo> list = new ArrayList<>();
        for (String id : productIds) {
            list.add(new ProductInfo(id));
        }
        main.post(() -> listener.onResult(ORDER_STATE_SUCCESS, list));
    }

    public void createPurchaseIntent(ProductInfo product, String developerPayload,
                                     final Listener<InAppPurchaseData> listener) {
        final InAppPurchaseData data = paidForTests ? new InAppPurchaseData(product.productId, developerPayload) : null;
        if (data != null) {
            OWNED.put(data.purchaseToken, data);
        }
        main.post(() -> listener.onResult(data == null ? ORDER_STATE_CANCEL : ORDER_STATE_SUCCESS, data));
    }

    public void consumeOwnedPurchase(final String purchaseToken, final Listener<String> listener) {
        final boolean owned = OWNED.remove(purchaseToken) != null;
        main.post(() -> listener.onResult(owned ? ORDER_STATE_SUCCESS : ORDER_PRODUCT_NOT_OWNED, purchaseToken));
    }

    public void obtainOwnedPurchases(final Listener<List<InAppPurchaseData>> listener) {
        final List<InAppPurchaseData> list = new ArrayList<>(OWNED.values());
        main.post(() -> listener.onResult(ORDER_STATE_SUCCESS, list));
    }
}
