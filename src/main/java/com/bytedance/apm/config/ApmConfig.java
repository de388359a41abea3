/*
 * Collects monitoring options in a Builder whose public fields start with defaults, then copies
 * them into ApmConfig's mostly public, mutable fields. The defaults are a 1000 ms interval, 20 s
 * and 15 s durations, a 30 s timeout and a fresh DefaultStrategy. Building also pushes coreP and
 * coreQ into ApmCore's static setters, so every build touches process-wide state. Fields without a
 * fluent setter, such as enabledB, enabledP, coreQ or traceConfig, are set by assigning the
 * builder's public field. getTimeoutMillis and getSettings resolve values at read time rather than
 * at build time.
 */
package com.bytedance.apm.config;

import com.bytedance.apm.ApmCore;
import com.bytedance.apm.strategy.DefaultStrategy;
import com.bytedance.apm.strategy.SamplingStrategy;
import com.bytedance.apm.settings.AppSettings;
import com.bytedance.apm.settings.SettingsManager;
import com.bytedance.apm.trace.TraceConfig;

public class ApmConfig {

    public int intervalMillis;
    public boolean enabledC;
    public long durationA;
    public long durationB;
    public boolean enabledB;
    public boolean enabledG;


    public long durationH;

    public boolean enabledI;
    private long timeoutMillis;

    public int processLimit;

    public boolean enabledK;
    public boolean enabledJ;

    public SamplingStrategy strategy;

    public String appVersion;
    public String channel;

    private AppSettings settings;

    public SwitchConfig switchConfig;

    public boolean enabledQ;

    public TraceConfig traceConfig;

    public boolean enabledP;

    /**
     * The dynamic timeout from SettingsManager wins unless it is exactly -1. For example, a
     * dynamic 5000 returns 5000, while -1 returns the local value, which is 30000 unless the
     * deprecated builder setter changed it. Any other value, including 0, is returned as is.
     */
    public long getTimeoutMillis() {
        // 动态配置的值为 -1 时使用本地配置的值
        long timeoutMillis = SettingsManager.getInstance().getAppSettings().timeoutMillis;
        if (timeoutMillis != -1L) {
            return timeoutMillis;
        }
        // The local variable shadows the field, so the qualifier is what selects the
        // builder-supplied fallback.
        return this.timeoutMillis;
    }

    public AppSettings getSettings() {
        // settings is null when the builder never set one. The first call then builds a default
        // AppSettings and caches it, so later calls return that same instance.
        if (this.settings == null) {
            this.settings = new AppSettings.Builder().build();
        }
        return this.settings;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ApmConfig(Builder builder) {
        intervalMillis = builder.intervalMillis;
        enabledC = builder.enabledC;
        durationA = builder.durationA;
        durationB = builder.durationB;
        traceConfig = builder.traceConfig;
        enabledG = builder.enabledG;
        durationH = builder.durationH;
        enabledI = builder.enabledI;
        enabledJ = builder.enabledJ;
        enabledK = builder.enabledK;
        timeoutMillis = builder.timeoutMillis;
        processLimit = builder.processLimit;
        appVersion = builder.appVersion;
        channel = builder.channel;
        switchConfig = builder.switchConfig;
        settings = builder.settings;
        enabledQ = builder.enabledQ;
        // These two flags are not stored on the instance. They go straight to ApmCore, so a later
        // build overwrites what an earlier one set.
        ApmCore.setCoreP(builder.coreP);
        ApmCore.setCoreQ(builder.coreQ);

        this.enabledP = builder.enabledP;

        this.strategy = builder.strategy;
        this.enabledB = builder.enabledB;
    }

    public static final class Builder {

        public int intervalMillis = 1000;
        public boolean enabledC;
        public long durationA = 20 * 1000;
        public long durationB = 15 * 1000;

        public boolean enabledG;
        public long durationH = 1000L;
        public boolean enabledQ;

        public boolean enabledI;

        public boolean enabledJ;

        public boolean enabledK;

        public long timeoutMillis = 30 * 1000;
        public int processLimit;
        public String appVersion;
        public String channel;
        /**
         * Each Builder gets its own DefaultStrategy; configs built from the same builder share it
         * by reference.
         */
        public SamplingStrategy strategy = new DefaultStrategy();
        public SwitchConfig switchConfig;
        public AppSettings settings;

        public boolean enabledB;

        public boolean coreP;

        public boolean coreQ;
        public boolean enabledP;

        public TraceConfig traceConfig;

        private Builder() {
        }

        public Builder setIntervalMillis(int intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Builder setEnabledG(boolean enabledG) {
            this.enabledG = enabledG;
            return this;
        }

        public Builder setDurationH(long durationH) {
            this.durationH = durationH;
            return this;
        }

        public Builder setEnabledJ(boolean enabledJ) {
            this.enabledJ = enabledJ;
            return this;
        }

        @Deprecated
        public Builder setProcessLimit(int processLimit) {
            this.processLimit = processLimit;
            return this;
        }

        @Deprecated
        public Builder setTimeoutMillis(long timeout) {
            // Only feeds the local fallback that getTimeoutMillis uses when the dynamic value is
            // -1.
            this.timeoutMillis = timeout;
            return this;
        }

        public Builder setCoreP(boolean coreP) {
            this.coreP = coreP;
            return this;
        }

        /**
         * The builder is not reset, so repeated builds yield configs sharing the same strategy,
         * switchConfig and settings objects and rerun the ApmCore setters.
         */
        public ApmConfig build() {
            return new ApmConfig(this);
        }
    }
}
