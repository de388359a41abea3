/*
 * Presenter for the SMS code screen. onCreate takes the carrier from its arguments and sets the
 * SendCodeRequest config type. sendSmsCode checks the number and sends a code of type 24 through
 * SmsApi. On success it opens fragment 1000 with the number, area code and carrier. On failure it
 * reports the error and lets LoginFlowManager handle it before falling back to a toast.
 */
package com.bytedance.account.sdk.login.ui.presenter2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.thirdparty.ThirdPartyLoginHelper;
import com.bytedance.account.sdk.login.ui.contract3.SmsCodeContract;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.ApiResponse;
import com.bytedance.sdk.account.ResponseCallback;
import com.bytedance.sdk.account.core.SmsApi;
import com.bytedance.sdk.account.request.SendCodeRequest;
import com.bytedance.sdk.account.sms.SendCodeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码Presenter类
 */
public class SendSmsCodePresenter extends BaseLoginPresenter<SmsCodeContract.View2>
        implements ThirdPartyLoginHelper.ThirdPartyLoginListener, SmsCodeContract.Presenter {

    /**
     * Passed on to fragment 1000 in its arguments once a code is sent.
     */
    public String carrier;

    public SendSmsCodePresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);

        if (arguments != null) {
            // Read only from the arguments; otherwise it keeps whatever was assigned to the
            // public field, or null.
            carrier = arguments.getString("carrier");
        }
        // Set on every create, before any sendSmsCode call builds a request.
        SendCodeRequest.setConfigType(checkConfigType());
    }

    @Override
    public void sendSmsCode(String countryNum, String mobileNum) {

        // Country code and number are joined with no separator, and this joined string is what
        // gets checked and sent.
        final String fullNumber = countryNum + mobileNum;
        // Only numbers with the China country code are validated; an invalid one shows a toast and
        // sends nothing, and other country codes skip the check.
        if (CommonUtils.hasChinaCountryCode(fullNumber) && !CommonUtils.isValidPhoneNumber(fullNumber)) {
            if (hasView()) {
                view.showToast(context.getString(R.string.account_x_mobile_num_error_tips));
            }
            return;
        }
        KeyboardUtils.hideKeyboard(context);
        // Loading stays up until one of the callbacks hides it.
        view.showLoading();
        int codeType = 24;
        SmsApi.getInstance().sendCode(new SendCodeRequest.Builder(fullNumber, codeType).build(), new ResponseCallback<SendCodeResponse>() {
            @Override
            public void onSuccess(ApiResponse<SendCodeResponse> result) {
                if (hasView()) {
                    view.hideLoading();
                    // The view is told first, then the next fragment opens with the separate
                    // number and area code rather than the joined string.
                    view.onCodeSent();
                    Bundle args = new Bundle();
                    args.putInt("from_account_page", 4);
                    args.putString("mobile_num", mobileNum);
                    args.putString("area_code", countryNum);
                    args.putString("carrier", carrier);
                    view.getHostCallback().showFragment(1000, args);
                    MonitorUtils.sendSms(loginSession, false, codeType, "text", true, 0, null);
                }
            }

            @Override
            public void onError(ApiResponse<SendCodeResponse> result) {
                if (hasView()) {
                    view.hideLoading();
                    // An empty server message falls back to defaultErrorMsg, and that same text is
                    // monitored, passed to the flow manager and shown in the toast.
                    String errorMsg = TextUtils.isEmpty(result.errorMsg) ? defaultErrorMsg : result.errorMsg;
                    MonitorUtils.sendSms(loginSession, false, codeType, "text", false, result.error, errorMsg);
                    JSONObject additional = null;
                    if (result.body.json != null) {
                        additional = result.body.json.optJSONObject("data");
                    }
                    JSONObject params = new JSONObject();
                    try {
                        params.put("mobile", mobileNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // API id 100 and the mobile number go to the flow manager; if it handles the
                    // error, no toast is shown.
                    if (LoginFlowManager.handleResult(
                            loginSession, 100, result.error, errorMsg, params, additional)) {
                        return;
                    }
                    view.showToast(errorMsg);
                }
            }
        });
    }
}
