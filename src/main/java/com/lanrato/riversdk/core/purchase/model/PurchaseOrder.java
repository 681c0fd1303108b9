package com.lanrato.riversdk.core.purchase.model;

/**
 * An order the server made for a purchase, kept (PurchaseOrderDao) until its goods are delivered,
 * so that a purchase paid but not delivered can be delivered later.
 */
public class PurchaseOrder {

    private final String type;
    private final PurchaseInfo purchaseInfo;
    private final PurchaseProductDetails productDetails;
    private String orderId;
    /** The SDK's own id of the order (the transaction id it made), sent as sdkOrderId. */
    private String transId;
    private String channelType = "1";

    public PurchaseOrder(String type, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        this.type = type;
        this.purchaseInfo = purchaseInfo;
        this.productDetails = productDetails;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getSdkOrderId() {
        return transId;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelType() {
        return channelType;
    }
}
