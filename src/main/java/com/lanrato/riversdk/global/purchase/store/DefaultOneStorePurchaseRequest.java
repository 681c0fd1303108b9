/*
 * Subclass carrying the PurchaseRequestImpl annotation that inherits every ONE store request
 * method unchanged.
 */
package com.lanrato.riversdk.global.purchase.store;

import com.lanrato.riversdk.global.purchase.OneStorePurchaseRequest;

import sdk.base.common.annotation.purchase.PurchaseRequestImpl;

@PurchaseRequestImpl
public class DefaultOneStorePurchaseRequest extends OneStorePurchaseRequest {
}
