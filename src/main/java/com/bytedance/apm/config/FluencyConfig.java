/*
 * Holds fluency-monitoring switches, thresholds and an extra JSON object as public, mutable fields
 * with no initializers. A new instance therefore holds false, zero and null until a caller assigns
 * them. toString joins every scalar field into one line for logging and leaves extraJson out.
 */
package com.bytedance.apm.config;

import org.json.JSONObject;

/**
 * 流畅性监控配置
 */
public class FluencyConfig {
    public boolean enableStackSampling;
    public boolean enableTrace;
    public long atraceTag;

    public boolean blockDumpStackEnable;
    public boolean enableGfxMonitor;
    public int blockMonitorMode;
    public boolean seriousBlockEnableUpload;
    public long seriousBlockThreshold;
    public boolean slowMethodEnableUpload;
    public boolean dropEnableUpload;
    public boolean fpsEnableUpload;
    public long blockThreshold;
    public long slowMethodDropThreshold;

    public boolean blockEnableUpload;

    public boolean dropSlowMethodSwitch;


    /**
     * Stays null unless assigned, and is the one field not printed by toString below.
     */
    public JSONObject extraJson;

    @Override
    public String toString() {
        // A new instance prints as FluencyConfig{enableStackSampling=false, enableTrace=false,
        // atraceTag=0, ...} through to dropSlowMethodSwitch=false, in declaration order except
        // extraJson.
        return "FluencyConfig{" +
                "enableStackSampling=" + enableStackSampling +
                ", enableTrace=" + enableTrace +
                ", atraceTag=" + atraceTag +
                ", blockDumpStackEnable=" + blockDumpStackEnable +
                ", enableGfxMonitor=" + enableGfxMonitor +
                ", blockMonitorMode=" + blockMonitorMode +
                ", seriousBlockEnableUpload=" + seriousBlockEnableUpload +
                ", seriousBlockThreshold=" + seriousBlockThreshold +
                ", slowMethodEnableUpload=" + slowMethodEnableUpload +
                ", dropEnableUpload=" + dropEnableUpload +
                ", fpsEnableUpload=" + fpsEnableUpload +
                ", blockThreshold=" + blockThreshold +
                ", slowMethodDropThreshold=" + slowMethodDropThreshold +
                ", blockEnableUpload=" + blockEnableUpload +
                ", dropSlowMethodSwitch=" + dropSlowMethodSwitch +
                '}';
    }
}
