package com.bytedance.account.sdk.login.ui.contract;

public interface MobileBindContract {

    interface View2 extends ContractViewBase {

        void showSmsInput();

        void clearInput();

        /**
         * Checked before finishing the flow from a dialog callback that may fire late.
         */
        boolean isActive();
    }

    interface Presenter extends BaseContractView<View2> {

        void sendSmsCode(String countryCode, final String mobile, boolean needNextRoute);

    }

}
