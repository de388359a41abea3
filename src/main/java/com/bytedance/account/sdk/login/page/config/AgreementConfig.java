/*
 * Exposes a page's agreement checkbox settings: whether it shows, its selector resource name, the
 * privacy and user-protocol links and the prefix text.
 */
package com.bytedance.account.sdk.login.page.config;

public interface AgreementConfig {
    boolean shouldDisplayCheckBox();

    String getProtocolCheckBoxName();

    String getPrivacyUrl();

    String getUserProtocolUrl();

    String getPrefixText();
}
