/*
 * Mutable holder of three switches, a duration and settings, defaulting to false, zero and null.
 */
package com.bytedance.apm.config;

import com.bytedance.apm.module.config.ConfigHolder;

public class SwitchConfig {

    public boolean enabled;
    public boolean uploadEnabled;
    public boolean logEnabled;

    public long durationMillis;

    public ConfigHolder settings;

}
