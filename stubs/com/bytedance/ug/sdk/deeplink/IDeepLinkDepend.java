// Stand-in for the deep-link (UG) SDK's dependency on the app: monitoring, events, logs, the app's
// schemes and ids, and the handler for a schema found on the clipboard.
package com.bytedance.ug.sdk.deeplink;

import org.json.JSONObject;

import java.util.List;

public interface IDeepLinkDepend {
    void monitorStatusAndDuration(String serviceName, int status, JSONObject duration, JSONObject extra);

    void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra);

    void onEvent(String eventName, JSONObject params);

    void logI(String tag, String message);

    void logD(String tag, String message);

    void logE(String tag, String message, Throwable throwable);

    List<String> getSchemeList();

    boolean dealWithClipboard(boolean flag, String text);

    String getAppId();

    String getDeviceId();

    String getAppVersion();

    String getUpdateVersionCode();

    List<String> getMonitorConfigUrl();

    List<String> getMonitorReportUrl();

    long delayMillis();

    boolean processCustomParameter(JSONObject params);
}
