/*
 * Holds at most one callback per SDKCallbackType in one shared EnumMap; setting a slot replaces
 * its earlier callback, and all access is synchronized on the single instance.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/** The game's callbacks kept per slot, so later steps can answer through them. */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        INIT, LOGIN, SWITCH, ACCOUNT_BINDINFO, WEBVIEW
    }

    private static final SDKCallbackInstance INSTANCE = new SDKCallbackInstance();

    private final Map<SDKCallbackType, Object> callbacks = new EnumMap<>(SDKCallbackType.class);

    public static SDKCallbackInstance getInstance() {
        return INSTANCE;
    }

    public synchronized void setCallback(SDKCallbackType type, Object callback) {
        callbacks.put(type, callback);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getCallback(SDKCallbackType type) {
        return (T) callbacks.get(type);
    }

    public synchronized boolean hasCallback(SDKCallbackType type) {
        // A slot set to null counts as empty.
        return callbacks.get(type) != null;
    }

    public synchronized void releaseCallback(SDKCallbackType type) {
        callbacks.remove(type);
    }
}
