package com.lanrato.riversdk.global.constant;

/** Error codes of the global build that have help texts (see ErrorMessages). */
public class GlobalErrorCode {
    public static final int PACKAGE_NAME_ERROR = 20001;
    public static final int SIGNATURE_ERROR = 20002;
    public static final int GOOGLE_SERVICE_ERROR = 20003;
}
