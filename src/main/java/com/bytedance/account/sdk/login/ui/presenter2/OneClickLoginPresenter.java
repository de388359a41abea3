/*
 * Presenter for carrier one-click login. requestCarrierInfo asks MobileOneLoginHelper for phone
 * info, turns the carrier into a key and display text and hands the masked number to the view, or
 * moves to flow 3 if that fails. oneClickLogin requests a carrier token. On success it closes the
 * login task and the flow. On failure it fails the task and reports the error; unless
 * LoginFlowManager handles it, it shows a switch-login message and opens flow 3 with the carrier.
 * The helper is created in onCreate and cancelled in onDestroy.
 */
package com.bytedance.account.sdk.login.ui.presenter2;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.MobileOneLoginHelper;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.thirdparty.ThirdPartyLoginHelper;
import com.bytedance.account.sdk.login.ui.contract3.CarrierContract;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.api.mobile.MobileTokenResponse;
import com.bytedance.sdk.account.platform.OneLoginAuthCallback;
import com.bytedance.sdk.account.platform.callback.AuthErrorInfo;
import com.bytedance.sdk.account.platform.callback.OneLoginErrorInfo;
import com.bytedance.sdk.account.platform.callback.PhoneInfoCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录Presenter类
 */
public class OneClickLoginPresenter extends BaseLoginPresenter<CarrierContract.View2>
        implements ThirdPartyLoginHelper.ThirdPartyLoginListener, CarrierContract.Presenter {

    /**
     * Created in onCreate, so requestCarrierInfo and oneClickLogin must not run before it;
     * cancelled in onDestroy.
     */
    private MobileOneLoginHelper oneClickManager;

    // 一键登录获取到的手机号
    private String securityPhone;

    //记录运营商名称  "unicom"：联通  "telecom"：电信  "mobile"：移动
    public String carrier;
    //存放运营商文案
    private String carrierText;

    public OneClickLoginPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        oneClickManager = new MobileOneLoginHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        oneClickManager.cancel();
    }

    @Override
    public String getSecurityPhone() {
        return securityPhone;
    }

    @Override
    public String getCarrier() {
        return carrier;
    }

    @Override
    public String getCarrierText() {
        return carrierText;
    }

    /**
     * 请求运营商信息
     */
    @Override
    public void requestCarrierInfo() {
        //显示加载框
        if (hasView()) {
            view.showLoading();
        }
        // Both callbacks do nothing while no view is attached, so neither the carrier nor the
        // phone is updated then.
        oneClickManager.getPhoneInfo(new PhoneInfoCallback() {
            @Override
            public void onSuccess(Bundle data) {
                if (hasView()) {
                    view.hideLoading();
                    String securityPhone = data.getString("security_phone");
                    String carrier = data.getString("net_type");
                    // The carrier is set before the phone, so when the view is told to refresh,
                    // getCarrier and getCarrierText already return the new values.
                    updateCarrier(carrier);
                    setSecurityPhone(securityPhone);
                }
            }

            @Override
            public void onError(AuthErrorInfo error) {
                if (hasView()) {
                    view.hideLoading();
                    // When phone info fails, the screen moves to flow 3 with no arguments.
                    switchLoginType();
                }

            }


        });
    }

    /**
     * 更新运营商信息
     */
    public void updateCarrier(String carrier) {
        // Maps net_type to a carrier key and its display text; "telecom_v2" becomes "telecom", and
        // any other value, null included, leaves both fields unchanged, so they stay null until a
        // known carrier arrives.
        if ("mobile".equals(carrier)) {
            this.carrier = "mobile";
            this.carrierText = context.getString(R.string.account_x_carrier_text_mobile);
        } else if ("telecom".equals(carrier) ||
                "telecom_v2".equals(carrier)) {
            this.carrier = "telecom";
            this.carrierText = context.getString(R.string.account_x_carrier_text_telecom);
        } else if ("unicom".equals(carrier)) {
            this.carrier = "unicom";
            this.carrierText = context.getString(R.string.account_x_carrier_text_unicom);
        }
    }


    /**
     * 设置一键脱敏手机号
     */
    public void setSecurityPhone(String mSecurityPhone) {
        // Expects an attached view; the only caller shown checks hasView first.
        this.securityPhone = mSecurityPhone;
        view.updatePhoneNumber();
    }

    /**
     * 切换登录模式
     */
    public void switchLoginType() {
        // Flow 3 with no arguments; onTokenError opens the same flow but passes the carrier.
        view.getHostCallback().showNextFlow(3, null);
    }

    /**
     * 一键登录
     */
    @Override
    public void oneClickLogin() {
        if (hasView()) {
            view.showLoading();
        }

        // carrier is still null here if requestCarrierInfo has not yet succeeded with a known
        // carrier.
        MonitorUtils.loginSubmit("one_click", carrier);
        oneClickManager.getAuthToken(new OneLoginAuthCallback(context, LoginManager.getInstance().useSandbox) {
            @Override
            public void onTokenSuccess(MobileTokenResponse tokenInfo) {
                if (hasView()) {
                    view.hideLoading();
                    // Success closes the task and ends the flow; newUser comes from the token's
                    // user info.
                    LoginFlowManager.succeedTask(loginSession);
                    MonitorUtils.loginResult("one_click", carrier, true, tokenInfo.getUserInfo().newUser, 0, null);
                    view.getHostCallback().finishFlow(false);
                }
            }

            @Override
            public void onTokenError(AuthErrorInfo error) {
                if (!hasView()) {
                    return;
                }
                view.hideLoading();
                int errorCode = 0;
                String errorMsg = null;
                int apiId = 0;
                // from 2 or 3 gives apiId 102 and a parsed platform code, where a non-numeric
                // code leaves errorCode at 0; from 4 gives apiId 103; any other value leaves code
                // 0, message null and apiId 0.
                OneLoginErrorInfo oneClickError = (OneLoginErrorInfo) error;
                switch (oneClickError.from) {
                    case 2:
                    case 3:
                        apiId = 102;
                        try {
                            errorCode = Integer.parseInt(oneClickError.platformCode);
                        } catch (Exception e) {
                            AccountLogger.info("MobileOneLoginPresenter", e.getMessage());
                        }
                        errorMsg = oneClickError.platformMessage;
                        break;
                    case 4:
                        apiId = 103;
                        errorCode = oneClickError.errorCode;
                        errorMsg = oneClickError.errorMessage;
                        break;
                }
                JSONObject addons = new JSONObject();
                try {
                    addons.put("platform_app_id", platformAppId);
                    addons.put("auth_code", authCode);
                    addons.put("carrier", carrierName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The task is failed and the result reported before handleResult, so both happen
                // even when the flow manager handles the error.
                LoginFlowManager.failTask(loginSession, LoginResult.ofError(errorCode, errorMsg));
                //MONITOR 登录结果（一键登录）
                MonitorUtils.loginResult("one_click", carrier, false, false, errorCode, errorMsg);
                // If the flow manager handles the error, the screen stays; otherwise the user is
                // told to switch, and flow 3 opens with the carrier in its bundle.
                if (LoginFlowManager.handleResult(loginSession, apiId, errorCode, errorMsg, addons, oneClickError.rawData)) {
                    return;
                }
                view.showError(context.getResources().getString(R.string.account_x_switch_login_type));
                Bundle bundle = new Bundle();
                bundle.putString("carrier", carrier);
                view.getHostCallback().showNextFlow(3, bundle);

            }
        });

    }

}
