package com.bytedance.account.sdk.login.ui.contract3;

public interface MobileLoginContract {
    interface View2 extends LoginContract.View2 {

    }

    /**
     * Presenter for the password screen, which logs in with a password or starts a password reset.
     */
    interface Presenter extends LoginContract.Presenter<View2> {
        /**
         * Password login.
         *  @param account Mobile number or other account for password login.
         * @param password   Password for password login.
         */
        void loginWithPassword(String account, String password, int mobileLoginApi);

        /**
         * Start a password reset.
         *
         * @param account Account whose password is reset.
         */
        void startPasswordReset(String account);
    }
}
