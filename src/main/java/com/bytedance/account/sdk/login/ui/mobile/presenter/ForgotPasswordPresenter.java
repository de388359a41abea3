/*
 * Verifies a user with a one-time code before a password reset, then hands the ticket it gets to
 * the change-password route. There are two pairs of code methods. sendCode and verifyCode send and
 * check a code without naming an account, using type 13 for text and 11 for mail.
 * sendCodeToAccount and checkAccountCode use the account text from the extras with type 4, and
 * pick text or mail by whether that text is a valid phone number. onCreate must run before any of
 * them, because it sets up the API singletons, the shared ticket task and the account text. Each
 * successful check ends in goToChangePassword, while a failed check clears the code input and
 * shows an error.
 */
package com.bytedance.account.sdk.login.ui.mobile.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.task.TicketTask;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.change.ChangePasswordFragment;
import com.bytedance.account.sdk.login.ui.contract2.AccountVerifyContract;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessPresenter;
import com.bytedance.sdk.account.EmailApi;
import com.bytedance.sdk.account.EmailApiProvider;
import com.bytedance.sdk.account.ApiResponse;
import com.bytedance.sdk.account.ResponseCallback;
import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.api.callback.CheckCodeCallback;
import com.bytedance.sdk.account.api.callback.EmailVerifyCodeCallback;
import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.api.response.VerifyCodeResponse;
import com.bytedance.sdk.account.api.result.CheckCodeResult;
import com.bytedance.sdk.account.api.result.EmailVerifyCodeResult;
import com.bytedance.sdk.account.impl.AccountApiProvider;
import com.bytedance.sdk.account.core.SmsApi;
import com.bytedance.sdk.account.mobile.query.SendCodeQueryObj;
import com.bytedance.sdk.account.mobile.thread.callback.SendCodeCallback;
import com.bytedance.sdk.account.mobile.thread.callback.VerifyCodeCallback;
import com.bytedance.sdk.account.request.SendCodeRequest;
import com.bytedance.sdk.account.sms.SendCodeResponse;

/**
 * Works through the View2 contract. onSendCodeResult reports each send, clearCodeInput runs on
 * each failed check, and getHostCallback opens the next route.
 */
public class ForgotPasswordPresenter extends BaseBusinessPresenter<AccountVerifyContract.View2>
        implements AccountVerifyContract.Presenter {

    private AccountApi accountApi;
    private EmailApi emailApi;

    /**
     * Account read from "account_text". It decides the channel and is the address used by
     * sendCodeToAccount and checkAccountCode. getMobileNumber returns it even when it is a mail
     * address.
     */
    private String accountText;
    /**
     * Used only for monitoring here. Unlike ChangePasswordPresenter, this presenter never marks
     * the task succeeded or failed.
     */
    public TicketTask ticketTask;

    public ForgotPasswordPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        accountApi = AccountApiProvider.getInstance();
        emailApi = EmailApiProvider.getInstance();
        ticketTask = LoginFlowManager.getInstance().getTicketTask();
        // Without extras, accountText stays null. getMobileNumber then returns null, and null is
        // what sendCodeToAccount and checkAccountCode pass to the phone check.
        if (extras != null) {
            accountText = extras.getString("account_text");
        }
        // Sets the static configuration on SendCodeRequest before sendCode or sendCodeToAccount
        // builds a request.
        SendCodeRequest.setConfigType(checkConfigType());
    }

    @Override
    public String getMobileNumber() {
        return accountText;
    }

    @Override
    public void sendCode(final boolean toMobile, final boolean isResend) {
        view.showLoading();
        if (toMobile) {
            // No account is given: the request carries null and type 13, the same type verifyCode
            // checks on its mobile branch.
            SmsApi.getInstance().sendCode(new SendCodeRequest.Builder(null, 13).build(), new ResponseCallback<SendCodeResponse>() {
                @Override
                public void onSuccess(ApiResponse<SendCodeResponse> response) {
                    if (hasView()) {
                        view.hideLoading();
                        // onSendCodeResult(true) comes after hideLoading and before the monitoring
                        // event. isResend is passed from the caller to the event unchanged.
                        view.onSendCodeResult(true);
                        MonitorUtils.sendSms(ticketTask, isResend, 13, "text", true, 0, null);
                    }
                }

                @Override
                public void onError(ApiResponse<SendCodeResponse> response) {
                    if (hasView()) {
                        view.hideLoading();
                        // On failure, onSendCodeResult(false) is called before the error text is
                        // shown, in this and every other send path.
                        view.onSendCodeResult(false);
                        String tips;
                        if (TextUtils.isEmpty(response.errorMsg)) {
                            tips = defaultErrorMsg;
                        } else {
                            tips = response.errorMsg;
                        }
                        MonitorUtils.sendSms(ticketTask, isResend, 13, "text", false, response.error, tips);
                        view.showError(tips);
                    }
                }
            });
        } else {
            // The mail send passes null as the account and type 11, the type checked by the mail
            // branch of verifyCode.
            emailApi.sendCode(null, null, null,
                    11, null, null,  null, new SendCodeCallback() {

                        @Override
                        public void onResponse(BaseApiResponse response) {
                            onSuccess((MobileApiResponse)response);
                        }

                        @Override
                        public void onSuccess(MobileApiResponse<SendCodeQueryObj> response) {
                            if (hasView()) {
                                view.hideLoading();
                                view.onSendCodeResult(true);
                                MonitorUtils.sendSms(ticketTask, isResend, 11, "mail", true, 0, null);
                            }
                        }

                        @Override
                        public void onError(MobileApiResponse<SendCodeQueryObj> response, int errorCode) {
                            if (hasView()) {
                                view.hideLoading();
                                view.onSendCodeResult(false);
                                String tips;
                                if (TextUtils.isEmpty(response.errorMsg)) {
                                    tips = defaultErrorMsg;
                                } else {
                                    tips = response.errorMsg;
                                }
                                MonitorUtils.sendSms(ticketTask, isResend, 11, "mail", false, errorCode, tips);
                                view.showError(tips);
                            }
                        }
                    });
        }
    }

    /**
     * The channel follows accountText: a valid phone number gets a text, and anything else is sent
     * to as a mail account. Both branches use type 4, the same type checkAccountCode checks
     * against.
     */
    @Override
    public void sendCodeToAccount() {
        view.showLoading();
        if (CommonUtils.isValidPhoneNumber(accountText)) {
            SmsApi.getInstance().sendCode(new SendCodeRequest.Builder(accountText, 4).build(), new ResponseCallback<SendCodeResponse>() {
                @Override
                public void onSuccess(ApiResponse<SendCodeResponse> response) {
                    if (hasView()) {
                        view.hideLoading();
                        view.onSendCodeResult(true);
                        // This send is always recorded as a resend, since sendCodeToAccount takes
                        // no isResend flag. The three other monitoring calls in this method do the
                        // same.
                        MonitorUtils.sendSms(ticketTask, true, 4, "text", true, 0, null);
                    }
                }

                @Override
                public void onError(ApiResponse<SendCodeResponse> response) {
                    if (hasView()) {
                        view.hideLoading();
                        view.onSendCodeResult(false);
                        String tips;
                        if (TextUtils.isEmpty(response.errorMsg)) {
                            tips = defaultErrorMsg;
                        } else {
                            tips = response.errorMsg;
                        }
                        MonitorUtils.sendSms(ticketTask, true, 4, "text", false, response.error, tips);
                        view.showError(tips);
                    }
                }
            });

        } else {
            SendCodeCallback callback = new SendCodeCallback() {

                @Override
                public void onResponse(BaseApiResponse response) {
                    onSuccess((MobileApiResponse)response);
                }

                @Override
                public void onSuccess(MobileApiResponse<SendCodeQueryObj> response) {
                    if (hasView()) {
                        view.hideLoading();
                        view.onSendCodeResult(true);
                        MonitorUtils.sendSms(ticketTask, true, 4, "mail", true, 0, null);
                    }
                }

                @Override
                public void onError(MobileApiResponse<SendCodeQueryObj> response, int errorCode) {
                    if (hasView()) {
                        view.hideLoading();
                        view.onSendCodeResult(false);
                        String tips;
                        if (TextUtils.isEmpty(response.errorMsg)) {
                            tips = defaultErrorMsg;
                        } else {
                            tips = response.errorMsg;
                        }
                        MonitorUtils.sendSms(ticketTask, true, 4, "mail", false, errorCode, tips);
                        view.showError(tips);
                    }
                }
            };
            // Only the account and type 4 are set. The remaining arguments are null, as in
            // ChangePasswordPresenter.sendResetCode.
            emailApi.sendCode(accountText, null, null,
                    4, null, null,  null, callback);
        }
    }

    @Override
    public void verifyCode(final boolean isMobile, String code) {
        view.showLoading();
        if (isMobile) {
            // Checks the code against type 13 with no account argument, and the third argument is
            // fixed at true. A successful response's ticket is passed on with isMobile true.
            accountApi.verifyCode(code, 13, true, new VerifyCodeCallback() {
                @Override
                public void onResponse(BaseApiResponse response) {
                    onSuccess((VerifyCodeResponse) response);
                }

                public void onSuccess(VerifyCodeResponse response) {
                    if (hasView()) {
                        view.hideLoading();
                        goToChangePassword(response.ticket, true);
                    }
                }

                @Override
                public void onError(VerifyCodeResponse response, int errorCode) {
                    if (hasView()) {
                        view.hideLoading();
                        // A failed check clears the code field before the error shows. Unlike the
                        // send paths, verification results are never recorded with MonitorUtils.
                        view.clearCodeInput();
                        String tips = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                        view.showError(tips);
                    }
                }
            });
        } else {
            // The mail check takes type 11 first and then the code, matching the mail send in
            // sendCode.
            emailApi.verifyCode(11, code, new EmailVerifyCodeCallback() {

                @Override
                public void onResponse(BaseApiResponse response) {
                    onSuccess((EmailVerifyCodeResult) response);
                }

                public void onSuccess(EmailVerifyCodeResult response) {
                    if (hasView()) {
                        view.hideLoading();
                        goToChangePassword(response.ticket, false);
                    }
                }

                @Override
                public void onError(EmailVerifyCodeResult response, int errorCode) {
                    if (hasView()) {
                        view.hideLoading();
                        view.clearCodeInput();
                        String tips = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                        view.showError(tips);
                    }
                }
            });
        }
    }

    /**
     * This uses the same phone-or-mail split as sendCodeToAccount, with type 4 on both sides: a
     * valid phone number goes to accountApi, anything else to emailApi. The ticket is
     * forwarded with isMobile set by that split.
     */
    @Override
    public void checkAccountCode(String code) {
        view.showLoading();
        if (CommonUtils.isValidPhoneNumber(accountText)) {
            // checkCode gets the account, the code and type 4, the same type sendCodeToAccount
            // sent with. The same phone check is run again here rather than stored, so it always
            // agrees with the channel that was sent to.
            accountApi.checkCode(accountText, code, 4, new CheckCodeCallback() {

                @Override
                public void onResponse(BaseApiResponse response) {
                    onSuccess((CheckCodeResult) response);
                }

                public void onSuccess(CheckCodeResult response) {
                    if (hasView()) {
                        view.hideLoading();
                        goToChangePassword(response.ticket, true);
                    }
                }

                @Override
                public void onError(CheckCodeResult response, int errorCode) {
                    if (hasView()) {
                        view.hideLoading();
                        view.clearCodeInput();
                        String tips = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                        view.showError(tips);
                    }
                }
            });

        } else {
            // The mail check passes two further nulls before the callback. Its ticket is passed on
            // with isMobile false, which selects the mail branches on the next screen.
            emailApi.checkCode(accountText, code, 4, null, null, new CheckCodeCallback() {

                @Override
                public void onResponse(BaseApiResponse response) {
                    onSuccess((CheckCodeResult) response);
                }

                public void onSuccess(CheckCodeResult response) {
                    if (hasView()) {
                        view.hideLoading();
                        goToChangePassword(response.ticket, false);
                    }
                }

                @Override
                public void onError(CheckCodeResult response, int errorCode) {
                    if (hasView()) {
                        view.hideLoading();
                        view.clearCodeInput();
                        String tips = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                        view.showError(tips);
                    }
                }
            });
        }
    }

    /**
     * Builds extras whose keys match those ChangePasswordPresenter.onCreate reads. The two type
     * strings are exactly the ones its changePassword and resetPassword compare against. For
     * example, a mail check returning ticket t gives verify_ticket=t and change_password_by_email.
     * A null ticket is stored as it is.
     */
    public void goToChangePassword(String ticket, boolean isMobile) {
        Bundle extras = new Bundle();
        // The state is STATE_RESET_PASSWORD for both channels and both kinds of check.
        extras.putInt("change_password_state", ChangePasswordFragment.STATE_RESET_PASSWORD);
        extras.putString("verify_ticket", ticket);
        if (isMobile) {
            extras.putString("change_password_by_type", "change_password_by_mobile");
        } else {
            extras.putString("change_password_by_type", "change_password_by_email");
        }
        // Route 101 takes the place of this screen.
        view.getHostCallback().showFlow(101, extras);
    }
}
