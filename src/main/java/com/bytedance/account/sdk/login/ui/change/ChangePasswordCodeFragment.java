/*
 * Verifies the account with a code before a password change. onViewCreated picks one of four
 * routes. If the account reports no usable mobile but the presenter has a number, the account-code
 * path is used, with the input sized by whether that value is a valid phone number. If the account
 * has both a mobile and an email, a dialog that cannot be dismissed makes the user choose between
 * them. Otherwise email is used when present, and mobile if not. useSmsCode and sendToMobile then
 * route both completion and resend to the matching presenter calls, and onSendCodeResult updates
 * the tips and starts the countdown after each successful send.
 */
package com.bytedance.account.sdk.login.ui.change;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.config.VerifyCodeConfig;
import com.bytedance.account.sdk.login.page.config.BasePageConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.ui.contract2.AccountVerifyContract;
import com.bytedance.account.sdk.login.ui.mobile.presenter.ForgotPasswordPresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.account.sdk.login.ui.smscode.BaseSmsCodeFragment;
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.impl.AccountApiProvider;

public class ChangePasswordCodeFragment extends BaseSmsCodeFragment implements AccountVerifyContract.View2 {
    /**
     * Read in onCreate and queried for the account's mobile, email and mobile availability.
     */
    private AccountApi accountApi;

    /**
     * Held so that onDestroyView can dismiss the dialog if it is still showing.
     */
    private ChangePasswordWayDialog verifyDialog;
    /**
     * True only on the account-code route, where sendToMobile is ignored.
     */
    public boolean useSmsCode;
    public boolean sendToMobile;
    /**
     * Supplies the code lengths. When it is null the input keeps its layout defaults.
     */
    private VerifyCodeConfig sendInfo;

    private final ChangePasswordWayDialog.Listener codeCallback = new ChangePasswordWayDialog.Listener() {
        @Override
        public void onMobileSelected() {
            switchToMobile();
        }

        @Override
        public void onEmailSelected() {
            switchToEmail();
        }

        @Override
        public void onCancelSelected() {
            // The dialog has closed itself; cancel also leaves this page, back when there is one,
            // else ending the flow as an exit.
            if (getHostCallback().hasBackStack()) {
                getHostCallback().goBack();
            } else {
                getHostCallback().finishFlow(true);
            }
        }
    };

    @Override
    protected AccountVerifyContract.Presenter createPresenter() {
        return createChangePasswordPresenter();
    }

    /**
     * A separate hook, so a subclass can supply another presenter without overriding
     * createPresenter.
     */
    protected AccountVerifyContract.Presenter createChangePasswordPresenter() {
        return new ForgotPasswordPresenter(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountApi = AccountApiProvider.getAccountApi(getContext());
        if (uiConfig != null && uiConfig.pageConfig != null) {
            sendInfo = uiConfig.pageConfig.verifyCodeConfig;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        codeInputLayout.setOnCodeCompleteListener(new CodeInputLayout.CodeCompleteListener() {
            @Override
            public void onCodeComplete(String code) {
                errorTipView.setVisibility(View.GONE);
                // A code completed while loading is shown is not sent, and this page has no button
                // to send it later.
                if (!isShowingLoading()) {
                    if (useSmsCode) {
                        ((AccountVerifyContract.Presenter) presenter).checkAccountCode(code);
                    } else {
                        ((AccountVerifyContract.Presenter) presenter).verifyCode(sendToMobile, code);
                    }
                }
            }
        });
        resendView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!resendView.isEnabled()) {
                    return;
                }
                // Disabled until onSendCodeResult reports a failure, so a pending send cannot be
                // repeated.
                resendView.setEnabled(false);
                if (useSmsCode) {
                    ((AccountVerifyContract.Presenter) presenter).sendCodeToAccount();
                } else {
                    ((AccountVerifyContract.Presenter) presenter).sendCode(sendToMobile, true);
                }
            }
        });
        mainTipsView.setText(getString(R.string.account_x_input_sms_code));
        String mobileNumber = ((AccountVerifyContract.Presenter) presenter).getMobileNumber();
        // The account-code route applies when the account reports no usable mobile and the
        // presenter still has a number or address.
        if (!accountApi.isMobileAvailable() && !TextUtils.isEmpty(mobileNumber)) {
            // A phone number gets an SMS code, anything else a text code
            if (sendInfo != null) {
                // A valid phone number uses smsLength numeric cells. Anything else uses
                // emailLength cells with text input.
                if (CommonUtils.isValidPhoneNumber(mobileNumber)) {
                    codeInputLayout.setCodeNumber(sendInfo.smsLength);
                } else {
                    codeInputLayout.setInputType(CodeInputLayout.InputType.TEXT);
                    codeInputLayout.setCodeNumber(sendInfo.emailLength);
                }
            }
            codeInputLayout.moveFocusToNext();
            subTipsView.setVisibility(View.VISIBLE);
            subTipsView.setText(getString(R.string.account_x_send_sms_code_to) + mobileNumber);
            useSmsCode = true;
            // The countdown starts without this method requesting a code. A resend then calls
            // sendCodeToAccount.
            countDownTimer.start();
            KeyboardUtils.showKeyboard(getContext());
            applyTextColor();
        } else if (!TextUtils.isEmpty(accountApi.getMobile()) && !TextUtils.isEmpty(accountApi.getEmail())) {
            // The keyboard is hidden before the modal dialog appears. The dialog can close only
            // through its listener, since outside touches and back are disabled.
            KeyboardUtils.hideKeyboard(getContext());
            verifyDialog = new ChangePasswordWayDialog(getContext(), codeCallback);
            verifyDialog.uiConfig = uiConfig;
            verifyDialog.setCanceledOnTouchOutside(false);
            verifyDialog.setCancelable(false);
            verifyDialog.show();
        } else if (!TextUtils.isEmpty(accountApi.getEmail())) {
            switchToEmail();
        } else {
            switchToMobile();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && codeInputLayout != null) {
            codeInputLayout.clear();
        }
    }

    /**
     * Sets the length before the send request, then records the mobile target for later
     * verifyCode, resend and sub-tip calls.
     */
    public void switchToMobile() {
        if (sendInfo != null) {
            codeInputLayout.setCodeNumber(sendInfo.smsLength);
        }
        ((AccountVerifyContract.Presenter) presenter).sendCode(true, false);
        sendToMobile = true;
        applyTextColor();
    }

    /**
     * Switches the input to text with the email length before requesting the email code.
     */
    public void switchToEmail() {
        if (sendInfo != null) {
            codeInputLayout.setInputType(CodeInputLayout.InputType.TEXT);
            codeInputLayout.setCodeNumber(sendInfo.emailLength);
        }
        ((AccountVerifyContract.Presenter) presenter).sendCode(false, false);
        sendToMobile = false;
        applyTextColor();
    }

    private void applyTextColor() {
        ColorConfig theme = getThemeStyle();
        if (theme == null) {
            return;
        }
        codeInputLayout.setTextColor(theme.mainTextColor);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a dialog that is still open, so that it does not outlive the view.
        super.onDestroyView();
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
            verifyDialog = null;
        }
    }

    @Override
    public void clearInput() {

    }

    @Override
    public void onSendCodeResult(boolean success) {
        // A successful send clears the input and starts the countdown.
        if (success) {
            errorTipView.setVisibility(View.GONE);
            codeInputLayout.clear();
            // The sub tip is rewritten here only when the account reports a usable mobile. On the
            // account-code route the tip from onViewCreated stays.
            if (accountApi.isMobileAvailable()) {
                subTipsView.setVisibility(View.VISIBLE);
                if (sendToMobile) {
                    subTipsView.setText(getString(R.string.account_x_send_sms_code_to) + accountApi.getMobile());
                } else {
                    subTipsView.setText(getString(R.string.account_x_send_sms_code_to) + accountApi.getEmail());
                }
            }
            KeyboardUtils.showKeyboard(getContext());
            countDownTimer.start();
        } else {
            resendView.setEnabled(true);
            // A failed send re-enables resend and restores its label.
            resendView.setText(getString(R.string.account_x_resend_sms_code));
        }
    }

    @Override
    public void clearCodeInput() {
        codeInputLayout.clear();
    }

    @Override
    protected BasePageConfig getPageContent() {
        if (uiConfig != null) {
            return uiConfig.changePasswordConfig;
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_change_password_code_input;
    }
}
