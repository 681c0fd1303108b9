/*
 * Stand-in for the Huawei file-download kit (not served by Maven Central): an error code with its
 * message. Codes: PAUSED, CANCELED, NETWORK_ERROR, NO_SPACE, BAD_URL (malformed, not http(s) or no
 * host), or the HTTP status of a failed answer.
 */
package com.huawei.hms.network.file.core;

public class FileManagerException extends Exception {
    public static final int PAUSED = 10042002;
    public static final int CANCELED = 10042003;
    public static final int NETWORK_ERROR = 10000300;
    public static final int NO_SPACE = 10043005;
    public static final int BAD_URL = 10042010;

    private final int errorCode;

    public FileManagerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
