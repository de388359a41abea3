/*
 * Supplies the bridge's subscriber indexes. loadIndexes empties one static list, refills it with a
 * new instance of each of three index classes, and returns that same list, so a later call clears
 * and refills what earlier callers hold.
 */
package com.bytedance.sdk.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BridgeIndexRegistry {

    private static final List<String> names = new CopyOnWriteArrayList<>();

    private static final List<SubscriberIndex> indexes = new CopyOnWriteArrayList<>();

    public static List<SubscriberIndex> loadIndexes() {
        indexes.clear();
        registerIndexes();
        return indexes;
    }

    static void registerIndexes() {
        indexes.add(new BridgeIndex_heycan_webview());

        indexes.add(new BridgeIndex_daed165571b1a12ece05ca835d048944_authjs_bridge());

        indexes.add(new BridgeIndex_daed165571b1a12ece05ca835d048944_js_bridge());

    }
}
