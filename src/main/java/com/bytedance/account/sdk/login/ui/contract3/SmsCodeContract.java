/*
 * SMS code contract: the presenter sends a code to a country code and number, and the view is told
 * once it was sent.
 */
package com.bytedance.account.sdk.login.ui.contract3;

public interface SmsCodeContract {
    interface View2 extends LoginContract.View2 {
        /**
         * After new code sent successfully.
         */
        void onCodeSent();

    }

    interface Presenter extends LoginContract.Presenter<View2> {
        void sendSmsCode(String mobileCode, String mobileNum);
    }
}
