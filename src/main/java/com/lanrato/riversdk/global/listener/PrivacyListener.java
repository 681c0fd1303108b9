package com.lanrato.riversdk.global.listener;

/**
 * Told of the user's answer to the privacy agreement.
 */
public interface PrivacyListener {
    void onAcceptPrivacy();

    void onRefusePrivacy();
}
