/*
 * Default privacy dialog provider: it always reports itself enabled and creates a new
 * GlobalPrivacyDialog for the given activity and callback on each call.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.PrivacyCallback;
import com.lanrato.riversdk.core.view.PrivacyDialog;
import com.lanrato.riversdk.global.login.view.GlobalPrivacyDialog;

public class DefaultPrivacyDialogProvider extends PrivayDialogProvider {
    @Override
    public PrivacyDialog createDialog(Activity activity, PrivacyCallback callback) {
        return new GlobalPrivacyDialog(activity, callback);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }


}
