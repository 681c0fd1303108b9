/*
 * Reads the app's signing certificates from the package manager and returns the Base64 SHA-1
 * digest of each, joined with nothing between them. Missing certificates or any exception give an
 * empty string.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/** Base64 SHA-1 of the app's signing certificate (the key hash sign-in consoles ask for). */
public class KeyHashUtil {

    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (Signature signature : info.signatures) {
                // A new digest per signature, so each hash starts from a clean state; "SHA" is the
                // standard name for SHA-1.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // NO_WRAP keeps each Base64 hash on one line without a trailing newline.
                sb.append(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
