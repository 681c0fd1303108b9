package com.lanrato.riversdk.core.purchase.logic;

import com.lanrato.riversdk.common.encrypt.Md5Encrypt;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.security.SecureRandom;

/** The SDK's own id of a purchase (mode "2"), made on the device before the server's order. */
public class TransIdUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** "T" + the time in ms + 16 hex digits of the purchase, the time and a random number. */
    public static String generateTransId(PurchaseInfo purchaseInfo) {
        long now = System.currentTimeMillis();
        String hash = Md5Encrypt.md5(purchaseInfo.getUserId() + "|" + purchaseInfo.getServerId() + "|"
                + purchaseInfo.getRoleId() + "|" + purchaseInfo.getProductId() + "|" + purchaseInfo.getCpOrderId()
                + "|" + now + "|" + RANDOM.nextLong());
        return "T" + now + hash.substring(0, 16);
    }
}
