/*
 * Common base for the bind presenters. onCreate obtains the account API and the current verify
 * task. onDestroy dismisses any dialog that a subclass stored in the dialog field, if it is still
 * showing.
 */
package com.bytedance.account.sdk.login.ui.presenter;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.task.VerifyTask;
import com.bytedance.account.sdk.login.ui.contract.BaseContractView;
import com.bytedance.account.sdk.login.ui.contract.ContractViewBase;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessPresenter;
import com.bytedance.account.sdk.login.ui.widget.TipsDialog;
import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.impl.AccountApiProvider;

class BaseBindPresenter<V extends ContractViewBase> extends BaseBusinessPresenter<V>
        implements BaseContractView<V> {

    protected AccountApi accountApi;

    protected VerifyTask verifyTask;

    /**
     * Subclasses keep their conflict dialog here so that onDestroy can dismiss it.
     */
    protected TipsDialog dialog;

    public BaseBindPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        accountApi = AccountApiProvider.getInstance();

        // verifyTask is read once here, and later success or failure reports go to this task.
        verifyTask = LoginFlowManager.getInstance().getVerifyTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses only while the dialog is showing, so a dialog that was never shown or is
        // already closed is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
