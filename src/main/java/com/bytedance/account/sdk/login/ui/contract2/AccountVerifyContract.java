package com.bytedance.account.sdk.login.ui.contract2;

import com.bytedance.account.sdk.login.ui.mvp.LoginContract;

/**
 * Contract for account verification. The presenter supplies the mobile number, and the view
 * toggles its button and shows the password page.
 */
public interface AccountVerifyContract {

    interface Presenter extends LoginContract.ImagePresenter<View2> {

        void setLoading(boolean loading, boolean predictVerifySuccess);

        String getMobileNumber();

        void submitPassword(String password);

        void retryVerify();

        void onVerifyResult(boolean success, String message);
    }

    interface View2 extends LoginContract.LoginView {

        void clearInput();

        void showPasswordPage();

        void onSendCodeResult(boolean success);
    }
}
