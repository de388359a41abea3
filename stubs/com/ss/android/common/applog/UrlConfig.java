// Stand-in for the event SDK's endpoint set: where devices register and events go. The host is a
// setting (setHost), which the start command and the tests point at the server stand-in.
package com.ss.android.common.applog;

public class UrlConfig {
    public static final UrlConfig CHINA = new UrlConfig("https://applog.example");

    private volatile String host;

    private UrlConfig(String host) {
        this.host = host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String registerUrl() {
        return host + "/service/2/device_register/";
    }

    public String appLogUrl() {
        return host + "/service/2/app_log/";
    }
}
