// Stand-in for the container framework's resource-loader settings (device, app, channel, version,
// package store) and its switch e.
package com.bytedance.ies.bullet.service.base.resourceloader.config;

import java.util.List;

public class i {
    public final String deviceId;
    public final String region;
    public final List<String> accessKeys;
    public final String appId;
    public final String channel;
    public final String version;
    public final GeckoConfig geckoConfig;
    public final Object geckoProvider;
    public boolean e;

    public i(String deviceId, String region, List<String> accessKeys, String appId, String channel,
             String version, GeckoConfig geckoConfig, Object a, com.bytedance.ies.bullet.b.a_2 network,
             Object b, Object geckoProvider) {
        this.deviceId = deviceId;
        this.region = region;
        this.accessKeys = accessKeys;
        this.appId = appId;
        this.channel = channel;
        this.version = version;
        this.geckoConfig = geckoConfig;
        this.geckoProvider = geckoProvider;
    }
}
