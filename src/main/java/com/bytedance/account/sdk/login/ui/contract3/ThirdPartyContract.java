/*
 * Third-party login contract: the presenter loads share-login apps, queries share-login info and
 * starts one-click login, and the view shows the ShareLoginInfo result.
 */
package com.bytedance.account.sdk.login.ui.contract3;

import com.bytedance.sdk.account.model.ShareLoginInfo;

public interface ThirdPartyContract {
    interface View2 extends LoginContract.View2 {
        void showLoginResult(ShareLoginInfo callBackResult);
    }

    interface Presenter extends LoginContract.Presenter<View2> {
        void loadShareLoginApps();

        void queryShareLoginInfo();

        void onOneLoginClick();
    }

}
