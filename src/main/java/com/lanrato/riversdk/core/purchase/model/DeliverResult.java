package com.lanrato.riversdk.core.purchase.model;

/** The server delivered the goods of a paid purchase. */
public class DeliverResult {

    private final StorePurchaseData purchaseData;

    public DeliverResult(StorePurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    public StorePurchaseData getPurchaseData() {
        return purchaseData;
    }
}
