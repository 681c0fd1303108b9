/*
 * Holds one store listing for the purchase flow. StoreBilling builds one for each product a query
 * returns, and buy finds the store's own product object through getProductId.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

/** A product as the store lists it: its local price (and the price in micros). */
public class PurchaseProductDetails {

    private final String productId;
    /**
     * The price as the store formats it for display; it has no getter and shows only in toString.
     */
    private final String price;
    /**
     * Kept as the decimal string of the store's long, e.g. 1990000 becomes "1990000".
     */
    private final String priceMicros;
    private final String currencyCode;
    private final Platform platform;

    public PurchaseProductDetails(Platform platform, String productId, String price, long priceMicros,
                                  String currencyCode) {
        this.platform = platform;
        this.productId = productId;
        this.price = price;
        this.priceMicros = String.valueOf(priceMicros);
        this.currencyCode = currencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Platform getPlatform() {
        return platform;
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{" + productId + " " + price + " " + currencyCode + " " + platform + "}";
    }
}
