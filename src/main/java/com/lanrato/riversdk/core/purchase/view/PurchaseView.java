package com.lanrato.riversdk.core.purchase.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.purchase.business.PurchaseBusiness;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * The view over the game while a store purchase runs (a build's subclass lays it out). It covers
 * the game's screen, and its purchase is the store purchase of the PurchaseInfo in its extras.
 */
public class PurchaseView extends FrameLayout {

    protected final Activity activity;
    protected final PurchaseInfo purchaseInfo;
    private PurchaseBusiness business;
    private ObjectAnimator animator;

    public PurchaseView(Activity activity, Bundle extras) {
        super(activity);
        this.activity = activity;
        this.purchaseInfo = (PurchaseInfo) extras.getSerializable(PurchaseBusiness.KEY_PURCHASE_INFO);
        setClickable(true);
    }

    /** Puts the view over the activity for the business's purchase, then creates it. */
    public void show(PurchaseBusiness business) {
        this.business = business;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onCreate(activity);
    }

    public void onCreate(Activity activity) {
    }

    /** Turns the loading image round until the view goes. */
    protected void showAnim(View view) {
        if (view == null) {
            return;
        }
        animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    protected void purchase(Activity activity) {
        business.storePurchase(activity, purchaseInfo);
    }

    public void dismiss() {
        if (animator != null) {
            animator.cancel();
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
