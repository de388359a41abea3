package com.bytedance.account.sdk.login.config;

import java.io.Serializable;

/**
 * What WebAuthActivity needs for a web OAuth: the page to open and the redirect that ends it.
 */
public class WebAuthConfig implements Serializable {
    public final String platform;
    public final String title;
    public final String authUrl;
    public final String redirectUrl;
    public final String state;

    public WebAuthConfig(String platform, String title, String authUrl, String redirectUrl, String state) {
        this.platform = platform;
        this.title = title;
        this.authUrl = authUrl;
        this.redirectUrl = redirectUrl;
        this.state = state;
    }
}
