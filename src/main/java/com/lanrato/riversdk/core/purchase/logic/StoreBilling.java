/*
 * Picks the store client from the platform fixed at construction and turns each store's callback
 * data into the SDK's PurchaseProductDetails and StorePurchaseData. queryDetails must run before
 * buy on the same instance: it fills the products map with the store's own product objects, and
 * buy looks the product up there. The callbacks of queryDetails, buy and queryOwned pass through
 * answer, which maps the store code and calls onSuccess or onFailure. consume only logs its
 * outcome.
 */
package com.lanrato.riversdk.core.purchase.logic;

import com.android.billingclient.api.BillingClient;
import com.gaa.sdk.iap.PurchaseClient;
import com.huawei.hms.iap.IapClient;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store of a platform (Google Play billing, Huawei IAP or ONE store) as the purchase flow uses
 * it: product details, the purchase itself, consuming a delivered purchase and the purchases owned
 * but not consumed. Store answers other than success reach the listener as SDK codes
 * (PurchaseErrorHandler.fromStore).
 */
public class StoreBilling {

    private static final String TAG = "StoreBilling";

    /**
     * Set once in the constructor; it picks the store client in queryDetails, consume and
     * queryOwned, and the code table in answer.
     */
    private final Platform platform;
    /** The store's own product objects of the last query, by product id (a purchase needs them). */
    private final Map<String, Object> products = new HashMap<>();

    public StoreBilling(Platform platform) {
        // A null platform falls back to Google Play billing, the same default PurchaseInfo uses.
        this.platform = platform == null ? Platform.GOOGLEPLAY : platform;
    }

    public void queryDetails(final List<String> productIds, final PurchaseListener<List<PurchaseProductDetails>> listener) {
        // Filled inside the store's callback; on a failing code nothing is added and answer calls
        // onFailure, so the listener never sees this list.
        final List<PurchaseProductDetails> list = new ArrayList<>();
        if (platform == Platform.HUAWEI) {
            new IapClient().obtainProductInfo(productIds, (code, infos) -> {
                // When the code is not success, the store's list is not read at all; an empty list
                // is walked instead.
                for (IapClient.ProductInfo p : code == IapClient.ORDER_STATE_SUCCESS ? infos : new ArrayList<IapClient.ProductInfo>()) {
                    // This overwrites an object with the same id from an earlier query; entries
                    // from earlier queries are not cleared, so buy can still find them.
                    products.put(p.productId, p);
                    // The store's micro amount (the price times one million) is passed as a long;
                    // PurchaseProductDetails turns it into a string.
                    list.add(new PurchaseProductDetails(platform, p.productId, p.getPrice(), p.microsPrice, p.currency));
                }
                answer(code, list, listener);
            });
        } else if (platform == Platform.ONESTORE) {
            // Same steps as the Huawei branch, with ONE store's success code and field names.
            new PurchaseClient().queryProductDetailsAsync(productIds, (code, details) -> {
                for (PurchaseClient.ProductDetail p : code == PurchaseClient.RESULT_OK ? details : new ArrayList<PurchaseClient.ProductDetail>()) {
                    products.put(p.productId, p);
                    list.add(new PurchaseProductDetails(platform, p.productId, p.getPrice(), p.priceAmountMicros, p.priceCurrencyCode));
                }
                answer(code, list, listener);
            });
        } else {
            // Every other platform, including the Google Play default, goes through BillingClient.
            new BillingClient().querySkuDetailsAsync(productIds, (code, details) -> {
                for (BillingClient.SkuDetails p : code == BillingClient.OK ? details : new ArrayList<BillingClient.SkuDetails>()) {
                    products.put(p.sku, p);
                    list.add(new PurchaseProductDetails(platform, p.sku, p.getPrice(), p.priceAmountMicros, p.priceCurrencyCode));
                }
                answer(code, list, listener);
            });
        }
    }

    /** Buys a product of the last query for the order named by developerPayload. */
    public void buy(PurchaseProductDetails details, String developerPayload, final PurchaseListener<StorePurchaseData> listener) {
        // Finds by product id the object that an earlier queryDetails stored; the object's class,
        // not the platform field, picks the store to buy from.
        Object product = products.get(details.getProductId());
        if (product instanceof IapClient.ProductInfo) {
            // developerPayload goes into the store purchase and comes back in StorePurchaseData,
            // which ties the paid purchase to its order; a null purchase reaches the listener as a
            // null result, even on success.
            new IapClient().createPurchaseIntent((IapClient.ProductInfo) product, developerPayload, (code, p) ->
                    answer(code, p == null ? null : new StorePurchaseData(p.inAppPurchaseData, p.inAppDataSignature, p.developerPayload, p.purchaseToken), listener));
        } else if (product instanceof PurchaseClient.ProductDetail) {
            new PurchaseClient().launchPurchaseFlow((PurchaseClient.ProductDetail) product, developerPayload, (code, p) ->
                    answer(code, p == null ? null : new StorePurchaseData(p.originalJson, p.signature, p.developerPayload, p.purchaseToken), listener));
        } else if (product instanceof BillingClient.SkuDetails) {
            new BillingClient().launchBillingFlow((BillingClient.SkuDetails) product, developerPayload, (code, p) ->
                    answer(code, p == null ? null : new StorePurchaseData(p.originalJson, p.signature, p.developerPayload, p.purchaseToken), listener));
        } else {
            // Reached when queryDetails did not run on this instance or did not list this product,
            // since each instance has its own products map.
            listener.onFailure(PurchaseErrorHandler.CODE_PRODUCT_UNAVAILABLE, "not listed by the store: " + details.getProductId());
        }
    }

    /** Consumes a delivered purchase, so that it can be bought again. */
    public void consume(StorePurchaseData data) {
        // The outcome of a consume is only logged in all three branches; no listener hears whether
        // it failed.
        String token = data.getPurchaseToken();
        if (platform == Platform.HUAWEI) {
            new IapClient().consumeOwnedPurchase(token, (code, t) -> LogHelper.d(TAG, "consumed " + t + ": " + code));
        } else if (platform == Platform.ONESTORE) {
            new PurchaseClient().consumeAsync(token, (code, t) -> LogHelper.d(TAG, "consumed " + t + ": " + code));
        } else {
            new BillingClient().consumeAsync(token, (code, t) -> LogHelper.d(TAG, "consumed " + t + ": " + code));
        }
    }

    /** The purchases paid and not yet consumed. */
    public void queryOwned(final PurchaseListener<List<StorePurchaseData>> listener) {
        final List<StorePurchaseData> list = new ArrayList<>();
        if (platform == Platform.HUAWEI) {
            new IapClient().obtainOwnedPurchases((code, owned) -> {
                // The owned list is read whatever the code is; answer then decides whether the
                // listener gets it or a failure.
                for (IapClient.InAppPurchaseData p : owned) {
                    list.add(new StorePurchaseData(p.inAppPurchaseData, p.inAppDataSignature, p.developerPayload, p.purchaseToken));
                }
                answer(code, list, listener);
            });
        } else if (platform == Platform.ONESTORE) {
            new PurchaseClient().queryPurchasesAsync((code, owned) -> {
                for (PurchaseClient.PurchaseData p : owned) {
                    list.add(new StorePurchaseData(p.originalJson, p.signature, p.developerPayload, p.purchaseToken));
                }
                answer(code, list, listener);
            });
        } else {
            new BillingClient().queryPurchasesAsync((code, owned) -> {
                for (BillingClient.Purchase p : owned) {
                    list.add(new StorePurchaseData(p.originalJson, p.signature, p.developerPayload, p.purchaseToken));
                }
                answer(code, list, listener);
            });
        }
    }

    /**
     * Turns the result codes of all three stores into SDK codes for the callbacks of queryDetails,
     * buy and queryOwned.
     */
    private <T> void answer(int storeCode, T result, PurchaseListener<T> listener) {
        // E.g. Google Play code 1 becomes CODE_CANCELED (20071), and code 0 becomes CODE_SUCCESS
        // on every platform.
        int code = PurchaseErrorHandler.fromStore(platform, storeCode);
        LogHelper.d(TAG, platform + " answered " + storeCode);
        if (code == PurchaseErrorHandler.CODE_SUCCESS) {
            listener.onSuccess(result);
        } else {
            // E.g. Google Play code 4 gives the message "product unavailable (googleplay 4)".
            listener.onFailure(code, PurchaseErrorHandler.message(code) + " (" + platform.name().toLowerCase() + " " + storeCode + ")");
        }
    }
}
