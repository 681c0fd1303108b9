/*
 * Stand-in for the Google Play Billing library (not served by Maven Central): no store and no money.
 * It lists any product asked with a price made from its id, and answers every purchase
 * USER_CANCELED: the player did not pay. Only test code may set paidForTests, to have purchases
 * answered as paid (such a purchase stays owned until it is consumed).
 */
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;

    /** Set by tests only: purchases are answered as paid. */
    public static volatile boolean paidForTests;
    private static final Map<String, Purchase> OWNED = new ConcurrentHashMap<>();

    public interface Listener<T> {
        void onResult(int responseCode, T result);
    }

    public static class SkuDetails {
        public final String sku;
        public final long priceAmountMicros;
        public final String priceCurrencyCode = "USD";

        SkuDetails(String sku) {
            this.sku = sku;
            this.priceAmountMicros = 990000L + 1000000L * Math.floorMod(sku.hashCode(), 10);
        }

        public String getPrice() {
            return String.format(java.util.Locale.US, "$%.2f", priceAmountMicros / 1e6);
        }
    }

    public static class Purchase {
        public final String originalJson;
        public final String signature;
        public final String purchaseToken;
        public final String developerPayload;

        Purchase(String sku, String developerPayload) {
            this.purchaseToken = UUID.randomUUID().toString();
            this.developerPayload = developerPayload;
            this.originalJson = "{\"orderId\":\"GPA." + purchaseToken.substring(0, 8) + "\",\"productId\":\"" + sku
                    + "\",\"purchaseState\":0,\"purchaseToken\":\"" + purchaseToken
                    + "\",\"developerPayload\":\"" + developerPayload + "\"}";
            this.signature = Integer.toHexString(originalJson.hashCode());
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    public void querySkuDetailsAsync(List<String> skus, final Listener<List<SkuDetails>> listener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : skus) {
            list.add(new SkuDetails(sku));
        }
        main.post(() -> listener.onResult(OK, list));
    }

    public void launchBillingFlow(SkuDetails sku, String developerPayload, final Listener<Purchase> listener) {
        final Purchase purchase = paidForTests ? new Purchase(sku.sku, developerPayload) : null;
        if (purchase != null) {
            OWNED.put(purchase.purchaseToken, purchase);
        }
        main.post(() -> listener.onResult(purchase == null ? USER_CANCELED : OK, purchase));
    }

    public void consumeAsync(final String purchaseToken, final Listener<String> listener) {
        final boolean owned = OWNED.remove(purchaseToken) != null;
        main.post(() -> listener.onResult(owned ? OK : ITEM_UNAVAILABLE, purchaseToken));
    }

    public void queryPurchasesAsync(final Listener<List<Purchase>> listener) {
        final List<Purchase> list = new ArrayList<>(OWNED.values());
        main.post(() -> listener.onResult(OK, list));
    }
}
