/*
 * Stand-in for the Huawei file-download kit (not served by Maven Central): one file to fetch.
 * A request keeps its id when rebuilt through newBuilder.
 */
package com.huawei.hms.network.file.download.api;

import com.huawei.hms.network.file.api.RequestConfig;

import java.util.concurrent.atomic.AtomicLong;

public class GetRequest {
    private static final AtomicLong IDS = new AtomicLong();

    private final long id;
    private final String url;
    private final String filePath;
    private final int speedLimit;
    private final RequestConfig config;

    private GetRequest(Builder b) {
        id = b.id != 0 ? b.id : IDS.incrementAndGet();
        url = b.url;
        filePath = b.filePath;
        speedLimit = b.speedLimit;
        config = b.config;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /** Bytes per second; 0 or less is no limit. */
    public int getSpeedLimit() {
        return speedLimit;
    }

    String getFilePath() {
        return filePath;
    }

    RequestConfig getConfig() {
        return config;
    }

    public Builder newBuilder() {
        Builder b = new Builder().url(url).filePath(filePath).speedLimit(speedLimit).config(config);
        b.id = id;
        return b;
    }

    public static class Builder {
        private long id;
        private String url;
        private String filePath;
        private int speedLimit;
        private RequestConfig config;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder speedLimit(int bytesPerSecond) {
            speedLimit = bytesPerSecond;
            return this;
        }

        public Builder config(RequestConfig config) {
            this.config = config;
            return this;
        }

        public GetRequest build() {
            return new GetRequest(this);
        }
    }
}
