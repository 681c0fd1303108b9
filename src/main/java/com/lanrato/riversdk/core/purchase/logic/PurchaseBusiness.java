package com.lanrato.riversdk.core.purchase.logic;

/** The purchase business under the name the builds extend (see the business package's). */
public abstract class PurchaseBusiness extends com.lanrato.riversdk.core.purchase.business.PurchaseBusiness {
}
