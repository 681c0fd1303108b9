/*
 * Stand-in for the Huawei file-download kit (not served by Maven Central): settings shared by all
 * requests of a DownloadManager. See DownloadManager.
 */
package com.huawei.hms.network.file.api;

import java.util.List;

public class GlobalRequestConfig {
    private final int threadPoolSize;

    private GlobalRequestConfig(Builder b) {
        threadPoolSize = b.threadPoolSize;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public static class Builder {
        private int threadPoolSize = 4;

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        /** QUIC hosts; the stand-in speaks plain HTTP, so the hint is not used. */
        public Builder quicHints(List<String> hosts) {
            return this;
        }

        public GlobalRequestConfig build() {
            return new GlobalRequestConfig(this);
        }
    }
}
