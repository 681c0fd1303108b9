/*
 * Stand-in for the Huawei file-download kit (not served by Maven Central): how a request ends other
 * than in success; its cause is a FileManagerException with the code.
 */
package com.huawei.hms.network.file.api.exception;

public class NetworkException extends Exception {
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
