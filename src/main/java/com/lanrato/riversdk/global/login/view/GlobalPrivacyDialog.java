/*
 * The plain-text agreement dialog. Title, body and both button labels are string resources looked
 * up by name and passed to setUp in PrivacyDialog's order.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.PrivacyCallback;
import com.lanrato.riversdk.core.view.PrivacyDialog;

/**
 * The native agreement dialog: agree confirms, disagree cancels.
 */
public class GlobalPrivacyDialog extends PrivacyDialog {
    public GlobalPrivacyDialog(Activity activity, PrivacyCallback callback) {
        super(activity, callback);
        setUp(text("g1_sdk_privacy_title"), textView(text("g1_sdk_privacy_content")),
                text("g1_sdk_disagree"), text("g1_sdk_agree"));
    }
}
