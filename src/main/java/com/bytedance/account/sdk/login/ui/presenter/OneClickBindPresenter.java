/*
 * Drives carrier one-click binding for OneClickBindFragment. fetchCarrierInfo asks
 * MobileOneLoginHelper for the masked number and network type. It stores them through setCarrier
 * and setMobile so the view can render them, or moves on from page 50 on failure. bindOneClick
 * requests a carrier token. Success completes the verify task and finishes the flow. Failure maps
 * the error source to a code, message and apiId, fails the task, reports to monitoring, and defers
 * to LoginFlowManager.handleResult before showing a conflict dialog or a toast. onCreate must run
 * before the other calls because it creates the helper.
 */
package com.bytedance.account.sdk.login.ui.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.MobileOneLoginHelper;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract.OneClickBindContract;
import com.bytedance.account.sdk.login.ui.widget.TipsDialog;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.mobile.result.BindMobileResult;
import com.bytedance.sdk.account.platform.OneBindAuthCallback;
import com.bytedance.sdk.account.platform.callback.AuthErrorInfo;
import com.bytedance.sdk.account.platform.callback.OneLoginErrorInfo;
import com.bytedance.sdk.account.platform.callback.PhoneInfoCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营商绑定
 */
public class OneClickBindPresenter extends BaseBindPresenter<OneClickBindContract.View2>
        implements OneClickBindContract.Presenter {

    /**
     * Created in onCreate and cancelled in onDestroy; both the lookup and the bind go through it.
     */
    private MobileOneLoginHelper oneLoginHelper;

    /**
     * Masked number from the lookup's security_phone; null until a lookup succeeds.
     */
    private String mobile;

    /**
     * "mobile", "telecom" or "unicom" once set; left unchanged for any other network type.
     */
    private String carrierType;

    private String carrierText;

    public OneClickBindPresenter(Context context) {
        super(context);

    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        oneLoginHelper = new MobileOneLoginHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requires onCreate to have run, since oneLoginHelper is only set there. Cancels any
        // pending carrier request.
        oneLoginHelper.cancel();
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getCarrierType() {
        return carrierType;
    }

    @Override
    public String getCarrierText() {
        return carrierText;
    }

    @Override
    public void fetchCarrierInfo() {
        // Hidden again only inside the callbacks, and only while a view is attached.
        view.showLoading();
        oneLoginHelper.getPhoneInfo(new PhoneInfoCallback() {
            @Override
            public void onSuccess(Bundle data) {
                if (hasView()) {
                    view.hideLoading();
                    // Bundle.getString gives null for a missing key; setCarrier matches no branch
                    // for a null value.
                    String mobile = data.getString("security_phone");
                    String netType = data.getString("net_type");

                    // The carrier must be set before setMobile, because setMobile triggers
                    // showCarrierInfo, which reads the carrier text and type.
                    setCarrier(netType);
                    setMobile(mobile);
                }

            }

            @Override
            public void onError(AuthErrorInfo error) {
                if (hasView()) {
                    view.hideLoading();
                    // Any lookup failure moves on from page 50 to SMS bind instead of showing an error.
                    openOtherMobileBind();
                }

            }
        });
    }

    public void setCarrier(String carrier) {
        // Unrecognized values, null included, match no branch and leave both fields as they were;
        // "telecom_v2" is folded into "telecom".
        if ("mobile".equals(carrier)) {
            carrierType = "mobile";
            carrierText = context.getString(R.string.account_x_carrier_text_mobile);
        } else if ("telecom".equals(carrier) || "telecom_v2".equals(carrier)) {
            carrierType = "telecom";
            carrierText = context.getString(R.string.account_x_carrier_text_telecom);
        } else if ("unicom".equals(carrier)) {
            carrierType = "unicom";
            carrierText = context.getString(R.string.account_x_carrier_text_unicom);
        }
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        // Needs an attached view; the fetch callback checks hasView before calling this.
        view.showCarrierInfo();
    }

    public void openOtherMobileBind() {
        // Passes no arguments along with the flow id 50.
        view.getHostCallback().showNextFlow(50, null);
    }

    @Override
    public void bindOneClick() {
        // The submission is reported before the token request, so it is counted even when the
        // request fails.
        MonitorUtils.bindMobileSubmit(context, null, "oneclick_bind");
        view.showLoading();
        oneLoginHelper.getAuthToken(new OneBindAuthCallback(context) {
            @Override
            public void onTokenError(AuthErrorInfo error) {
                if (hasView()) {
                    view.hideLoading();

                    // The cast requires the error to be a OneLoginErrorInfo.
                    final OneLoginErrorInfo errorInfo = (OneLoginErrorInfo) error;

                    int errorCode = 0;
                    String errorMsg = null;

                    int apiId = 0;
                    // Cases 2 and 3 parse a string code and use apiId 102, while case 4 takes an
                    // int code with apiId 107. Any other value leaves code 0, message null and
                    // apiId 0.
                    switch (errorInfo.from) {
                        case 2:
                        case 3:
                            apiId = 102;

                            try {
                                // A non-numeric platform code is logged and leaves errorCode at 0,
                                // e.g. "abc" gives code 0 with the platform message.
                                errorCode = Integer.parseInt(errorInfo.platformCode);
                            } catch (Exception e) {
                                AccountLogger.info("MobileOneBindPresenter", e.getMessage());
                            }

                            errorMsg = errorInfo.platformMessage;
                            break;
                        case 4:
                            errorCode = errorInfo.errorCode;

                            errorMsg = errorInfo.errorMessage;

                            apiId = 107;
                            break;
                    }

                    // The task is failed and the result reported before handleResult runs, so both
                    // happen even when the flow manager takes over the error.
                    LoginFlowManager.failTask(verifyTask, LoginResult.ofError(errorCode, errorMsg));
                    MonitorUtils.bindMobileResult(null, "oneclick_bind", "+86", false, errorCode, errorMsg);
                    JSONObject jsonData = new JSONObject();
                    try {
                        // Gives handleResult the platform app id, auth code and carrier name,
                        // alongside the error's raw data.
                        jsonData.put("platform_app_id", platformAppId);
                        jsonData.put("auth_code", authCode);
                        jsonData.put("carrier_type", carrierName);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    if (LoginFlowManager.handleResult(verifyTask, apiId, errorCode, errorMsg, jsonData, errorInfo.rawData)) {
                        return;
                    }

                    // Same conflict codes as the SMS path, but here cancel has no listener and the
                    // positive button opens page 51.
                    if (errorCode == 1057 || errorCode == 1001) {
                        dialog = new TipsDialog.Builder(context)
                                .setTitle(context.getResources().getString(R.string.account_x_conflict_mobile_is_bind))
                                .setMessage(errorMsg)
                                .setNegativeButton(context.getResources().getString(R.string.account_x_cancel), null)
                                .setPositiveButton(context.getResources().getString(R.string.account_x_conflict_change_mobile_num),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                view.getHostCallback().showFragment(51, null);
                                            }
                                        }).setTextColors(view.getThemeStyle())
                                .create();
                    } else if (!TextUtils.isEmpty(errorMsg)) {
                        // An error without a message gets no feedback on screen beyond the task
                        // failure and the monitoring report.
                        view.showToast(errorMsg);
                    }
                }
            }

            @Override
            public void onTokenSuccess(MobileApiResponse<BindMobileResult> response) {
                if (hasView()) {
                    view.hideLoading();
                    // Completes the verify task before the toast, the success report and the flow
                    // finish.
                    LoginFlowManager.succeedTask(verifyTask);
                    view.showToast(context.getString(R.string.account_x_bind_mobile_success));
                    MonitorUtils.bindMobileResult(null, "oneclick_bind", "+86", true, 0, null);
                    view.getHostCallback().finishFlow(false);
                }
            }
        });
    }
}
