package com.bytedance.account.sdk.login.ui.contract2;

import com.bytedance.account.sdk.login.ui.mvp.LoginContract;

/**
 * Every presenter method takes a code string. The view only reports success.
 */
public interface PasswordVerifyContract {

    interface Presenter extends LoginContract.ImagePresenter<View2> {

        void verifyAccount(String code);

        void resendCode(String code);

        void submitCode(String code);
    }

    interface View2 extends LoginContract.LoginView {

        void clearInput();
    }
}
