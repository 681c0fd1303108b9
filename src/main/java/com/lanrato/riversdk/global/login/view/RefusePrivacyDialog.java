package com.lanrato.riversdk.global.login.view;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.PrivacyCallback;
import com.lanrato.riversdk.core.view.PrivacyDialog;

/**
 * Asked after the agreement is refused: confirm keeps the refusal (the game closes), cancel goes
 * back.
 */
public class RefusePrivacyDialog extends PrivacyDialog {
    public RefusePrivacyDialog(Activity activity, PrivacyCallback callback) {
        super(activity, callback);
        setUp(text("g1_sdk_tip"), textView(text("g1_sdk_refuse_privacy_content")),
                text("g1_sdk_back"), text("g1_sdk_exit_game"));
    }
}
