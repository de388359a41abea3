package com.bytedance.account.sdk.login.ui.contract2;

import com.bytedance.account.sdk.login.ui.mvp.LoginContract;

/**
 * The WithArea and AndArea variants take the area code separately from the mobile number or code.
 */
public interface SendCodeContract {

    interface Presenter extends LoginContract.ImagePresenter<View2> {

        void sendCodeToMobile(String mobile);

        void sendCodeToMobileWithArea(String areaCode, String mobile);

        void verifyCode(String code);

        void verifyCodeWithArea(String areaCode, String code);

        void bindWithCode(String code);

        void bindWithCodeAndArea(String areaCode, String code);

        void changeMobile(String areaCode, String newMobile);
    }

    interface View2 extends LoginContract.LoginView {

        void showCountdown();

        void clearInput();

        void onSendCodeResult(boolean success);
    }
}
