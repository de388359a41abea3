// Stand-in for the byte-bridge SDK's registry of bridge methods.
package com.bytedance.sdk.bytebridge.base.registry;

public class BridgeRegistry {
}
