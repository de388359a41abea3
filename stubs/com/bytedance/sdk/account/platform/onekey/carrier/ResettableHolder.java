package com.bytedance.sdk.account.platform.onekey.carrier;

// Stand-in for the carrier one-click SDK: what a carrier has read for the current SIM.
public class ResettableHolder {
    public interface Resettable {
        void reset();
    }

    public final String name;
    public String maskedNumber;
    public String token;

    public ResettableHolder(String name) {
        this.name = name;
    }

    /**
     * Drops the number and token read for the SIM.
     */
    public void clear() {
        maskedNumber = null;
    }

    public void release() {
        token = null;
    }
}
