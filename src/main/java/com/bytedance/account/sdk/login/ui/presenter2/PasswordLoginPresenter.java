/*
 * Runs the password login screen. loginWithPassword picks one of three login calls, depending on
 * whether the account passes the phone-number check and on category. Each callback hides loading
 * while the view exists, then either marks loginSession succeeded and finishes the host flow, or
 * hands off to handlePasswordLoginError. That handler either builds a tips dialog whose
 * forget-password button leads into startPasswordReset, or fails the session and lets
 * LoginFlowManager take over before falling back to a toast. The reset runs through TicketTask,
 * and resetCallback finishes the flow only if the account API reports a login afterwards.
 */
package com.bytedance.account.sdk.login.ui.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.callback.FlowListener;
import com.bytedance.account.sdk.login.callback.FlowListenerAdapter;
import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.flow.task.TicketTask;
import com.bytedance.account.sdk.login.model.SimpleRequest;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract3.MobileLoginContract;
import com.bytedance.account.sdk.login.ui.widget.TipsDialog;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.AccountLoginService;
import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.mobile.callback.login.MobilePasswordLoginCallback;
import com.bytedance.sdk.account.mobile.callback.login.PasswordLoginCallback;
import com.bytedance.sdk.account.mobile.query.MobilePasswordLoginObj;
import com.bytedance.sdk.account.mobile.query.PasswordLoginObj;
import com.bytedance.sdk.account.model.UserInfo;
import com.bytedance.sdk.account.impl.AccountApiProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登录
 */
public class PasswordLoginPresenter extends BaseLoginPresenter<MobileLoginContract.View2>
        implements MobileLoginContract.Presenter {

    /**
     * Holds the dialog built in the 1034 branch of handlePasswordLoginError so onDestroy can
     * dismiss it. Each new 1034 error replaces it.
     */
    private TipsDialog dialog;

    public PasswordLoginPresenter(Context context) {
        super(context);
    }

    @Override
    public void startPasswordReset(String account) {
        // The request uses the login manager's default interceptor and reports back through
        // resetCallback, which decides on completion whether the reset ended with the user logged
        // in.
        SimpleRequest request = new SimpleRequest.Builder()
                .setInterceptor(LoginManager.getInstance().getDefaultInterceptor())
                .setListener(resetCallback).build();
        Bundle bundle = new Bundle();
        // TicketTask gets the account through the bundle. When the reset starts from the error
        // dialog, this is the account the failed login used.
        bundle.putString("account_text", account);
        TicketTask.start(context, request, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a dialog that is on screen is dismissed and cleared when the presenter is
        // destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void loginWithPassword(String account, String pwd, int category) {
        // Kept in a final local so the anonymous callbacks below can pass it to the error handler.
        final String phoneNum = account;
        // Every callback below hides this loading state, but only while hasView() is true, because
        // the view may detach before a request returns.
        view.showLoading();
        MonitorUtils.loginSubmit("password", null);
        // Accounts that pass the phone-number check go through the presenter's accountApi. Any
        // other string goes through AccountLoginService instead.
        if (CommonUtils.isValidPhoneNumber(account)) {
            // A category of 1 selects mobilePasswordLogin. Every other value uses passwordLogin
            // with the same account, password and null third argument.
            if (category != 1) {
                accountApi.passwordLogin(account, pwd, (String) null, new PasswordLoginCallback() {
                    @Override
                    public void onResponse(BaseApiResponse response) {
                        // onResponse forwards every response to onSuccess through an unchecked
                        // cast, so the success path below handles it.
                        onSuccess((MobileApiResponse) response);
                    }

                    @Override
                    public void onSuccess(MobileApiResponse<PasswordLoginObj> data) {
                        if (hasView()) {
                            view.hideLoading();
                            // Logs a successful password login with the server's isNewUser flag
                            // and code 0, before the session is marked succeeded.
                            MonitorUtils.loginResult("password", null, true, data.result.userInfo.isNewUser, 0, null);
                            LoginFlowManager.succeedTask(loginSession);
                            // finishFlow(false) ends the host's login flow. Every success path in
                            // this presenter ends with this same call.
                            view.getHostCallback().finishFlow(false);
                        }
                    }

                    @Override
                    public void onError(MobileApiResponse<PasswordLoginObj> response, int code) {
                        if (hasView()) {
                            view.hideLoading();
                            // The captured account goes to the shared error handler together with
                            // the raw server JSON, the message and the code.
                            handlePasswordLoginError(phoneNum, response.result.rawResult, response.errorMsg, code);
                        }
                    }
                });
            } else {
                // Handled the same way as the passwordLogin branch, with MobilePasswordLoginObj as
                // the result type.
                accountApi.mobilePasswordLogin(account, pwd, (String) null, new MobilePasswordLoginCallback() {
                    @Override
                    public void onResponse(BaseApiResponse response) {
                        onSuccess((MobileApiResponse) response);
                    }

                    @Override
                    public void onSuccess(MobileApiResponse<MobilePasswordLoginObj> data) {
                        if (hasView()) {
                            view.hideLoading();
                            MonitorUtils.loginResult("password", null, true, data.result.userInfo.isNewUser, 0, null);
                            LoginFlowManager.succeedTask(loginSession);
                            view.getHostCallback().finishFlow(false);
                        }
                    }

                    @Override
                    public void onError(MobileApiResponse<MobilePasswordLoginObj> response, int code) {
                        if (hasView()) {
                            view.hideLoading();
                            handlePasswordLoginError(phoneNum, response.result.rawResult, response.errorMsg, code);
                        }
                    }
                });
            }


        } else {
            // This path uses the AccountLoginService singleton rather than accountApi, but its
            // success and error handling match the phone branches.
            AccountLoginService.getInstance().passwordLogin(account, pwd, null, new PasswordLoginCallback() {
                @Override
                public void onResponse(BaseApiResponse response) {
                    onSuccess((MobileApiResponse) response);
                }

                @Override
                public void onSuccess(MobileApiResponse<PasswordLoginObj> data) {
                    if (hasView()) {
                        view.hideLoading();
                        MonitorUtils.loginResult("password", null, true, data.result.userInfo.isNewUser, 0, null);
                        LoginFlowManager.succeedTask(loginSession);
                        view.getHostCallback().finishFlow(false);
                    }
                }

                @Override
                public void onError(MobileApiResponse<PasswordLoginObj> response, int code) {
                    if (hasView()) {
                        view.hideLoading();
                        handlePasswordLoginError(phoneNum, response.result.rawResult, response.errorMsg, code);
                    }
                }
            });
        }
    }

    /**
     * An empty message is replaced by defaultErrorMsg before anything is reported. Code 1034
     * builds a dialog: cancel closes the page, and forget-password starts a reset through
     * startPasswordReset. That branch does not fail loginSession. Every other code fails the
     * session first, then gives LoginFlowManager.handleResult a chance to take over.
     */
    public void handlePasswordLoginError(final String phoneNum, JSONObject rawResult, String msg, int code) {
        if (TextUtils.isEmpty(msg)) {
            msg = defaultErrorMsg;
        }
        // Every error is logged as a failed password login with isNewUser false, including the
        // dialog case.
        MonitorUtils.loginResult("password", null, false, false, code, msg);

        if (code == 1034) {
            // The title and button labels come from string resources. The message is the server
            // text, or defaultErrorMsg when that text was empty.
            dialog = new TipsDialog.Builder(context)
                    .setTitle(context.getString(R.string.account_x_login_fail))
                    .setMessage(msg)
                    .setNegativeButton(context.getResources().getString(R.string.account_x_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    view.getHostCallback().finishFlow(false);
                                }
                            })
                    .setPositiveButton(context.getString(R.string.account_x_forget_password),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The captured account seeds the reset request, so the reset
                                    // flow starts with the account that just failed.
                                    startPasswordReset(phoneNum);
                                }
                            })
                    .create();
        } else {


            LoginFlowManager.failTask(loginSession, LoginResult.ofError(code, msg));

            // Only the "data" object of the raw server JSON is passed on. A null rawResult passes
            // null.
            JSONObject data = rawResult != null ? rawResult.optJSONObject("data") : null;

            // extra carries the attempted account to LoginFlowManager.handleResult.
            JSONObject extra = new JSONObject();
            try {
                extra.put("account", phoneNum);
            } catch (JSONException e) {
                // A JSONException here is only printed, so handleResult still runs with whatever
                // extra holds.
                e.printStackTrace();
            }
            // The constant 109 goes in with the code, message, extra and data. A true return means
            // handleResult consumed the error, and the method returns before the toast.
            if (LoginFlowManager.handleResult(loginSession, 109,
                    code, msg, extra, data)) {
                return;
            }

            // Reached only when nothing took over. The message appears as a toast and the user
            // stays on the page.
            view.showToast(msg);
        }
    }

    /**
     * Listener for the TicketTask started by startPasswordReset. Only onComplete is overridden, so
     * other FlowListener events fall through to the adapter.
     */
    private final FlowListener resetCallback = new FlowListenerAdapter() {
        @Override
        public void onComplete() {
            if (!hasView()) {
                return;
            }
            // After the reset flow, the login state is read back from the account API rather than
            // from anything passed to onComplete.
            AccountApi ttApi = AccountApiProvider.getAccountApi(context);
            // If the reset did not leave the user logged in, nothing happens and the password page
            // stays open.
            if (ttApi.isLogin()) {
                LoginFlowManager.succeedTask(loginSession);
                UserInfo userInfo = ttApi.getUserInfo();
                // The null check on userInfo reports isNewUser as false when no user info is
                // available.
                MonitorUtils.loginResult("reset_password", "reset_password",
                        "reset_password", null, true, userInfo != null && userInfo.isNewUser, 0, null);
                view.getHostCallback().finishFlow(false);
            }
        }
    };
}
