/*
 * Drives the phone-number screens of an account flow. Each action method shows loading and calls
 * one AccountService operation; its callback then updates the view, reports to the flow manager
 * and monitor, or routes to another screen. The shared state is a verification ticket. It comes
 * from the screen arguments or from a successful code check, which also hands it to the next
 * screen, and the send-with-ticket, change and send-bind-code calls pass it along. The
 * change-mobile task from the flow manager goes into every monitor and result call. Every onError
 * handler follows one pattern: fall back to a default message, take the nested "data" object, then
 * show the message only if the flow manager did not handle the error.
 */
package com.bytedance.account.sdk.login.ui.mobile.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.callback.JsonResultHandler;
import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.flow.task.ChangeMobileTask;
import com.bytedance.account.sdk.login.model.ExtraRequest;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract2.SendCodeContract;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessPresenter;
import com.bytedance.account.sdk.login.ui.widget.TipsDialog;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.AccountCallback;
import com.bytedance.sdk.account.AccountResponse;
import com.bytedance.sdk.account.api.callback.BindMobileCallback;
import com.bytedance.sdk.account.api.callback.CheckMobileCallback;
import com.bytedance.sdk.account.api.model.ApiResponse;
import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.model.VerifyMobileResponse;
import com.bytedance.sdk.account.api.response.BindMobileResponse;
import com.bytedance.sdk.account.api.response.CheckMobileResponse;
import com.bytedance.sdk.account.request.SendCodeRequest;
import com.bytedance.sdk.account.mobile.model.ChangeMobileResult;
import com.bytedance.sdk.account.mobile.query.callback.ChangeMobileCallback;
import com.bytedance.sdk.account.mobile.query.callback.VerifyMobileCallback;
import com.bytedance.sdk.account.model.MobileCodeResult;
import com.bytedance.sdk.account.service.AccountService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the send-code view contract. The view, context, hasView and defaultErrorMsg
 * members it uses are inherited from BaseBusinessPresenter, since this class does not declare
 * them.
 */
public class MobileActionPresenter extends BaseBusinessPresenter<SendCodeContract.View2> implements SendCodeContract.Presenter {

    /**
     * Null until onCreate finds it in the arguments or verifyMobileCode succeeds. Callers send it
     * as-is, null included.
     */
    public String verifyMobileTicket;
    public ChangeMobileTask changeMobileTask;
    /**
     * Holds the last dialog built by bindMobile or checkMobileUsable. Each build replaces the
     * reference, so onDestroy can reach only the most recent one.
     */
    public TipsDialog dialog;

    public MobileActionPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        if (arguments != null) {
            // The ticket is read from the arguments here so that sendCodeWithTicket, changeMobile
            // and sendBindCode send it. The key must match the one written in verifyMobileCode.
            this.verifyMobileTicket = arguments.getString("verify_mobile_ticket");
        }
        // The task can be null. It is passed as-is to the monitor and error helpers, and
        // bindMobile checks it before reading its config.
        this.changeMobileTask = LoginFlowManager.getInstance().getChangeMobileTask();
        // The config type is applied through a static call on SendCodeRequest during creation,
        // before any of the send methods below can run.
        SendCodeRequest.setConfigType(checkConfigType());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog here keeps its window from outliving the host being
        // torn down.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void sendCodeToMobile(final String mobile) {
        // The indicator is hidden again in both callbacks, but only while the view is still
        // attached.
        view.showLoading();
        AccountService.sendCode(mobile, new AccountCallback<MobileCodeResult>() {
            @Override
            public void onSuccess(AccountResponse<MobileCodeResult> response) {
                // The reply arrives asynchronously and the screen may already be gone, so all view
                // work waits on this check.
                if (hasView()) {
                    view.hideLoading();
                    view.onSendCodeResult(true);
                    // Success is reported with error code 0 and a null message. The constant 28 is
                    // specific to this send method; the ticket and bind variants pass 20 and 26.
                    MonitorUtils.sendSms(changeMobileTask, true, 28, "text", true, 0, null);
                }
            }

            @Override
            public void onError(AccountResponse<MobileCodeResult> response) {
                if (hasView()) {
                    view.hideLoading();
                    view.onSendCodeResult(false);
                    // TextUtils.isEmpty is true for both null and "", so either case falls back to
                    // defaultErrorMsg.
                    String msg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                    MonitorUtils.sendSms(changeMobileTask, true, 28, "text", false, response.errorCode, msg);

                    JSONObject data = null;
                    // The nested "data" object is read only when raw JSON is present. Otherwise
                    // null is passed on to handleResult.
                    if (response.data.rawJson != null) {
                        data = response.data.rawJson.optJSONObject("data");
                    }
                    // The params tell the flow manager which number failed. Under org.json,
                    // putting a null value removes the key instead of storing null.
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("mobile", mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // handleResult returns true when the flow has handled the error itself, and
                    // only then is the message suppressed. The step number differs per call: 100
                    // for the send-code style calls, 110 for verification, 111 for change, bind
                    // and check.
                    if (!LoginFlowManager.handleResult(changeMobileTask, 100, response.errorCode, msg, jsonParams, data)) {
                        view.showError(msg);
                    }
                }
            }
        });
    }

    @Override
    public void sendCodeWithTicket(final String mobile) {
        view.showLoading();
        // Follows the same path as sendCodeToMobile, but sends the stored ticket with a fixed
        // false flag and reports monitor constant 20.
        AccountService.sendCodeWithTicket(mobile, verifyMobileTicket, false, new AccountCallback<MobileCodeResult>() {
            @Override
            public void onSuccess(AccountResponse<MobileCodeResult> response) {
                if (hasView()) {
                    view.hideLoading();
                    view.onSendCodeResult(true);
                    MonitorUtils.sendSms(changeMobileTask, true, 20, "text", true, 0, null);
                }
            }

            @Override
            public void onError(AccountResponse<MobileCodeResult> response) {
                if (hasView()) {
                    view.hideLoading();
                    view.onSendCodeResult(false);
                    String msg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                    MonitorUtils.sendSms(changeMobileTask, true, 20, "text", false, response.errorCode, msg);

                    JSONObject data = null;
                    if (response.data.rawJson != null) {
                        data = response.data.rawJson.optJSONObject("data");
                    }
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("mobile", mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!LoginFlowManager.handleResult(changeMobileTask, 100, response.errorCode, msg, jsonParams, data)) {
                        view.showError(msg);
                    }
                }
            }
        });
    }

    @Override
    public void verifyMobileCode(final String mobile, final String code) {
        view.showLoading();
        // Only the code and a fixed true flag go to the service. The mobile argument is used
        // solely in the error params.
        AccountService.verifyMobileCode(code, true, new VerifyMobileCallback() {
            @Override
            public void onResponse(BaseApiResponse response) {
                // onResponse funnels into onSuccess by casting. A response of any other runtime
                // type would throw ClassCastException.
                onSuccess((VerifyMobileResponse) response);
            }

            public void onSuccess(VerifyMobileResponse response) {
                if (hasView()) {
                    view.hideLoading();
                    // The new ticket overwrites the field and is also put in the bundle. The next
                    // screen's onCreate reads it back under the same key.
                    verifyMobileTicket = response.ticket;
                    Bundle bundle = new Bundle();
                    bundle.putInt("change_mobile_state", 2);
                    bundle.putString("verify_mobile_ticket", verifyMobileTicket);
                    // The routed screen replaces this one instead of leaving both on the stack.
                    view.getHostCallback().showFlow(100, bundle);
                }
            }

            @Override
            public void onError(VerifyMobileResponse response, int errorCode) {
                if (hasView()) {
                    view.hideLoading();
                    // The entered code is cleared on failure, so the next attempt starts from
                    // empty input.
                    view.clearInput();
                    String msg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                    JSONObject data = null;
                    if (response.rawJson != null) {
                        data = response.rawJson.optJSONObject("data");
                    }
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("mobile", mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!LoginFlowManager.handleResult(changeMobileTask, 110, errorCode, msg, jsonParams, data)) {
                        view.showError(msg);
                    }
                }
            }
        });
    }

    @Override
    public void changeMobile(final String mobile, final String code) {
        view.showLoading();
        // Uses the ticket from an earlier verification. If none was stored, null is passed through
        // unchanged.
        AccountService.changeMobile(
                mobile, code,
                verifyMobileTicket,
                new ChangeMobileCallback() {
                    @Override
                    public void onResponse(BaseApiResponse response) {
                        // This cast is raw, so the generic type of the result is not checked here.
                        onSuccess((ApiResponse) response);
                    }

                    @Override
                    public void onSuccess(ApiResponse<ChangeMobileResult> response) {
                        if (hasView()) {
                            view.hideLoading();
                            // The toast text comes from resources at call time, which needs the
                            // context to still be valid; the hasView guard above precedes it.
                            view.showToast(context.getString(R.string.account_x_change_mobile_success));
                            // The flow is notified before the router exits, while the task and
                            // view are still live.
                            LoginFlowManager.succeedTask(changeMobileTask);
                            view.getHostCallback().finishFlow(false);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<ChangeMobileResult> response, int errorCode) {
                        if (hasView()) {
                            view.hideLoading();
                            view.clearInput();
                            String msg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                            // Failure is reported to the flow before handleResult runs, so the
                            // flow learns of it even when the error is intercepted and no message
                            // is shown.
                            LoginFlowManager.failTask(changeMobileTask, LoginResult.ofError(errorCode, msg));
                            JSONObject data = null;
                            if (response.data.rawJson != null) {
                                data = response.data.rawJson.optJSONObject("data");
                            }
                            JSONObject jsonParams = new JSONObject();
                            try {
                                jsonParams.put("mobile", mobile);
                                // The ticket is added so the flow manager can retry or branch with
                                // it. When the ticket is null, org.json drops the key.
                                jsonParams.put("verify_ticket", verifyMobileTicket);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!LoginFlowManager.handleResult(changeMobileTask, 111, errorCode, msg, jsonParams, data)) {
                                view.showError(msg);
                            }
                        }
                    }
                });
    }

    @Override
    public void sendBindCode(String mobile) {
        view.showLoading();
        AccountService.sendBindCode(mobile, verifyMobileTicket, new AccountCallback<MobileCodeResult>() {
            @Override
            public void onSuccess(AccountResponse<MobileCodeResult> response) {
                if (hasView()) {
                    view.hideLoading();
                    view.onSendCodeResult(true);
                    MonitorUtils.sendSms(changeMobileTask, true, 26, "text", true, 0, null);
                }
            }

            @Override
            public void onError(AccountResponse<MobileCodeResult> response) {
                if (hasView()) {
                    view.hideLoading();
                    view.onSendCodeResult(false);
                    String msg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                    MonitorUtils.sendSms(changeMobileTask, true, 26, "text", false, response.errorCode, msg);

                    JSONObject data = null;
                    if (response.data.rawJson != null) {
                        data = response.data.rawJson.optJSONObject("data");
                    }
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("mobile", mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!LoginFlowManager.handleResult(changeMobileTask, 100, response.errorCode, msg, jsonParams, data)) {
                        view.showError(msg);
                    }
                }
            }
        });
    }

    @Override
    public void bindMobile(final String mobile, final String code) {
        view.showLoading();
        // The ticket is not sent here, unlike sendBindCode.
        AccountService.bindMobile(mobile, code, new BindMobileCallback() {
            @Override
            public void onResponse(BaseApiResponse response) {
                // Casts like the other onResponse methods; any other response type would fail the
                // cast.
                onSuccess((BindMobileResponse) response);
            }

            public void onSuccess(BindMobileResponse response) {
                if (hasView()) {
                    view.hideLoading();
                    if (changeMobileTask != null) {
                        // This assumes the task's config is an ExtraRequest. Any other type
                        // throws ClassCastException here.
                        ExtraRequest request = (ExtraRequest) changeMobileTask.config;
                        JsonResultHandler handler = request.resultHandler;
                        // Example: when rawJson is null, the handler gets the status and a null
                        // json, and it can still claim the response by returning true.
                        JSONObject json = response.rawJson == null ? null : response.rawJson.optJSONObject("data");
                        // A registered handler may take over instead of the default conflict dialog
                        if (handler != null && handler.handleJson(response.status, json)) {
                            return;
                        }
                    }
                    // Any success not claimed by a handler, including every success when the task
                    // is null, builds the conflict dialog. It is only created here and kept in the
                    // field so onDestroy can dismiss it. The positive button goes back a step; the
                    // negative button ends the flow without success.
                    dialog = new TipsDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.account_x_conflict_mobile_is_bind))
                            .setMessage(context.getString(R.string.account_x_mobile_is_bind_to_other_account_tip))
                            .setPositiveButton(context.getResources().getString(R.string.account_x_conflict_change_mobile_num), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    view.getHostCallback().goBack();
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.account_x_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    view.getHostCallback().finishFlow(false);
                                }
                            })
                            .setTextColors(view.getThemeStyle())
                            .create();
                }
            }

            @Override
            public void onError(BindMobileResponse response, int errorCode) {
                if (hasView()) {
                    view.hideLoading();
                    view.clearInput();
                    String msg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                    // As in changeMobile, the task is failed before handleResult runs, so an
                    // intercepted error still marks the task failed.
                    LoginFlowManager.failTask(changeMobileTask, LoginResult.ofError(errorCode, msg));

                    JSONObject data = null;
                    if (response.rawJson != null) {
                        data = response.rawJson.optJSONObject("data");
                    }
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("mobile", mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This uses step 111, the same as changeMobile and checkMobileUsable.
                    if (!LoginFlowManager.handleResult(changeMobileTask, 111, errorCode, msg, jsonParams, data)) {
                        view.showError(msg);
                    }
                }
            }
        });
    }

    @Override
    public void checkMobileUsable(final String mobile, final String action) {
        // Unlike the other action methods, this one does not call showLoading first, though both
        // callbacks call hideLoading.
        AccountService.checkMobileUsable(mobile, new CheckMobileCallback() {
            @Override
            public void onResponse(BaseApiResponse response) {
                onSuccess((CheckMobileResponse) response);
            }

            public void onSuccess(CheckMobileResponse response) {
                if (hasView()) {
                    view.hideLoading();

                    // Traced cases: checked true and available false build the warning dialog.
                    // Checked true and available true open the web page, and so does checked
                    // false, whatever available is.
                    if (response.checked && !response.available) {
                        dialog = new TipsDialog.Builder(context)
                                .setTitle(context.getResources().getString(R.string.account_x_check_mobile_available_title))
                                .setMessage(context.getString(R.string.account_x_check_mobile_available_content))
                                .setPositiveButton(context.getResources().getString(R.string.account_x_label_confirm), new DialogInterface.OnClickListener() {
                                    // The confirm listener does nothing of its own.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setTextColors(view.getThemeStyle())
                                .create();
                    } else {
                        // The raw map carries the number and the unusable ticket to openWebPage
                        // for the given action. The ticket may be null when the number was not
                        // flagged.
                        Map extra = new HashMap<>();
                        extra.put("mobile", mobile);
                        extra.put("unusable_ticket", response.unusableTicket);
                        MobileActionPresenter.this.openWebPage(action, extra);
                    }
                }
            }

            @Override
            public void onError(CheckMobileResponse response, int errorCode) {
                if (hasView()) {
                    view.hideLoading();
                    // The input is cleared on every error, even when the flow manager intercepts
                    // the message.
                    view.clearInput();
                    String msg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                    // The task is failed before handleResult, matching bindMobile and
                    // changeMobile.
                    LoginFlowManager.failTask(changeMobileTask, LoginResult.ofError(errorCode, msg));
                    JSONObject data = null;
                    if (response.rawJson != null) {
                        data = response.rawJson.optJSONObject("data");
                    }
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("mobile", mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!LoginFlowManager.handleResult(changeMobileTask, 111, errorCode, msg, jsonParams, data)) {
                        view.showError(msg);
                    }
                }
            }
        });
    }

}
