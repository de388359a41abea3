package com.bytedance.account.sdk.login.ui.contract;

public interface OneClickBindContract {

    interface View2 extends ContractViewBase {

        void showCarrierInfo();
    }


    interface Presenter extends BaseContractView<View2> {

        String getMobile();

        String getCarrierType();

        String getCarrierText();

        /**
         * Ends in showCarrierInfo on success, or a move from page 50 to SMS bind on failure.
         */
        void fetchCarrierInfo();

        void bindOneClick();

    }


}
