/*
 * Maps each UserType to the short login name sent as login_type in tracking events.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * The short names tracking uses for each way of logging in: the codes the web pages use.
 */
public final class CallLoginType {

    private CallLoginType() {
    }

    /**
     * Compares by identity with each constant in turn; e.g. GOOGLE_TYPE gives "gp", MIGRATE_CODE
     * gives "mg".
     */
    public static String get(UserType userType) {
        if (userType == UserType.ANYNOMOUS_TYPE) {
            return "guest";
        } else if (userType == UserType.FACEBOOK_TYPE) {
            return "fb";
        } else if (userType == UserType.GOOGLE_TYPE) {
            return "gp";
        } else if (userType == UserType.TWITTER_TYPE) {
            return "tw";
        } else if (userType == UserType.LINE_TYPE) {
            return "ln";
        } else if (userType == UserType.NAVER_TYPE) {
            return "nv";
        } else if (userType == UserType.HUAWEI_TYPE) {
            return "hw";
        } else if (userType == UserType.MIGRATE_CODE) {
            return "mg";
        } else if (userType == UserType.NORMAL_TYPE) {
            return "normal";
        }
        // Reached for NULL_TYPE and for null, since null equals no constant; e.g. get(null) gives
        // "unknown".
        return "unknown";
    }
}
