/*
 * Pairs the change-mobile presenter and view: the presenter checks whether verification is needed,
 * sends codes to the new mobile and fetches a ticket; the view reacts.
 */
package com.bytedance.account.sdk.login.ui.contract2;

import com.bytedance.account.sdk.login.ui.mvp.LoginContract;

public interface ChangeMobileContract {

    interface Presenter extends LoginContract.ImagePresenter<View2> {

        boolean isNeedVerify();

        void submitMobile(String areaCode, String newMobile);

        void sendCodeToNewMobile(String areaCode, String newMobile);

        void requestVerifyTicket();
    }

    interface View2 extends LoginContract.LoginView {

        void clearInput();

        void showVerifyView();

        void hideErrorTip();
    }
}
