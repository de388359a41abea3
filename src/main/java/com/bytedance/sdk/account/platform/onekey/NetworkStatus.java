package com.bytedance.sdk.account.platform.onekey;

/**
 * The state of the network as NetworkHelper last read it.
 */
public class NetworkStatus {

    private static volatile NetworkStatus current = new NetworkStatus(false);

    private final boolean weak;

    NetworkStatus(boolean weak) {
        this.weak = weak;
    }

    public static NetworkStatus current() {
        return current;
    }

    static void update(boolean weak) {
        current = new NetworkStatus(weak);
    }

    /**
     * True when the last read found no usable network.
     */
    public boolean isWeak() {
        return weak;
    }
}
