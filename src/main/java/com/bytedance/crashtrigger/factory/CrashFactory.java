/*
 * Keeps the ANR sleep length shared by the ANR crashes and creates crash objects reflectively from
 * their class.
 */
package com.bytedance.crashtrigger.factory;

import com.bytedance.crashtrigger.config.CrashConfig;
import com.bytedance.crashtrigger.config.Defaults;
import com.bytedance.crashtrigger.factory.crash.BaseCrash;

public class CrashFactory {

    public static int sleepDuration = Defaults.defaultSleepDuration;

    public static void applyConfig(CrashConfig config) {
        sleepDuration = config.sleepDuration;
    }

    public static <T extends BaseCrash> T create(Class<T> cls) {
        T crash = null;
        try {
            // The class needs a public no-arg constructor; if creation throws, the stack trace is
            // printed and null is returned.
            crash = (T)Class.forName(cls.getName()).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crash;
    }
}
