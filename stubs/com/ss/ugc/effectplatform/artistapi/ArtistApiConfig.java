// Stands in for the artist API's config: where effects and resources are kept, the network client
// and JSON converter to fetch them with, how often a request is tried, the API host and the app and
// device values sent with each call (a value left null is not sent).
package com.ss.ugc.effectplatform.artistapi;

import android.content.Context;

import com.ss.ugc.effectplatform.bridge.json.JsonConverter;
import com.ss.ugc.effectplatform.network.http.INetworkClient;

public class ArtistApiConfig {
    private final String effectDir;
    private final String resDir;
    private final INetworkClient networkClient;
    private Context context;
    private JsonConverter jsonConverter;
    private int retryCount = 1;
    private String host = "";
    private String appId;
    private String appName;
    private String versionName;
    private String versionCode;
    private String updateVersionCode;
    private String deviceId;
    private String installId;
    private String deviceBrand;
    private String deviceType;
    private String osVersion;
    private String channel;
    private String accessType;
    private String devicePlatform;
    private String region;
    private String language;
    private String effectSdkVersion;

    public ArtistApiConfig(String effectDir, String resDir, INetworkClient networkClient) {
        this.effectDir = effectDir;
        this.resDir = resDir;
        this.networkClient = networkClient;
    }

    public String getEffectDir() { return effectDir; }
    public String getResDir() { return resDir; }
    public INetworkClient getNetworkClient() { return networkClient; }
    public Context getContext() { return context; }
    public JsonConverter getJsonConverter() { return jsonConverter; }
    public int getRetryCount() { return retryCount; }
    public String getHost() { return host; }
    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public String getVersionName() { return versionName; }
    public String getVersionCode() { return versionCode; }
    public String getUpdateVersionCode() { return updateVersionCode; }
    public String getDeviceId() { return deviceId; }
    public String getInstallId() { return installId; }
    public String getDeviceBrand() { return deviceBrand; }
    public String getDeviceType() { return deviceType; }
    public String getOsVersion() { return osVersion; }
    public String getChannel() { return channel; }
    public String getAccessType() { return accessType; }
    public String getDevicePlatform() { return devicePlatform; }
    public String getRegion() { return region; }
    public String getLanguage() { return language; }
    public String getEffectSdkVersion() { return effectSdkVersion; }

    /** Builds a config whose effects and resources share one folder. */
    public static class Builder {
        private Context context;
        private String dir;
        private INetworkClient networkClient;
        private JsonConverter jsonConverter;
        private int retryCount = 1;
        private String host = "";
        private String appId;
        private String appName;
        private String channel;
        private String devicePlatform;
        private String effectSdkVersion;
        private String region;
        private String deviceType;
        private String deviceId;
        private String language;

        public Builder context(Context context) { this.context = context; return this; }
        public Builder effectDir(String dir) { this.dir = dir; return this; }
        public Builder networkClient(INetworkClient client) { this.networkClient = client; return this; }
        public Builder jsonConverter(JsonConverter converter) { this.jsonConverter = converter; return this; }
        public Builder retryCount(int count) { this.retryCount = count; return this; }
        public Builder host(String host) { this.host = host; return this; }
        public Builder appId(String appId) { this.appId = appId; return this; }
        public Builder appName(String appName) { this.appName = appName; return this; }
        public Builder channel(String channel) { this.channel = channel; return this; }
        public Builder devicePlatform(String platform) { this.devicePlatform = platform; return this; }
        public Builder effectSdkVersion(String version) { this.effectSdkVersion = version; return this; }
        public Builder region(String region) { this.region = region; return this; }
        public Builder deviceType(String type) { this.deviceType = type; return this; }
        public Builder deviceId(String deviceId) { this.deviceId = deviceId; return this; }
        public Builder language(String language) { this.language = language; return this; }

        public ArtistApiConfig build() {
            ArtistApiConfig config = new ArtistApiConfig(dir, dir, networkClient);
            config.context = context;
            config.jsonConverter = jsonConverter;
            config.retryCount = retryCount;
            config.host = host;
            config.appId = appId;
            config.appName = appName;
            config.channel = channel;
            config.devicePlatform = devicePlatform;
            config.effectSdkVersion = effectSdkVersion;
            config.region = region;
            config.deviceType = deviceType;
            config.deviceId = deviceId;
            config.language = language;
            return config;
        }
    }
}
