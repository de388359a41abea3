/*
 * Auth screen contract: the view shows a LoginInfo result and reacts to the trust-device check,
 * while the presenter queries login info, handles platform clicks and reports whether trust login
 * is on.
 */
package com.bytedance.account.sdk.login.ui.contract3;

import com.bytedance.sdk.account.info.model.LoginInfo;

public interface AuthContract {
    interface View2 extends LoginContract.View2 {
        void showAuthResult(LoginInfo result);

        void onTrustDeviceChecked();
    }

    interface Presenter extends LoginContract.Presenter<View2> {
        void queryLoginInfo();

        void onPlatformLoginClick(String platform);

        boolean isTrustLoginEnabled();
    }
}
