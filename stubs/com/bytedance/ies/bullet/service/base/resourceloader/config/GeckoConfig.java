// Stand-in for the container framework's package-store settings: app version, device model, the
// depender that fetches packages, and two switches.
package com.bytedance.ies.bullet.service.base.resourceloader.config;

import com.lm.components.lynx.gecko.GeckoDepender;

public class GeckoConfig {
    public final String appVersion;
    public final String deviceModel;
    public final GeckoDepender depender;
    public boolean updateWhenInit;
    public boolean useGeckoXV4;

    public GeckoConfig(String appVersion, String deviceModel, GeckoDepender depender) {
        this.appVersion = appVersion;
        this.deviceModel = deviceModel;
        this.depender = depender;
    }

    public void setUpdateWhenInit(boolean value) {
        updateWhenInit = value;
    }

    public void setUseGeckoXV4(boolean value) {
        useGeckoXV4 = value;
    }
}
