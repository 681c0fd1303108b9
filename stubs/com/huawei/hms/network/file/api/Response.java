/*
 * Stand-in for the Huawei file-download kit (not served by Maven Central): the answer to a request
 * (R); T and C are the content and body types it is declared with.
 */
package com.huawei.hms.network.file.api;

public class Response<R, T, C> {
    private final R request;

    public Response(R request) {
        this.request = request;
    }

    public R getRequest() {
        return request;
    }
}
