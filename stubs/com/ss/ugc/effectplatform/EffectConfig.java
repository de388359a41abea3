// Stands in for the effect SDK's config: the app and device values, folder, network client, JSON
// converter and host the effect platform is set up with.
package com.ss.ugc.effectplatform;

import android.content.Context;

import com.ss.ugc.effectplatform.bridge.json.JsonConverter;
import com.ss.ugc.effectplatform.network.http.INetworkClient;

public class EffectConfig {
    public enum HostType { TEST }

    private Context context;
    private String accessKey;
    private String deviceId;
    private String sdkVersion;
    private String channel;
    private String deviceType;
    private String region;
    private String effectDir;
    private String host;
    private HostType hostType;
    private String appId;
    private int retryCount;
    private String platform;
    private JsonConverter jsonConverter;
    private INetworkClient networkClient;

    public Context getContext() { return context; }
    public String getEffectDir() { return effectDir; }
    public String getHost() { return host; }
    public INetworkClient getNetworkClient() { return networkClient; }
    public JsonConverter getJsonConverter() { return jsonConverter; }

    public static class Builder {
        private final EffectConfig config = new EffectConfig();

        public Builder accessKey(String value) { config.accessKey = value; return this; }
        public Builder deviceId(String value) { config.deviceId = value; return this; }
        public Builder sdkVersion(String value) { config.sdkVersion = value; return this; }
        public Builder channel(String value) { config.channel = value; return this; }
        public Builder deviceType(String value) { config.deviceType = value; return this; }
        public Builder region(String value) { config.region = value; return this; }
        public Builder context(Context value) { config.context = value; return this; }
        public Builder effectDir(String value) { config.effectDir = value; return this; }
        public Builder host(String value) { config.host = value; return this; }
        public Builder hostType(HostType value) { config.hostType = value; return this; }
        public Builder appId(String value) { config.appId = value; return this; }
        public Builder retryCount(int value) { config.retryCount = value; return this; }
        public Builder platform(String value) { config.platform = value; return this; }
        public Builder jsonConverter(JsonConverter value) { config.jsonConverter = value; return this; }
        public Builder networkClient(INetworkClient value) { config.networkClient = value; return this; }

        public EffectConfig build() { return config; }
    }
}
