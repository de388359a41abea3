// Stand-in for the bridge SDK's base of an auth singleton keyed by K.
package com.bytedance.sdk.bridge.auth;

public abstract class BaseAuthHolder<K> {
}
