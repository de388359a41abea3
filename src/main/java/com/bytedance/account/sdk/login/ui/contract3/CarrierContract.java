/*
 * Carrier one-click login contract: the presenter fetches carrier info, exposes the masked phone
 * number, carrier key and carrier text, and logs in, while the view refreshes the shown number.
 */
package com.bytedance.account.sdk.login.ui.contract3;

public interface CarrierContract {
    interface View2 extends LoginContract.View2 {
        void updatePhoneNumber();
    }

    interface Presenter extends LoginContract.Presenter<View2> {

        String getSecurityPhone();

        String getCarrier();

        /**
         * 获取运营商文案
         */
        String getCarrierText();

        /**
         * 请求运营商信息
         */
        void requestCarrierInfo();

        /**
         * 一键登录
         */
        void oneClickLogin();

    }
}
