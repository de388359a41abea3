package com.bytedance.sdk.bridge;

/**
 * Decides whether a page (its source, e.g. the url) may call a bridge method.
 */
public interface BridgeAuthenticator<T> {
    boolean auth(T source, BridgeMethodInfo method);
}
