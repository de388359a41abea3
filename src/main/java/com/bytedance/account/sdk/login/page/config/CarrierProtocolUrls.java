/*
 * Getters for three carrier-specific protocol links, implemented by the login and bind-mobile
 * configs.
 */
package com.bytedance.account.sdk.login.page.config;

public interface CarrierProtocolUrls {
    String getTelecomProtocolUrl();

    String getMobileProtocolUrl();

    String getUnicomProtocolUrl();
}
