/*
 * Pairs a presenter that sends, verifies and applies SMS codes for change and bind actions with a
 * view that shows a countdown and clears input.
 */
package com.bytedance.account.sdk.login.ui.contract2;

import com.bytedance.account.sdk.login.ui.mvp.LoginContract;

/**
 * Every presenter method takes the mobile number, area code included, as its first argument.
 */
public interface SendCodeContract {

    interface Presenter extends LoginContract.ImagePresenter<View2> {

        void sendCodeToMobile(String mobile);

        void verifyMobileCode(String mobile, String code);

        void sendCodeWithTicket(String mobile);

        void changeMobile(String mobile, String code);

        void sendBindCode(String mobile);

        void bindMobile(String mobile, String code);

        void checkMobileUsable(String mobile, String action);
    }

    interface View2 extends LoginContract.LoginView {

        void showCountdown();

        void clearInput();

        /**
         * Tells the view whether the latest send request succeeded.
         */
        void onSendCodeResult(boolean success);
    }
}
