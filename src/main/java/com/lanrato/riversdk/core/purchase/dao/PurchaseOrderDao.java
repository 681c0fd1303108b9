package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.SPUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps, on the device, whether the game's server opened third-party payment for the role, and the
 * orders made but not yet delivered (by order id).
 */
public class PurchaseOrderDao {

    private static final String SP_NAME = "RIVERSDK_PURCHASE";
    private static final String KEY_PAYMENT_STATUS = "PAYMENT_STATUS";
    private static final String KEY_ORDERS = "ORDERS";

    public void setPaymentStatus(Context context, boolean open) {
        SPUtil.putBoolean(context, SP_NAME, KEY_PAYMENT_STATUS, open);
    }

    /** Whether a purchase is to offer the payment page (third-party payment is open) before the store. */
    public boolean checkGP(Context context) {
        return SPUtil.getBoolean(context, SP_NAME, KEY_PAYMENT_STATUS, false);
    }

    public synchronized Map<String, PurchaseOrder> getOrders(Context context) {
        String json = SPUtil.getString(context, SP_NAME, KEY_ORDERS, "");
        Map<String, PurchaseOrder> orders = json.isEmpty() ? null : GsonHelper.getGson().<Map<String, PurchaseOrder>>fromJson(
                json, new TypeToken<LinkedHashMap<String, PurchaseOrder>>() { }.getType());
        return orders == null ? new LinkedHashMap<String, PurchaseOrder>() : orders;
    }

    public synchronized void saveOrder(Context context, PurchaseOrder order) {
        Map<String, PurchaseOrder> orders = getOrders(context);
        orders.put(order.getOrderId(), order);
        SPUtil.putString(context, SP_NAME, KEY_ORDERS, GsonHelper.getGson().toJson(orders));
    }

    public synchronized void removeOrder(Context context, String orderId) {
        Map<String, PurchaseOrder> orders = getOrders(context);
        if (orders.remove(orderId) != null) {
            SPUtil.putString(context, SP_NAME, KEY_ORDERS, GsonHelper.getGson().toJson(orders));
        }
    }
}
