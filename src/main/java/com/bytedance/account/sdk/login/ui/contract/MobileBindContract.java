package com.bytedance.account.sdk.login.ui.contract;

public interface MobileBindContract {

    interface View2 extends ContractViewBase {

        void clearMobileInput();

        void hideErrorTip();

        /**
         * Whether the page binds during a login; checked before a dialog callback finishes the
         * flow.
         */
        boolean isBindLogin();
    }

    interface Presenter extends BaseContractView<View2> {

        void sendSmsCode(String countryCode, final String mobile, boolean needNextRoute);

    }

}
