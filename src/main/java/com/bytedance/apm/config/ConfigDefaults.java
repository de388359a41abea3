package com.bytedance.apm.config;

/**
 * The starting values of InitConfig.Builder's D, E and H switches.
 */
public class ConfigDefaults {
    public static boolean enabledD = false;
    public static boolean enabledE = false;
    public static boolean enabledH = false;
}
