/*
 * Purchase screen that, on creation, runs the base setup, inflates its layout into itself, starts
 * the loading image's animation and then calls purchase. The order in onCreate matters: the base
 * onCreate runs first, and the view is built before the purchase starts.
 */
package com.lanrato.riversdk.global.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;

import river.sdk.common.annotation.marker.ServiceMarker;

@ServiceMarker
public class GlobalPurchaseView extends PurchaseView {
    public static final String TAG = "GlobalPurchaseView";
    public GlobalPurchaseView(Activity activity, Bundle extras) {
        super(activity, extras);
    }

    /**
     * Passing this as the root attaches the inflated layout to the view itself, so findViewById
     * below can find the loading image.
     */
    private void initView(Activity activity) {
        // 通用-布局
        FrameLayout.inflate(activity, ResourceUtils.getLayoutId(activity, "g1_sdk_activity_googlepay"), this);
        // 通用-加载图标
        ImageView progressBar = findViewById(ResourceUtils.getResourceId(activity, "iv_pay_loading"));
        // 功能-开始动画
        showAnim(progressBar);
    }

    /**
     * Initializes the view and starts the purchase.
     */
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        initView(activity);
        purchase(activity);
    }
}
