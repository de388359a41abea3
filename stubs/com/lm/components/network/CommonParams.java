// Stand-in for the network SDK's common parameters: the app's ids, versions, platform, the extra
// map, the cookie-host callback and the host settings, in the order the init task passes them.
package com.lm.components.network;

import com.lm.components.network.settings.UrlConfig;

import java.util.Collections;
import java.util.Map;

public class CommonParams {
    private final int appId;
    private final String appName;
    private final String channel;
    private final String versionCode;
    private final String updateVersionCode;
    private final String language;
    private final String manifestVersionCode;
    private final String deviceId;
    private final String platform;
    private final String systemVersion;
    private final String clientVersion;
    private final String uniquePseudoID;
    private final String ssId;
    private final String installId;
    private final String gpuRender;
    private final String commonParamsJson;
    private final Map<String, String> extParameterMap;
    private final NetworkCallback callback;
    private final UrlConfig urlConfig;

    public CommonParams(int appId, String appName, String channel, String versionCode, String updateVersionCode,
                        String language, String manifestVersionCode, String deviceId, String platform,
                        String systemVersion, String clientVersion, String uniquePseudoID, String ssId,
                        String installId, String gpuRender, String commonParamsJson,
                        Map<String, String> extParameterMap, NetworkCallback callback,
                        UrlConfig urlConfig) {
        this.appId = appId;
        this.appName = appName;
        this.channel = channel;
        this.versionCode = versionCode;
        this.updateVersionCode = updateVersionCode;
        this.language = language;
        this.manifestVersionCode = manifestVersionCode;
        this.deviceId = deviceId;
        this.platform = platform;
        this.systemVersion = systemVersion;
        this.clientVersion = clientVersion;
        this.uniquePseudoID = uniquePseudoID;
        this.ssId = ssId;
        this.installId = installId;
        this.gpuRender = gpuRender;
        this.commonParamsJson = commonParamsJson;
        this.extParameterMap = extParameterMap == null ? Collections.emptyMap() : extParameterMap;
        this.callback = callback;
        this.urlConfig = urlConfig;
    }

    public int getAppId() { return appId; }

    public String getAppName() { return appName; }

    public String getChannel() { return channel; }

    /** The channel, under the name the headers use. */
    public String getChannelName() { return channel; }

    public String getVersionCode() { return versionCode; }

    /** The version the user sees; the app passes it as its version code string. */
    public String getVersionName() { return versionCode; }

    public String getUpdateVersionCode() { return updateVersionCode; }

    public String getLanguage() { return language; }

    /** The region, under the name the headers use. */
    public String getLocation() { return language; }

    public String getManifestVersionCode() { return manifestVersionCode; }

    public String getDeviceId() { return deviceId; }

    public String getPlatform() { return platform; }

    public String getSystemVersion() { return systemVersion; }

    public String getClientVersion() { return clientVersion; }

    public String getUniquePseudoID() { return uniquePseudoID; }

    public String getSsId() { return ssId; }

    public String getInstallId() { return installId; }

    public String getGpuRender() { return gpuRender; }

    public String getCommonParamsJson() { return commonParamsJson; }

    public Map<String, String> getExtParameterMap() { return extParameterMap; }

    public NetworkCallback getCallback() { return callback; }

    public UrlConfig getUrlConfig() { return urlConfig; }
}
