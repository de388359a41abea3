/*
 * Fallback shake threshold and ANR sleep time, used when start gets no config.
 */
package com.bytedance.crashtrigger.config;

public class Defaults {

    public static int defaultThreshold = 60; // 灵敏度 越小越灵敏
    public static int defaultSleepDuration = 50000; // Anr时sleep时长，ms
}
