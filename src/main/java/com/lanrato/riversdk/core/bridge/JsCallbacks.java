package com.lanrato.riversdk.core.bridge;

/**
 * The JS bridge callbacks under their older package name; the logic is in
 * {@link com.lanrato.riversdk.core.jsbridge.JsCallbacks}.
 */
public abstract class JsCallbacks extends com.lanrato.riversdk.core.jsbridge.JsCallbacks {
}
