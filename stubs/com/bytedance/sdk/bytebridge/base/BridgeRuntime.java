// Stand-in for the byte-bridge SDK's runtime: the one host config of the process.
package com.bytedance.sdk.bytebridge.base;

import com.bytedance.sdk.bytebridge.base.model.HostConfig;

public class BridgeRuntime {
    private static final HostConfig.Holder holder = new HostConfig.Holder();

    public static HostConfig getHostConfig() {
        return holder.getInstance();
    }
}
