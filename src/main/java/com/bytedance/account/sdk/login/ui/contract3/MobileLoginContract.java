package com.bytedance.account.sdk.login.ui.contract3;

public interface MobileLoginContract {
    interface View2 extends LoginContract.View2 {

    }

    /**
     * Presenter for the mobile number screen, which sends a code and then logs in with it.
     */
    interface Presenter extends LoginContract.Presenter<View2> {
        /**
         * Sms login.
         *  @param mobileNum Mobile number for sms login.
         * @param smsCode   Sms code for sms login.
         */
        void loginWithSmsCode(String mobileNum, String smsCode, int smsCodeType);

        /**
         * Send sms verify code.
         *
         * @param mobileNum Mobile number for sending code.
         */
        void sendVerifyCode(String mobileNum);
    }
}
