package com.lanrato.riversdk.core.purchase.model;

/**
 * A paid purchase as the store hands it over: its data as the store wrote it, the store's signature
 * of that data, the developer payload (the SDK order id the purchase was made for) and the token
 * that consumes it.
 */
public class StorePurchaseData {

    private final String originPurchaseData;
    private final String signature;
    private final String developerPayload;
    private final String purchaseToken;

    public StorePurchaseData(String originPurchaseData, String signature, String developerPayload,
                             String purchaseToken) {
        this.originPurchaseData = originPurchaseData;
        this.signature = signature;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "StorePurchaseData{payload=" + developerPayload + ", data=" + originPurchaseData + "}";
    }
}
