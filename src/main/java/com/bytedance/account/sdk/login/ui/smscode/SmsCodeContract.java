/*
 * Contract between the SMS-code screen and its presenter: the view takes send results and clears
 * input, and the presenter sends codes, logs in or binds a mobile.
 */
package com.bytedance.account.sdk.login.ui.smscode;

import com.bytedance.account.sdk.login.ui.mvp.LoginContract;

interface SmsCodeContract {
    interface View extends LoginContract.LoginView {
        void onCodeResult(boolean success);

        void clearInput();
    }

    interface Presenter extends LoginContract.ImagePresenter<SmsCodeContract.View> {
        void loginWithSmsCode(String mobile, String smsCode);

        void sendSmsCode(String areaCode, String mobile);

        void bindMobile(String areaCode, String mobile, String sms_code);

    }
}
