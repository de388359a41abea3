package com.bytedance.sdk.bridge.js.auth;

import com.bytedance.sdk.bridge.auth.base.BaseAuthConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the permitted call, info and event names; ConfigLoader fills them and AuthBridge and
 * AuthChecker read them.
 */
public class AuthConfig extends BaseAuthConfig {
    public final List<String> calls = new ArrayList<>();
    public final List<String> infos = new ArrayList<>();
    public final List<String> events = new ArrayList<>();

}
