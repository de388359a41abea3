package com.bytedance.heycan;

/**
 * The app's build settings that its code reads.
 */
public final class BuildConfig {

    /** The TNC config servers the core network init is given. */
    public static final String[] CONFIG_SERVER = TncHosts.hosts;

    private BuildConfig() {
    }
}
