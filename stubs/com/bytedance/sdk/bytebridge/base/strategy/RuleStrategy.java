// Stand-in for the byte-bridge SDK's rule strategy that a host config may carry.
package com.bytedance.sdk.bytebridge.base.strategy;

public interface RuleStrategy {
}
