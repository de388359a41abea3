package com.bytedance.account.sdk.login.ui.contract2;

import com.bytedance.account.sdk.login.ui.mvp.LoginContract;

/**
 * Contract for account verification. The presenter supplies the mobile number, and the view
 * toggles its button and clears the code input.
 */
public interface AccountVerifyContract {

    interface Presenter extends LoginContract.ImagePresenter<View2> {

        void sendCode(boolean toMobile, boolean isResend);

        String getMobileNumber();

        void checkAccountCode(String code);

        void sendCodeToAccount();

        void verifyCode(boolean isMobile, String code);
    }

    interface View2 extends LoginContract.LoginView {

        void clearInput();

        void clearCodeInput();

        void onSendCodeResult(boolean success);
    }
}
