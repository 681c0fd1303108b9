package com.lanrato.riversdk.core.purchase.request;

/** The same requests under the name the store builders import (see the logic package's). */
public interface PurchaseRequestUtils extends com.lanrato.riversdk.core.purchase.logic.PurchaseRequestUtils {
}
