package com.bytedance.sdk.account.platform;

/**
 * Listener types of a platform authorization; a_2 is handed to a platform error so the caller
 * can go on.
 */
public class h {
    public interface a_2 {
    }
}
