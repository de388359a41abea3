// Stand-in for the web container SDK's app info: the ids, channel, version and name of the app that
// hosts the web pages, built by Builder.
package com.bytedance.bytewebview.config;

public class AppInfo {
    public String deviceId;
    public String channel;
    public String appVersion;
    public String appName;
    public int appId;
    public String installId;
    public int updateVersionCode;

    public static class Builder {
        private final AppInfo info = new AppInfo();

        public Builder setDeviceId(String deviceId) {
            info.deviceId = deviceId;
            return this;
        }

        public Builder setChannel(String channel) {
            info.channel = channel;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            info.appVersion = appVersion;
            return this;
        }

        public Builder setAppName(String appName) {
            info.appName = appName;
            return this;
        }

        public Builder setAppId(int appId) {
            info.appId = appId;
            return this;
        }

        public Builder setInstallId(String installId) {
            info.installId = installId;
            return this;
        }

        public Builder setUpdateVersionCode(int updateVersionCode) {
            info.updateVersionCode = updateVersionCode;
            return this;
        }

        public AppInfo build() {
            return info;
        }
    }
}
