// Stand-in for TTNet's Cronet dependency base: the app's ids, versions and AB values, and the
// monitor events the network stack sends up; an app overrides what it has.
package com.bytedance.ttnet.b;

public abstract class a_2 {
    public void sendAppMonitorEvent(String json, String logType) {
    }

    public boolean loggerDebug() {
        return false;
    }

    public String getIId() {
        return "";
    }

    public String getDeviceId() {
        return "";
    }

    public String getUserId() {
        return "";
    }

    public String getAppId() {
        return "";
    }

    public String getAppName() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getVersionCode() {
        return "";
    }

    public String getVersionName() {
        return "";
    }

    public String getUpdateVersionCode() {
        return "";
    }

    public String getManifestVersionCode() {
        return "";
    }

    public String getAbVersion() {
        return "";
    }

    public String getAbClient() {
        return "";
    }

    public String getAbFlag() {
        return "";
    }

    public String getAbFeature() {
        return "";
    }

    public String getUUID() {
        return "";
    }

    public String getCarrierRegion() {
        return "";
    }

    public String getOpenUdid() {
        return "";
    }

    public String getBypassBOEJSON() {
        return "";
    }
}
