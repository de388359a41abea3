package com.bytedance.account.sdk.login.thirdparty;

public final class DebugFlags {

    public static boolean enabled = false;

    /**
     * True while the host pops its back stack at once to swap a page.
     */
    public static boolean popImmediate = false;
}
