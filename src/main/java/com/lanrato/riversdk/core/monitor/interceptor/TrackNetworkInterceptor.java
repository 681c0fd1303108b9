package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * Tells RiverDataMonitor whether a web address belongs to the pages whose visits are tracked.
 */
public interface TrackNetworkInterceptor {
    boolean intercept(String url);
}
