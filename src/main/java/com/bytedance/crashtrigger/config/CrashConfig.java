/*
 * Holds a shake threshold and an ANR sleep length, and can be created only through ConfigBuilder
 * because the constructor is private.
 */
package com.bytedance.crashtrigger.config;

public class CrashConfig {
    public int threshold = Defaults.defaultThreshold;
    public int sleepDuration = Defaults.defaultSleepDuration;

    private CrashConfig() {
    }

    public static class ConfigBuilder {
        int threshold;
        int sleepDuration;

        public ConfigBuilder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public ConfigBuilder setSleepDuration(int sleepDuration) {
            this.sleepDuration = sleepDuration;
            return this;
        }

        void applyTo(CrashConfig config) {
            config.threshold = threshold;
            config.sleepDuration = sleepDuration;
        }

        public CrashConfig build() {
            CrashConfig config = new CrashConfig();
            // Both builder fields are copied unconditionally, so a setter left uncalled yields 0
            // rather than the Defaults value the field started with.
            applyTo(config);
            return config;
        }
    }
}
