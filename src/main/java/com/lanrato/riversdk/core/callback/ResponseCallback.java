package com.lanrato.riversdk.core.callback;

/** Answer of an HTTP request: the parsed body, or the transport error. */
public interface ResponseCallback<T> {
    void callbackSuccess(T result);

    void callbackError(String msg);
}
