/*
 * Stand-in for the Huawei file-download kit (not served by Maven Central): per-request settings.
 * See DownloadManager.
 */
package com.huawei.hms.network.file.api;

public class RequestConfig {
    private final int retryTimes;

    private RequestConfig(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    /** How often a transfer broken by a network error is taken up again before it is reported. */
    public int getRetryTimes() {
        return retryTimes;
    }

    public static class Builder {
        private int retryTimes;

        public Builder retryTimes(int times) {
            retryTimes = times;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(retryTimes);
        }
    }
}
