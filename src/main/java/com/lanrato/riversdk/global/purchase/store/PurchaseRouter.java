/*
 * Creates purchase orders and picks the request builder for each store platform. ONE store gets
 * DefaultOneStorePurchaseRequest and every other platform gets GooglePlayAsyncRequest. Google Play
 * orders also carry the purchase's transId.
 */
package com.lanrato.riversdk.global.purchase.store;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseOrderDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.logic.PurchaseRequestUtils;
import com.lanrato.riversdk.global.purchase.GlobalPurchaseRequestUtils;

public class PurchaseRouter extends GlobalPurchaseRequestUtils {
    public PurchaseRouter(PurchaseOrderDao orderDao) {
        super(orderDao);
    }

    @Override
    public PurchaseOrder createPurchaseOrder(String type, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        PurchaseOrder purchaseOrder = super.createPurchaseOrder(type, purchaseInfo, productDetails);
        // productDetails must be non-null, since its platform is read without a check.
        PlatformInfo.Platform platform = productDetails.getPlatform();

        // Only Google Play orders get the transId and channel type "2"; other platforms keep what
        // the parent set.
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            purchaseOrder.setTransId(purchaseInfo.getTransId());
            purchaseOrder.setChannelType("2");
        }
        return purchaseOrder;
    }

    @Override
    protected PurchaseRequestUtils getRequestUtils(PlatformInfo.Platform platform) {
        // One builder is cached in the inherited platformUtils. It is rebuilt only when none
        // exists yet or the requested platform differs from utilsPlatform, and a null platform
        // falls through to the Google Play builder.
        if (platformUtils == null || platform != utilsPlatform) {
            utilsPlatform = platform;
            if (platform == PlatformInfo.Platform.ONESTORE) {
                platformUtils = new DefaultOneStorePurchaseRequest();
            } else {
                platformUtils = new GooglePlayAsyncRequest();
            }
        }
        return platformUtils;
    }
}
