/*
 * Stand-in for the ONE store in-app purchase SDK (not served by Maven Central): no store and no
 * money. It lists any product asked with a price made from its id, and answers every purchase
 * RESULT_USER_CANCELED: the player did not pay. Only test code may set paidForTests, to have
 * purchases answered as paid (such a purchase stays owned until it is consumed).
 */
package com.gaa.sdk.iap;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PurchaseClient {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Set by tests only: purchases are answered as paid. */
    public static volatile boolean paidForTests;
    private static final Map<String, PurchaseData> OWNED = new ConcurrentHashMap<>();

    public interface Listener<T> {
        void onResult(int responseCode, T result);
    }

    public static class ProductDetail {
        public final String productId;
        public final long priceAmountMicros;
        public final String priceCurrencyCode = "KRW";

        ProductDetail(String productId) {
            this.productId = productId;
            this.priceAmountMicros = 1000000000L * (1 + Math.floorMod(productId.hashCode(), 10));
        }

        public String getPrice() {
            return "\u20a9" + priceAmountMicros / 1000000L;
        }
    }

    public static class PurchaseData {
        public final String originalJson;
        public final String signature;
        public final String purchaseToken;
        public final String developerPayload;

        PurchaseData(String productId, String developerPayload) {
            this.purchaseToken = "os." + UUID.randomUUID();
            this.developerPayload = developerPayload;
            this.originalJson = "{\"orderId\":\"ONE" + Math.abs(purchaseToken.hashCode()) + "\",\"productId\":\""
                    + productId + "\",\"purchaseState\":0,\"purchaseToken\":\"" + purchaseToken
                    + "\",\"developerPayload\":\"" + developerPayload + "\"}";
            this.signature = Integer.toHexString(originalJson.hashCode());
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    public void queryProductDetailsAsync(List<String> productIds, final Listener<List<ProductDetail>> listener) {
        final List<ProductDetail> list = new ArrayList<>();
        for (String id : productIds) {
            list.add(new ProductDetail(id));
        }
        main.post(() -> listener.onResult(RESULT_OK, list));
    }

    public void launchPurchaseFlow(ProductDetail product, String developerPayload, final Listener<PurchaseData> listener) {
        final PurchaseData data = paidForTests ? new PurchaseData(product.productId, developerPayload) : null;
        if (data != null) {
            OWNED.put(data.purchaseToken, data);
        }
        main.post(() -> listener.onResult(data == null ? RESULT_USER_CANCELED : RESULT_OK, data));
    }

    public void consumeAsync(final String purchaseToken, final Listener<String> listener) {
        final boolean owned = OWNED.remove(purchaseToken) != null;
        main.post(() -> listener.onResult(owned ? RESULT_OK : RESULT_ITEM_NOT_OWNED, purchaseToken));
    }

    public void queryPurchasesAsync(final Listener<List<PurchaseData>> listener) {
        final List<PurchaseData> list = new ArrayList<>(OWNED.values());
        main.post(() -> listener.onResult(RESULT_OK, list));
    }
}
