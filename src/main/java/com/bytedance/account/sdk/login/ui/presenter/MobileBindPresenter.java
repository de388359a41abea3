/*
 * Sends the SMS code to bind a mobile number the user typed. sendSmsCode joins the country code
 * and number, and rejects a number that has a China country code but fails isValidPhoneNumber;
 * otherwise it calls SmsApi. On success it opens page 1000 with the number, area code, enterFrom
 * and origin page 51. On failure it reports to monitoring, offers the error to
 * LoginFlowManager.handleResult, and otherwise builds an already-bound dialog or shows a plain
 * error. onCreate must run first, since it loads the verify task, enterFrom and the request config
 * type.
 */
package com.bytedance.account.sdk.login.ui.presenter;

import com.bytedance.sdk.account.ApiResponse;
import com.bytedance.sdk.account.ResponseCallback;
import com.bytedance.sdk.account.core.SmsApi;
import com.bytedance.sdk.account.request.SendCodeRequest;
import com.bytedance.sdk.account.sms.SendCodeResponse;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract.MobileBindContract;
import com.bytedance.account.sdk.login.ui.widget.TipsDialog;
import com.bytedance.heycan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileBindPresenter extends BaseBindPresenter<MobileBindContract.View2>
        implements MobileBindContract.Presenter {

    /**
     * Forwarded as enter_from to page 1000 after a successful send.
     */
    public String enterFrom;

    public MobileBindPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        // enterFrom is read only from the arguments; otherwise it keeps whatever was assigned to
        // the public field.
        if (arguments != null) {
            enterFrom = arguments.getString("enter_from");
        }
        // Called on the SendCodeRequest class rather than on an instance, before any code is sent.
        SendCodeRequest.setConfigType(checkConfigType());
    }

    @Override
    public void sendSmsCode(final String countryCode, final String mobile, boolean needNextRoute) {
        // Plain concatenation, e.g. "+86" and "1234" give "+861234"; this full form is what gets
        // validated and sent.
        final String fullMobile = countryCode + mobile;
        // Numbers without a China country code skip validation and go straight to the request.
        if (CommonUtils.hasChinaCountryCode(fullMobile) && !CommonUtils.isValidPhoneNumber(fullMobile)) {
            if (hasView()) {
                view.showError(context.getString(R.string.account_x_mobile_num_error_tips));
            }
            return;
        }
        KeyboardUtils.hideKeyboard(context);
        // Loading stays visible until one of the callbacks hides it.
        view.showLoading();
        // Request type 8 matches the 8 reported to monitoring in both callbacks.
        SmsApi.getInstance().sendCode(new SendCodeRequest.Builder(fullMobile, 8).build(),
                new ResponseCallback<SendCodeResponse>() {
                    @Override
                    public void onSuccess(ApiResponse<SendCodeResponse> response) {
                        // Navigation needs a live view, but the success report below is sent
                        // either way.
                        if (hasView()) {
                            view.hideLoading();
                            view.hideErrorTip();

                            Bundle args = new Bundle();
                            // The number and area code are passed separately, as they were
                            // entered.
                            args.putInt("from_account_page", 51);
                            args.putString("mobile_num", mobile);
                            args.putString("area_code", countryCode);
                            args.putString("enter_from", enterFrom);
                            view.getHostCallback().showFragment(1000, args);
                        }
                        MonitorUtils.sendSms(verifyTask, false, 8, "text", true, 0, null);
                    }

                    @Override
                    public void onError(ApiResponse<SendCodeResponse> response) {
                        // Unlike the success path, the whole failure path, monitoring included, is
                        // skipped once the view is gone.
                        if (hasView()) {
                            view.hideLoading();

                            String message = response.errorMsg;
                            if (TextUtils.isEmpty(message)) {
                                // An empty server message falls back to the base presenter's
                                // defaultErrorMsg.
                                message = defaultErrorMsg;
                            }
                            MonitorUtils.sendSms(verifyTask, false, 8, "text", false, response.error, message);
                            // Extra data is the "data" object of response.body.json, or null when
                            // that is null.
                            JSONObject data = response.body.json != null ?
                                    response.body.json.optJSONObject("data") : null;

                            JSONObject jsonData = new JSONObject();
                            // A JSONException is only logged, and the flow continues with whatever
                            // jsonData holds.
                            try {
                                jsonData.put("mobile", fullMobile);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Passes apiId 100 with the mobile and the server's data object; when
                            // this returns true, no dialog or message is shown here.
                            if (LoginFlowManager.handleResult(verifyTask, 100, response.error, message, jsonData, data)) {
                                return;
                            }
                            // Codes 1057 and 1001 get the already-bound dialog. Cancel finishes
                            // the flow only if the view binds during a login, and the positive
                            // button returns to number input.
                            if ((response.error == 1057 || response.error == 1001)) {
                                // Stored in the inherited dialog field so that onDestroy can
                                // dismiss it.
                                dialog = new TipsDialog.Builder(context)
                                        .setTitle(context.getResources().getString(R.string.account_x_conflict_mobile_is_bind))
                                        .setMessage(message)
                                        .setNegativeButton(context.getResources().getString(R.string.account_x_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Outside a bind-during-login flow, cancel does
                                                        // nothing further here.
                                                        if (view.isBindLogin()) {
                                                            view.getHostCallback().finishFlow(false);
                                                        }

                                                    }
                                                })
                                        .setPositiveButton(context.getResources().getString(R.string.account_x_conflict_change_mobile_num),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Clears the typed number so that the user can enter
                                                        // another one.
                                                        view.clearMobileInput();
                                                    }
                                                }).setTextColors(view.getThemeStyle())
                                        .create();
                            } else {
                                // Any other error code shows the message through the view.
                                view.showError(message);
                            }
                        }
                    }
                });
    }
}
