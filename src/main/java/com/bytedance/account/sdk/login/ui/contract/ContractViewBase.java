/*
 * Base view contract for the bind pages; it adds nothing to LoginContract.LoginView.
 */
package com.bytedance.account.sdk.login.ui.contract;

import com.bytedance.account.sdk.login.ui.mvp.LoginContract;

public interface ContractViewBase extends LoginContract.LoginView {
}
