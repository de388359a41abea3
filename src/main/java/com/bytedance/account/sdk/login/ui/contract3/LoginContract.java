/*
 * Base contract shared by the screen contracts: every view reports whether the privacy agreement
 * box is checked, and every presenter, typed by its view, adds platform button clicks to the image
 * presenter.
 */
package com.bytedance.account.sdk.login.ui.contract3;

import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.account.sdk.login.ui.mvp.LoginContract.ImagePresenter;
import com.bytedance.account.sdk.login.ui.mvp.LoginContract.LoginView;

public interface LoginContract {
    interface View2 extends LoginView {
        //是否勾选隐私协议
        boolean isAgreementChecked();

    }

    interface Presenter<V extends LoginContract.View2> extends ImagePresenter<V> {
        /**
         * 平台按钮点击
         *
         * @param platform ID of platform.
         */
        void onPlatformClick(String platform);
    }
}
