package com.bytedance.account.sdk.login.ui.contract2;

import com.bytedance.account.sdk.login.ui.mvp.LoginContract;

/**
 * The presenter changes or resets the password, or sends a reset code to an account. The view
 * only reports success.
 */
public interface PasswordVerifyContract {

    interface Presenter extends LoginContract.ImagePresenter<View2> {

        void resetPassword(String password);

        void changePassword(String password);

        void sendResetCode(String account);
    }

    interface View2 extends LoginContract.LoginView {

        void clearInput();
    }
}
