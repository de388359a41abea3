/*
 * Base presenter contract for the bind pages, typed by a ContractViewBase view.
 */
package com.bytedance.account.sdk.login.ui.contract;

import com.bytedance.account.sdk.login.ui.mvp.LoginContract;

public interface BaseContractView<V extends ContractViewBase> extends LoginContract.ImagePresenter<V> {
}
