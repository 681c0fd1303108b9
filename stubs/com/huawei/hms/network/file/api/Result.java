/*
 * Stand-in for the Huawei file-download kit (not served by Maven Central): the outcome of a
 * DownloadManager call.
 */
package com.huawei.hms.network.file.api;

public class Result {
    public static final int SUCCESS = 0;
    public static final int FAIL = -1;

    private final int code;
    private final String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
