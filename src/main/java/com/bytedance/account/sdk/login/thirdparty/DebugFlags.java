package com.bytedance.account.sdk.login.thirdparty;

public final class DebugFlags {

    public static boolean enabled = false;
}
