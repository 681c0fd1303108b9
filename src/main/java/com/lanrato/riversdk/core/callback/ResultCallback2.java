package com.lanrato.riversdk.core.callback;

/** Outcome of an SDK step: success with data, an error (transport/local), or a server failure. */
public interface ResultCallback2<T> {
    void onSuccess(int code, T data);

    void onError(int code, String msg);

    void onFailure(int code, String msg);
}
