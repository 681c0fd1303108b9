package com.lanrato.riversdk.core.purchase.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseOrderDao;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.logic.BasePurchaseRequestUtils;
import com.lanrato.riversdk.core.purchase.logic.PurchaseErrorHandler;
import com.lanrato.riversdk.core.purchase.logic.StoreBilling;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A purchase from the game's Pay to the delivery of the goods. The game's purchase goes to the
 * payment page (third-party payment open) or to the store: the store lists the product, the server
 * makes the order, the store takes the payment for it, the server delivers, the store consumes it.
 * Orders are kept until delivered; a paid order not delivered is delivered again after the next
 * role report. A build (GlobalPurchaseBusinessImpl) supplies the requests and the purchase view.
 */
public abstract class PurchaseBusiness {

    private static final String TAG = "PurchaseBusiness";
    public static final String KEY_PURCHASE_INFO = "purchase_info";
    /** Store product type of the SDK's orders: one-time products, consumed once delivered. */
    public static final String TYPE_INAPP = "inapp";

    /** The business running the purchase under way, and the game's callback for it (one at a time). */
    private static PurchaseBusiness current;
    private static SDKCallback purchaseCallback;

    protected PurchaseOrderDao purchaseDao = new PurchaseOrderDao();
    protected BasePurchaseRequestUtils platformUtils;
    protected Activity activity;
    private View loadingView;
    private PurchaseView purchaseView;

    public abstract void contactCS(Activity activity);

    public abstract void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo);

    public abstract void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    public abstract void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    public abstract void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                                       Bundle ext, PurchaseListener<PurchaseOrder> listener);

    public abstract void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData,
                                 Bundle ext, PurchaseListener<DeliverResult> listener);

    public abstract Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext);

    public abstract Map<String, String> getDeliverParams(PurchaseOrder orderInfo, StorePurchaseData storePurchaseData);

    public abstract String getDeliverURL(Platform platform);

    public abstract String getPurchaseViewClassPath();

    /** The game's Pay: purchase mode "2" (the SDK's own transaction id) runs in the build's business of that mode. */
    public void purchase(Activity activity, Bundle purchaseBundle, SDKCallback callback) {
        PurchaseInfo info = new PurchaseInfo(purchaseBundle);
        info.setUser(SdkInfo.getInstance().getUserId(), SdkInfo.getInstance().getMemberId());
        info.setPlatform(GameConfigHolder.getInstance().getPlatform());
        PurchaseBusiness business = "2".equals(info.getPurchaseMode()) ? businessOfMode("2") : this;
        current = business;
        purchaseCallback = callback;
        business.purchase(activity, info, callback);
    }

    /** The game's sku details: each product the store lists, by id, as JSON text. */
    public void requestSkuDetails(Activity activity, List<String> productIds, final SDKCallback callback) {
        new StoreBilling(GameConfigHolder.getInstance().getPlatform()).queryDetails(productIds,
                new PurchaseListener<List<PurchaseProductDetails>>() {
                    @Override
                    public void onSuccess(List<PurchaseProductDetails> list) {
                        Map<String, String> details = new HashMap<>();
                        for (PurchaseProductDetails d : list) {
                            details.put(d.getProductId(), GsonHelper.getGson().toJson(d));
                        }
                        callback.onResult(PurchaseErrorHandler.CODE_SUCCESS, details);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onResult(code, Collections.singletonMap("msg", msg));
                    }
                });
    }

    /**
     * After a role is reported: business asks the server whether third-party payment is open for
     * the role, and delivers the kept orders that the store says are paid.
     */
    public void initPurchase(Activity activity, String serverCode, String roleId, String roleName, PurchaseBusiness business) {
        PurchaseInfo info = new PurchaseInfo();
        info.setUser(SdkInfo.getInstance().getUserId(), SdkInfo.getInstance().getMemberId());
        info.setRole(serverCode, roleId, roleName, SdkInfo.getInstance().getRoleLevel());
        info.setPlatform(GameConfigHolder.getInstance().getPlatform());
        business.getThirdPaymentStatus(activity, info);
        business.deliverKeptOrders(activity);
    }

    /** The store chosen on the payment page: the purchase goes on in the store, in the business that started it. */
    public void startPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        PurchaseBusiness business = current != null ? current : this;
        business.startStorePurchase(business.activity != null ? business.activity : activity, purchaseInfo);
    }

    protected void initPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        this.activity = activity;
    }

    /** A purchase already coming from the payment page goes straight to the store. */
    protected boolean isThirdPayment(PurchaseInfo purchaseInfo) {
        return "thirdPage".equals(purchaseInfo.getChannelSource());
    }

    protected void showLoading(Activity activity, PurchaseInfo purchaseInfo) {
        hideLoading();
        FrameLayout layer = new FrameLayout(activity);
        layer.setClickable(true);
        layer.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layer);
        loadingView = layer;
    }

    protected void hideLoading() {
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        loadingView = null;
    }

    /**
     * Set before the payment page opens: the page showing ends the loading; the page closed without
     * a store chosen answers the game closeCode and closeMsg.
     */
    protected void showPaymentDialog(final PurchaseInfo purchaseInfo, final int closeCode, final String closeMsg,
                                     SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                hideLoading();
            }

            @Override
            public void onViewDismiss() {
                finish(purchaseInfo, closeCode, closeMsg);
            }
        });
    }

    /** Shows the build's purchase view, which runs the store purchase (storePurchase). */
    protected void startStorePurchase(Activity activity, PurchaseInfo purchaseInfo) {
        hideLoading();
        this.activity = activity;
        Bundle extras = new Bundle();
        extras.putSerializable(KEY_PURCHASE_INFO, purchaseInfo);
        try {
            purchaseView = (PurchaseView) Class.forName(getPurchaseViewClassPath())
                    .getConstructor(Activity.class, Bundle.class).newInstance(activity, extras);
        } catch (ReflectiveOperationException e) {
            finish(purchaseInfo, PurchaseErrorHandler.CODE_STORE_ERROR, "no purchase view: " + e);
            return;
        }
        purchaseView.show(this);
    }

    /** The store purchase: product details, the server's order, the payment, the delivery. */
    public void storePurchase(final Activity activity, final PurchaseInfo info) {
        final StoreBilling store = new StoreBilling(info.getPlatform());
        store.queryDetails(Collections.singletonList(info.getProductId()), new Step<List<PurchaseProductDetails>>(info) {
            @Override
            public void onSuccess(List<PurchaseProductDetails> list) {
                if (list.isEmpty()) {
                    onFailure(PurchaseErrorHandler.CODE_PRODUCT_UNAVAILABLE, "not listed by the store: " + info.getProductId());
                    return;
                }
                final PurchaseProductDetails details = list.get(0);
                getSDKOrderId(activity, info, details, null, new Step<PurchaseOrder>(info) {
                    @Override
                    public void onSuccess(final PurchaseOrder order) {
                        store.buy(details, order.getOrderId(), new Step<StorePurchaseData>(info) {
                            @Override
                            public void onSuccess(StorePurchaseData data) {
                                deliverPaid(activity, store, order, data);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                purchaseDao.removeOrder(activity, order.getOrderId());
                                super.onFailure(code, msg);
                            }
                        });
                    }
                });
            }
        });
    }

    private void deliverPaid(final Activity activity, final StoreBilling store, final PurchaseOrder order,
                             final StorePurchaseData data) {
        final PurchaseInfo info = createPurchaseInfo(order);
        deliver(activity, info, data, deliverExt(order), new Step<DeliverResult>(info) {
            @Override
            public void onSuccess(DeliverResult result) {
                store.consume(data);
                purchaseDao.removeOrder(activity, order.getOrderId());
                finish(info, PurchaseErrorHandler.CODE_SUCCESS, "");
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                showDeliverFailed(activity);
            }
        });
    }

    /** Paid but not delivered: the order is kept for later; the player may contact customer service. */
    protected void showDeliverFailed(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getString(activity, "g1_sdk_purchase_deliver_failed"))
                .setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_purchase_contact_cs"), (d, w) -> contactCS(activity))
                .setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_purchase_close"), null)
                .show();
    }

    /** Delivers again the kept orders whose purchase the store says is paid and not consumed. */
    public void deliverKeptOrders(final Activity activity) {
        final Map<String, PurchaseOrder> orders = purchaseDao.getOrders(activity);
        if (orders.isEmpty()) {
            return;
        }
        final StoreBilling store = new StoreBilling(GameConfigHolder.getInstance().getPlatform());
        store.queryOwned(new PurchaseListener<List<StorePurchaseData>>() {
            @Override
            public void onSuccess(List<StorePurchaseData> owned) {
                for (final StorePurchaseData data : owned) {
                    PurchaseOrder order = orders.get(data.getDeveloperPayload());
                    if (order != null) {
                        // Orders of the mode "2" store path (channel "2") go back through that mode's requests.
                        PurchaseBusiness business = "2".equals(order.getChannelType()) ? businessOfMode("2") : PurchaseBusiness.this;
                        business.platformUtils.requestOrderDeliver(activity, order, business.getOrderDeliverParams(order, data),
                                business.getDeliverURL(order.getProductDetails().getPlatform()), new ResultCallback2<PurchaseOrder>() {
                                    @Override
                                    public void onSuccess(int code, PurchaseOrder delivered) {
                                        store.consume(data);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        LogHelper.w(TAG, "order delivery failed again " + code + ": " + msg);
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        onError(code, msg);
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "owned purchases unknown " + code + ": " + msg);
            }
        });
    }

    /** The delivery parameters of a kept order; a build may add the order's own fields. */
    public Map<String, String> getOrderDeliverParams(PurchaseOrder order, StorePurchaseData data) {
        return getDeliverParams(order, data);
    }

    protected Map<String, String> buildDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData data, Bundle ext) {
        return getDeliverParams(purchaseInfo, data, ext);
    }

    /** The purchase an order was made for. */
    protected PurchaseInfo createPurchaseInfo(PurchaseOrder purchaseOrder) {
        return purchaseOrder == null ? null : purchaseOrder.getPurchaseInfo();
    }

    protected PurchaseInfo toPurchaseInfo(PurchaseOrder purchaseOrder) {
        return createPurchaseInfo(purchaseOrder);
    }

    /** The store's price and the order ids, sent along with a delivery. */
    private Bundle deliverExt(PurchaseOrder order) {
        Bundle ext = new Bundle();
        PurchaseProductDetails details = order.getProductDetails();
        ext.putString("localCurrency", details.getCurrencyCode());
        ext.putString("localMoney", details.getPriceMicros());
        ext.putString("orderId", order.getOrderId());
        if (order.getSdkOrderId() != null) {
            ext.putString("sdkOrderId", order.getSdkOrderId());
        }
        return ext;
    }

    private static PurchaseBusiness businessOfMode(String mode) {
        return RiverSDKApi.getInstance().getSDKApi().createPurchaseBusiness(mode);
    }

    /** Ends the purchase under way: views away, failures recorded, the game answered. */
    protected void finish(PurchaseInfo info, int code, String msg) {
        hideLoading();
        if (purchaseView != null) {
            purchaseView.dismiss();
            purchaseView = null;
        }
        if (code != PurchaseErrorHandler.CODE_SUCCESS) {
            PurchaseErrorHandler.handleError(info, code, msg);
        }
        SDKCallback callback = purchaseCallback;
        purchaseCallback = null;
        current = null;
        if (callback != null) {
            Map<String, String> data = new HashMap<>();
            data.put("productId", info == null ? "" : info.getProductId());
            data.put("msg", msg);
            callback.onResult(code, data);
        }
    }

    /** A step whose failure ends the purchase. */
    private abstract class Step<T> implements PurchaseListener<T> {
        private final PurchaseInfo info;

        Step(PurchaseInfo info) {
            this.info = info;
        }

        @Override
        public void onFailure(int code, String msg) {
            finish(info, code, msg);
        }
    }

    /** Turns the server's order id into the kept order of the purchase. */
    public class OrderIdListener implements ResultCallback2<String> {
        private final PurchaseInfo purchaseInfo;
        private final PurchaseProductDetails productDetails;
        private final PurchaseListener<PurchaseOrder> listener;

        public OrderIdListener(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                               PurchaseListener<PurchaseOrder> listener) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = productDetails;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int code, String orderId) {
            PurchaseOrder order = platformUtils.createPurchaseOrder(TYPE_INAPP, purchaseInfo, productDetails);
            order.setOrderId(orderId);
            purchaseDao.saveOrder(activity, order);
            listener.onSuccess(order);
        }

        @Override
        public void onError(int code, String msg) {
            listener.onFailure(code, msg);
        }

        @Override
        public void onFailure(int code, String msg) {
            listener.onFailure(code, msg);
        }
    }

    /** Turns the server's delivery answer into the delivery's result. */
    public class DeliverListener implements ResultCallback2<StorePurchaseData> {
        private final PurchaseListener<DeliverResult> listener;

        public DeliverListener(PurchaseListener<DeliverResult> listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(int code, StorePurchaseData data) {
            listener.onSuccess(new DeliverResult());
        }

        @Override
        public void onError(int code, String msg) {
            listener.onFailure(code, msg);
        }

        @Override
        public void onFailure(int code, String msg) {
            listener.onFailure(code, msg);
        }
    }
}
