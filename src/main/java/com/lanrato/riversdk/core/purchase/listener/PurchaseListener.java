package com.lanrato.riversdk.core.purchase.listener;

/** Outcome of one step of a purchase: its result, or a failure code (an SDK code) and message. */
public interface PurchaseListener<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);
}
