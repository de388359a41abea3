/*
 * Sends a new password, or a reset, for an account already verified by a ticket, and can also send
 * a reset code to a phone number or mail address. onCreate must run first: it gets the account and
 * mail API singletons, reads the ticket and change type from the extras, and takes the shared
 * ticket task from LoginFlowManager. In both changePassword and resetPassword, the change type
 * picks the mobile or mail API, and each result callback acts only while a view is attached. On
 * success the ticket task is marked succeeded and the flow finished. On error the task is failed,
 * and LoginFlowManager.handleResult may take the error over before the view shows it.
 */
package com.bytedance.account.sdk.login.ui.mobile.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.flow.task.TicketTask;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract2.PasswordVerifyContract;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessPresenter;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.EmailApi;
import com.bytedance.sdk.account.EmailApiProvider;
import com.bytedance.sdk.account.EmailChangePasswordCallback;
import com.bytedance.sdk.account.ApiResponse;
import com.bytedance.sdk.account.ResponseCallback;
import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.api.callback.ResetPasswordCallback;
import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.EmailChangePasswordResponse;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.api.result.ResetPasswordResult;
import com.bytedance.sdk.account.impl.AccountApiProvider;
import com.bytedance.sdk.account.core.SmsApi;
import com.bytedance.sdk.account.mobile.query.ChangePasswordQueryObj;
import com.bytedance.sdk.account.mobile.query.SendCodeQueryObj;
import com.bytedance.sdk.account.mobile.thread.callback.ChangePasswordCallback;
import com.bytedance.sdk.account.mobile.thread.callback.SendCodeCallback;
import com.bytedance.sdk.account.request.SendCodeRequest;
import com.bytedance.sdk.account.sms.SendCodeResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the change-password screen. Its ticket and change type come from the extras
 * goToChangePassword builds. sendResetCode routes to 1002 with "account_text", the key
 * ForgotPasswordPresenter reads.
 */
public class ChangePasswordPresenter extends BaseBusinessPresenter<PasswordVerifyContract.View2>
        implements PasswordVerifyContract.Presenter {

    /**
     * Ticket read from the extras under "verify_ticket". It goes out with every change or reset
     * request and is copied into the extra info passed to handleResult on error. It may be null.
     */
    public String verifyTicket;
    private AccountApi accountApi;
    private EmailApi emailApi;
    /**
     * Only "change_password_by_mobile" and "change_password_by_email" lead to a request. Any other
     * string sends nothing, just as null does.
     */
    private String changePasswordType;
    /**
     * Shared task from LoginFlowManager, read in onCreate. Monitoring events, task success and
     * task failure are all reported against it.
     */
    public TicketTask ticketTask;

    public ChangePasswordPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        // Both APIs are assigned only here, so no request method may run before onCreate.
        accountApi = AccountApiProvider.getInstance();
        emailApi = EmailApiProvider.getInstance();
        // Without extras, both fields stay null. changePassword and resetPassword then match
        // neither branch, make no request and leave the loading indicator shown.
        if (extras != null) {
            verifyTicket = extras.getString("verify_ticket");
            changePasswordType = extras.getString("change_password_by_type");
        }
        ticketTask = LoginFlowManager.getInstance().getTicketTask();
        // This is the same static config call as in ForgotPasswordPresenter, made before any send
        // in sendResetCode.
        SendCodeRequest.setConfigType(checkConfigType());
    }

    @Override
    public void sendResetCode(final String account) {
        // Loading is shown first and hidden only by a callback that finds the view attached. If
        // the view is gone when a response arrives, nothing further runs.
        view.showLoading();
        // Phone-like accounts get a text, and anything else goes to emailApi as mail, both
        // with type 4. On success the view is finished first, then route 1002 opens with the
        // account, and the event is recorded last, all only while the view is attached.
        if (CommonUtils.isValidPhoneNumber(account)) {
            // The text request carries the account and type 4, the same type the mail branch below
            // passes.
            SmsApi.getInstance().sendCode(new SendCodeRequest.Builder(account, 4
            ).build(), new ResponseCallback<SendCodeResponse>() {
                @Override
                public void onSuccess(ApiResponse<SendCodeResponse> response) {
                    if (hasView()) {
                        // Loading is hidden before route 1002 opens with the account under
                        // "account_text". Only after that is the send recorded.
                        view.hideLoading();
                        Bundle extras = new Bundle();
                        extras.putString("account_text", account);
                        view.getHostCallback().showFlow(1002, extras);
                        // Recorded as a first send, not a resend, on the "text" channel with
                        // success, error 0 and no message. The error branch passes the response's
                        // error code and the shown tips instead.
                        MonitorUtils.sendSms(ticketTask, false, 4, "text", true, 0, null);
                    }
                }

                @Override
                public void onError(ApiResponse<SendCodeResponse> response) {
                    if (hasView()) {
                        view.hideLoading();
                        String tips;
                        // A null or empty server message falls back to defaultErrorMsg from the
                        // base presenter, so the view always gets some text. The same fallback is
                        // repeated in each error callback below.
                        if (TextUtils.isEmpty(response.errorMsg)) {
                            tips = defaultErrorMsg;
                        } else {
                            tips = response.errorMsg;
                        }
                        MonitorUtils.sendSms(ticketTask, false, 4, "text", false, response.error, tips);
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
                        Bundle extras = new Bundle();
                        extras.putString("account_text", account);
                        view.getHostCallback().showFlow(1002, extras);
                        MonitorUtils.sendSms(ticketTask, false, 4, "mail", true, 0, null);
                    }
                }

                @Override
                public void onError(MobileApiResponse<SendCodeQueryObj> response, int errorCode) {
                    if (hasView()) {
                        view.hideLoading();
                        String tips;
                        if (TextUtils.isEmpty(response.errorMsg)) {
                            tips = defaultErrorMsg;
                        } else {
                            tips = response.errorMsg;
                        }
                        // Unlike the text branch, which reads response.error, the mail callback
                        // gets its error code as a separate argument.
                        MonitorUtils.sendSms(ticketTask, false, 4, "mail", false, errorCode, tips);
                        view.showError(tips);
                    }
                }
            };
            // Only the account, type 4 and the callback are set. The other arguments are passed as
            // null.
            emailApi.sendCode(account, null, null,
                    4, null, null,  null, callback);
        }
    }

    @Override
    public void changePassword(final String password) {
        view.showLoading();
        // Only whether a ticket is present is logged, as true or false.
        AccountLogger.error("ChangePasswordPresenter", "change password with ticket: " + !TextUtils.isEmpty(verifyTicket));
        if ("change_password_by_mobile".equals(changePasswordType)) {
            // The mobile change sends the ticket inside an extra map under "ticket". Among the
            // other arguments only the new password is set.
            Map<String, String> extra = new HashMap<>();
            extra.put("ticket", verifyTicket);
            accountApi.changePassword(null, password, null, extra, new ChangePasswordCallback() {

                @Override
                public void onResponse(BaseApiResponse response) {
                    onSuccess((MobileApiResponse)response);
                }

                @Override
                public void onSuccess(MobileApiResponse<ChangePasswordQueryObj> response) {
                    if (hasView()) {
                        view.hideLoading();
                        // The task is marked succeeded before the toast and finishFlow(false). If
                        // the view is already gone, this code marks the task neither succeeded nor
                        // failed.
                        LoginFlowManager.succeedTask(ticketTask);
                        view.showToast(context.getString(R.string.account_x_change_password_success));
                        view.getHostCallback().finishFlow(false);
                    }
                }

                @Override
                public void onError(MobileApiResponse<ChangePasswordQueryObj> response, int errorCode) {
                    if (hasView()) {
                        view.hideLoading();
                        String tips;
                        if (TextUtils.isEmpty(response.errorMsg)) {
                            tips = defaultErrorMsg;
                        } else {
                            tips = response.errorMsg;
                        }
                        // The task is failed before handleResult is asked. So it is already failed
                        // even when handleResult takes the error over and no message is shown.
                        LoginFlowManager.failTask(ticketTask, LoginResult.ofError(errorCode, tips));
                        JSONObject data = null;
                        // data is the "data" object of the raw server JSON, or null when there is
                        // none. Here rawJson is read from the query object, while the three other
                        // error paths read it straight from the response.
                        if (response.queryObj.rawJson != null) {
                            data = response.queryObj.rawJson.optJSONObject("data");
                        }
                        // extraInfo carries the entered password and the ticket to handleResult. A
                        // JSONException is only printed, and handleResult still runs with whatever
                        // keys were put before it.
                        JSONObject extraInfo = new JSONObject();
                        try {
                            extraInfo.put("password", password);
                            extraInfo.put("verify_ticket", verifyTicket);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // no error message when the flow takes the error over
                        if (LoginFlowManager.handleResult(ticketTask, 114, errorCode, tips, extraInfo, data)) {
                            return;
                        }
                        view.showError(tips);
                    }
                }
            });
        } else if ("change_password_by_email".equals(changePasswordType)) {
            // The mail change passes the password first and the ticket third. Its handleResult
            // code below is 115, where the mobile branch uses 114.
            emailApi.changePassword(password, null, verifyTicket, null, new EmailChangePasswordCallback() {

                @Override
                public void onError(BaseApiResponse response, int errorCode) {
                    onError((EmailChangePasswordResponse) response, errorCode);
                }

                // This overload and the onSuccess below take the concrete response type and have
                // no @Override. They are reached only through the casts in the overridden
                // onError(BaseApiResponse, int) and onResponse.
                public void onError(EmailChangePasswordResponse response, int errorCode) {
                    if (hasView()) {
                        view.hideLoading();
                        String tips;
                        if (TextUtils.isEmpty(response.errorMsg)) {
                            tips = defaultErrorMsg;
                        } else {
                            tips = response.errorMsg;
                        }
                        LoginFlowManager.failTask(ticketTask, LoginResult.ofError(errorCode, tips));
                        JSONObject data = null;
                        if (response.rawJson != null) {
                            data = response.rawJson.optJSONObject("data");
                        }
                        JSONObject extraInfo = new JSONObject();
                        try {
                            extraInfo.put("password", password);
                            extraInfo.put("verify_ticket", verifyTicket);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (LoginFlowManager.handleResult(ticketTask, 115, errorCode, tips, extraInfo, data)) {
                            return;
                        }
                        view.showError(tips);
                    }
                }

                @Override
                public void onResponse(BaseApiResponse response) {
                    onSuccess((EmailChangePasswordResponse)response);
                }

                public void onSuccess(EmailChangePasswordResponse response) {
                    if (hasView()) {
                        view.hideLoading();
                        LoginFlowManager.succeedTask(ticketTask);
                        view.showToast(context.getString(R.string.account_x_change_password_success));
                        view.getHostCallback().finishFlow(false);
                    }
                }
            });

        }
    }

    /**
     * Resets with the entered password and the ticket, branching on the same type strings as
     * changePassword. On success the task succeeds and the router exits without a toast, unlike
     * changePassword.
     */
    @Override
    public void resetPassword(final String password) {
        view.showLoading();
        AccountLogger.error("ChangePasswordPresenter", "reset password with ticket: " + !TextUtils.isEmpty(verifyTicket));
        if ("change_password_by_mobile".equals(changePasswordType)) {
            // The mobile reset sends the password and ticket directly, with no extra map, unlike
            // the mobile change.
            accountApi.resetPassword(password, verifyTicket, new ResetPasswordCallback() {

                @Override
                public void onResponse(BaseApiResponse response) {
                    onSuccess((ResetPasswordResult) response);
                }

                public void onSuccess(ResetPasswordResult response) {
                    if (hasView()) {
                        view.hideLoading();
                        LoginFlowManager.succeedTask(ticketTask);
                        view.getHostCallback().finishFlow(false);
                    }
                }

                @Override
                public void onError(ResetPasswordResult response, int errorCode) {
                    if (hasView()) {
                        view.hideLoading();
                        String tips;
                        if (TextUtils.isEmpty(response.errorMsg)) {
                            tips = defaultErrorMsg;
                        } else {
                            tips = response.errorMsg;
                        }
                        LoginFlowManager.failTask(ticketTask, LoginResult.ofError(errorCode, tips));
                        JSONObject data = null;
                        if (response.rawJson != null) {
                            data = response.rawJson.optJSONObject("data");
                        }
                        JSONObject extraInfo = new JSONObject();
                        try {
                            // The password argument goes under the "password" key here, so
                            // handleResult sees the same keys as in changePassword.
                            extraInfo.put("password", password);
                            extraInfo.put("verify_ticket", verifyTicket);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reset errors use 112 for mobile and 113 for mail, where change errors
                        // use 114 and 115. The rest of the error handling is the same in all four.
                        if (LoginFlowManager.handleResult(ticketTask, 112, errorCode, tips, extraInfo, data)) {
                            return;
                        }
                        view.showError(tips);
                    }
                }
            });
        } else if ("change_password_by_email".equals(changePasswordType)) {
            // The casts on the two nulls choose the resetPassword overload that takes a map and
            // then a string before the callback.
            emailApi.resetPassword(password, verifyTicket, (Map) null, (String) null,
                    new ResetPasswordCallback() {

                        @Override
                        public void onError(ResetPasswordResult response, int errorCode) {
                            if (hasView()) {
                                view.hideLoading();
                                String tips;
                                if (TextUtils.isEmpty(response.errorMsg)) {
                                    tips = defaultErrorMsg;
                                } else {
                                    tips = response.errorMsg;
                                }
                                LoginFlowManager.failTask(ticketTask, LoginResult.ofError(errorCode, tips));
                                JSONObject data = null;
                                if (response.rawJson != null) {
                                    data = response.rawJson.optJSONObject("data");
                                }
                                JSONObject extraInfo = new JSONObject();
                                try {
                                    extraInfo.put("password", password);
                                    extraInfo.put("verify_ticket", verifyTicket);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (LoginFlowManager.handleResult(ticketTask, 113, errorCode, tips, extraInfo, data)) {
                                    return;
                                }
                                view.showError(tips);
                            }
                        }

                        @Override
                        public void onResponse(BaseApiResponse response) {
                            onSuccess((ResetPasswordResult)response);
                        }

                        public void onSuccess(ResetPasswordResult response) {
                            if (hasView()) {
                                view.hideLoading();
                                LoginFlowManager.succeedTask(ticketTask);
                                view.getHostCallback().finishFlow(false);
                            }
                        }
                    });

        }
    }

}
