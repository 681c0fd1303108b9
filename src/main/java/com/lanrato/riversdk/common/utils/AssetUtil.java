/*
 * Tells whether the app's assets hold a path by opening it and closing it at once; an IOException
 * means false.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    public static boolean assetExists(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }
}
