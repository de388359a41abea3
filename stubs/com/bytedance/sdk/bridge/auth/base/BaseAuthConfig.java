// Stand-in for the bridge SDK's base of one page's auth config.
package com.bytedance.sdk.bridge.auth.base;

public class BaseAuthConfig {
}
