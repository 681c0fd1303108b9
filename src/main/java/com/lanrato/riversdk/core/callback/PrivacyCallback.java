package com.lanrato.riversdk.core.callback;

/** The user's choice in a privacy dialog. */
public interface PrivacyCallback {
    void onConfirm();

    void onCancel();
}
