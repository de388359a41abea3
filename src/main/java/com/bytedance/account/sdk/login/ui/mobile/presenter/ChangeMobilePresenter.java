/*
 * Runs the change of an account's mobile number. submitMobile asks the server whether verification
 * is needed; it then shows the verify view or sends a code to the new number via bindMobile.
 * sendCodeToNewMobile and verifyNewMobile send codes with verifyTicket, the ticket that onCreate,
 * checkMobileBinding and requestVerifyTicket store. Each successful send opens fragment 1001 with
 * change_mobile_state 1, 2 or 3 to mark its path. Every callback stops once the view is gone, and
 * every error goes first to LoginFlowManager.handleResult, with an inline message only when that
 * returns false.
 */
package com.bytedance.account.sdk.login.ui.mobile.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.callback.JsonResultHandler;
import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.task.ChangeMobileTask;
import com.bytedance.account.sdk.login.model.ExtraRequest;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract2.ChangeMobileContract;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessPresenter;
import com.bytedance.account.sdk.login.ui.widget.TipsDialog;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.AccountCallback;
import com.bytedance.sdk.account.AccountResponse;
import com.bytedance.sdk.account.api.callback.MobileVerifyCallback;
import com.bytedance.sdk.account.api.response.MobileVerifyResponse;
import com.bytedance.sdk.account.mobile.MobileApi;
import com.bytedance.sdk.account.model.MobileCodeResult;
import com.bytedance.sdk.account.request.SendCodeRequest;
import com.bytedance.sdk.account.service.AccountService;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobilePresenter extends BaseBusinessPresenter<ChangeMobileContract.View2> implements ChangeMobileContract.Presenter {

    /**
     * May come from the arguments or from either verify check; a failed check resets it to null.
     * It is sent with code requests and forwarded to the next screen.
     */
    public String verifyTicket;

    /**
     * Set only by the verify-check callbacks; used in monitor calls and returned by isNeedVerify.
     */
    public boolean needVerify;

    /**
     * Taken from LoginFlowManager in onCreate and passed to monitoring and handleResult; the
     * conflict branch checks it for null before use.
     */
    public ChangeMobileTask changeMobileTask;

    /**
     * Holds the conflict dialog built in sendCodeToNewMobile so onDestroy can dismiss it.
     */
    public TipsDialog conflictDialog;

    public ChangeMobilePresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        if (arguments != null) {
            // Only the ticket is read from the arguments here. needVerify starts as false.
            verifyTicket = arguments.getString("verify_mobile_ticket");
        }
        changeMobileTask = LoginFlowManager.getInstance().getChangeMobileTask();
        // Sets the config type on SendCodeRequest in onCreate, before any code request from this
        // presenter.
        SendCodeRequest.setConfigType(checkConfigType());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the presenter.
        if (conflictDialog != null) {
            if (conflictDialog.isShowing()) {
                conflictDialog.dismiss();
            }
        }
    }

    @Override
    public boolean isNeedVerify() {
        return needVerify;
    }

    @Override
    public void submitMobile(String areaCode, String newMobile) {
        checkMobileBinding(areaCode, newMobile);
    }

    private void checkMobileBinding(String areaCode, String newMobile) {
        view.showLoading();
        // The check uses area code and number joined without a separator, the same form as every
        // send request below.
        final String mobile = areaCode + newMobile;
        MonitorUtils.changeMobileSubmit(false, "change_origin_bind");
        MobileApi.checkNeedVerifyByMobile(mobile, new MobileVerifyCallback() {
            @Override
            public void onSuccess(MobileVerifyResponse response) {

                if (!hasView()) {
                    return;
                }
                needVerify = response.needVerify;
                verifyTicket = response.ticket;
                // Verification is shown only when it is needed and a ticket came back. A
                // needVerify of true with an empty ticket falls through to bindMobile as if no
                // check were needed.
                if (needVerify && !TextUtils.isEmpty(verifyTicket)) {
                    view.showVerifyView();
                    view.hideLoading();
                    MonitorUtils.changeMobileResult(true, "change_origin_bind", true, 0, null);
                } else {
                    // Loading stays visible: bindMobile shows it again and hides it in its own
                    // callbacks.
                    bindMobile(areaCode, newMobile);
                }
            }

            @Override
            public void onError(MobileVerifyResponse response, int errorCode) {
                if (!hasView()) {
                    return;
                }
                // A failed check clears both fields so an older ticket is not reused, then
                // continues as if no verification were needed.
                needVerify = false;
                verifyTicket = null;
                bindMobile(areaCode, newMobile);
            }
        });
    }

    // 绑定新手机号
    public void bindMobile(String areaCode, String newMobile) {
        // Sends a code without a ticket; on success it opens fragment 1001 with
        // change_mobile_state 1 and the raw number and area code.
        final String mobile = areaCode + newMobile;
        KeyboardUtils.hideKeyboard(context);
        view.showLoading();
        AccountService.sendCode(mobile, new AccountCallback<MobileCodeResult>() {
            @Override
            public void onSuccess(AccountResponse<MobileCodeResult> response) {
                if (!hasView()) {
                    return;
                }
                view.hideLoading();

                view.hideErrorTip();
                Bundle args = new Bundle();
                args.putString("mobile_num", newMobile);
                args.putString("area_code", areaCode);
                args.putInt("change_mobile_state", 1);
                view.getHostCallback().showFragment(1001, args);
                MonitorUtils.sendSms(changeMobileTask, false, 28, "text", true, 0, null);
                MonitorUtils.changeMobileResult(false, "change_origin_bind", true, 0, null);

            }

            @Override
            public void onError(AccountResponse<MobileCodeResult> response) {
                if (!hasView()) {
                    return;
                }
                view.hideLoading();

                // A server message that is null or empty is replaced by defaultErrorMsg, both for
                // monitoring and for display.
                String errorMsg = TextUtils.isEmpty(response.errorMsg)? defaultErrorMsg : response.errorMsg;

                MonitorUtils.sendSms(changeMobileTask, false, 28, "text", false, response.error, errorMsg);
                MonitorUtils.changeMobileResult(false, "change_origin_bind", false, response.error, errorMsg);

                // When rawJson is null, handleResult receives null data; the extra JSON always
                // carries the combined mobile.
                JSONObject data = response.apiResponse.rawJson != null ? response.apiResponse.rawJson.optJSONObject("data") : null;
                final JSONObject extra = new JSONObject();
                try {
                    extra.put("mobile", mobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // handleResult gets first chance at the error; true means it has handled it, so no
                // inline message appears.
                if(LoginFlowManager.handleResult(changeMobileTask, 100, response.error, errorMsg, extra, data)){
                    return;
                }

                view.showToast(errorMsg);
            }
        });

    }

    // 向新手机号发送验证码
    @Override
    public void sendCodeToNewMobile(String areaCode, String newMobile) {
        final String mobile = areaCode + newMobile;
        KeyboardUtils.hideKeyboard(context);
        view.showLoading();
        // Logs only whether a ticket exists; the ticket may be null after a failed check.
        AccountLogger.error("ChangeMobilePresenter", "send code to new mobile, has ticket: " + !TextUtils.isEmpty(verifyTicket));
        MonitorUtils.changeMobileSubmit(needVerify, "change_new_bind");
        AccountService.sendCodeWithTicket(mobile, verifyTicket, false, new AccountCallback<MobileCodeResult>() {
            @Override
            public void onSuccess(AccountResponse<MobileCodeResult> response) {
                if (!hasView()) {
                    return;
                }
                view.hideLoading();
                view.hideErrorTip();
                Bundle args = new Bundle();
                args.putString("mobile_num", newMobile);
                args.putString("area_code", areaCode);
                // State 2 also forwards the ticket so the next screen can use it.
                args.putInt("change_mobile_state", 2);
                args.putString("verify_mobile_ticket", verifyTicket);
                view.getHostCallback().showFragment(1001, args);

                MonitorUtils.sendSms(changeMobileTask, false, 20, "text", true, 0, null);
                MonitorUtils.changeMobileResult(needVerify, "change_new_bind", true, 0, null);
            }

            @Override
            public void onError(AccountResponse<MobileCodeResult> response) {
                if (!hasView()) {
                    return;
                }
                view.hideLoading();
                String errorMsg = TextUtils.isEmpty(response.errorMsg)? defaultErrorMsg : response.errorMsg;
                MonitorUtils.sendSms(changeMobileTask, false, 20, "text", false, response.error, errorMsg);
                MonitorUtils.changeMobileResult(needVerify, "change_new_bind", false, response.error, errorMsg);

                JSONObject data = response.apiResponse.rawJson != null ? response.apiResponse.rawJson.optJSONObject("data") : null;
                final JSONObject extra = new JSONObject();
                try {
                    extra.put("mobile", mobile);
                    extra.put("verify_ticket", verifyTicket);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (LoginFlowManager.handleResult(changeMobileTask,
                        100, response.error, errorMsg, extra, data)) {
                    return;
                }

                // Only errors 1057 and 1001 take the conflict path; any other unhandled error is
                // shown inline.
                if(response.error == 1057 || response.error == 1001) {
                    JsonResultHandler handler  = null;
                    if (changeMobileTask != null) {
                        // Precondition: changeMobileTask.config must be an ExtraRequest, or the
                        // cast throws. An enabled handler sends the code with the ticket instead of
                        // building the dialog.
                        handler = ((ExtraRequest) changeMobileTask.config).resultHandler;
                    }

                    // An enabled result handler leads to verifyNewMobile, which sends the bind
                    // code with the ticket instead of asking the user.
                    if (handler != null && handler.isEnabled()) {
                        verifyNewMobile(areaCode, newMobile);
                    } else {
                        Context context = ChangeMobilePresenter.this.context;
                        conflictDialog = new TipsDialog.Builder(context)
                                .setTitle(context.getResources().getString(R.string.account_x_conflict_mobile_is_bind))
                                .setMessage(context.getString(R.string.account_x_mobile_is_bind_to_other_account_tip))
                                .setNegativeButton(context.getResources().getString(R.string.account_x_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel ends the whole flow with false.
                                        ChangeMobilePresenter.this.view.getHostCallback().finishFlow(false);
                                    }
                                })
                                .setPositiveButton(context.getResources().getString(R.string.account_x_conflict_change_mobile_num), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The positive button clears the input so the user can
                                        // enter another number.
                                        view.clearInput();
                                    }
                                })
                                .setTextColors(view.getThemeStyle())
                                .create();
                    }
                } else {
                    view.showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Unlike checkMobileBinding, both outcomes show the verify view. On error it shows with
     * needVerify false and a null ticket.
     */
    @Override
    public void requestVerifyTicket() {
        view.showLoading();
        MobileApi.checkNeedVerify(new MobileVerifyCallback() {
            @Override
            public void onSuccess(MobileVerifyResponse response) {
                if (!hasView()) {
                    return;
                }
                view.hideLoading();
                needVerify = response.needVerify;
                verifyTicket = response.ticket;
                view.showVerifyView();
            }

            @Override
            public void onError(MobileVerifyResponse response, int errorCode) {
                if (!hasView()) {
                    return;
                }
                view.hideLoading();
                needVerify = false;
                verifyTicket = null;

                view.showVerifyView();
            }
        });
    }

    /**
     * Sends a bind code with the stored ticket and, on success, opens fragment 1001 with
     * change_mobile_state 3 and the ticket; failures are reported by sendSms monitoring only.
     */
    public void verifyNewMobile(String areaCode, String newMobile) {
        final String mobile = areaCode + newMobile;
        view.showLoading();
        AccountService.sendBindCode(mobile, verifyTicket, new AccountCallback<MobileCodeResult>() {
            @Override
            public void onSuccess(AccountResponse<MobileCodeResult> response) {
                if (!hasView()) {
                    return;
                }
                view.hideLoading();
                view.hideErrorTip();
                MonitorUtils.sendSms(changeMobileTask, false, 26, "text", true, 0, null);
                Bundle args = new Bundle();
                args.putString("mobile_num", newMobile);
                args.putString("area_code", areaCode);
                args.putInt("change_mobile_state", 3);
                args.putString("verify_mobile_ticket", verifyTicket);
                view.getHostCallback().showFragment(1001, args);
            }

            @Override
            public void onError(AccountResponse<MobileCodeResult> response) {
                if (!hasView()) {
                    return;
                }
                view.hideLoading();
                String errorMsg = TextUtils.isEmpty(response.errorMsg)? defaultErrorMsg : response.errorMsg;
                MonitorUtils.sendSms(changeMobileTask, false, 26, "text", false, response.error, errorMsg);
                JSONObject data = response.apiResponse.rawJson != null ? response.apiResponse.rawJson.optJSONObject("data") : null;
                final JSONObject extra = new JSONObject();
                try {
                    extra.put("mobile", mobile);
                    extra.put("verify_ticket", verifyTicket);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // As in the other send paths, handleResult takes the error first, and the message
                // is shown only if it returns false.
                if(LoginFlowManager.handleResult(changeMobileTask, 100, response.error, errorMsg, extra, data)){
                    return;
                }
                view.showToast(errorMsg);
            }
        });
    }
}
