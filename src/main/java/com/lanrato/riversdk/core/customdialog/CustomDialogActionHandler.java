package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens the links of custom dialog buttons; encoded and fillPlaceholders tell how the URL is prepared.
 */
public interface CustomDialogActionHandler {
    void openBrowser(Activity context, String url, boolean encoded, boolean fillPlaceholders);

    void openWebview(Activity context, String url, boolean encoded, boolean fillPlaceholders, Bundle params);
}
