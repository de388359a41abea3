/*
 * Runs trust-device login. queryLoginInfo fetches the stored login info and shows it, and
 * queryTrustDevice then asks TrustDeviceService for a ticket. A non-empty ticket sets
 * oneClickEnabled and oneLoginTicket, and these decide what onPlatformLoginClick does: one-click
 * login with the ticket, or the platform login. Failures mark loginSession failed, report to
 * MonitorUtils, and let LoginFlowManager.handleResult take over before the presenter falls back to
 * another flow or fragment.
 */
package com.bytedance.account.sdk.login.ui.presenter2;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract3.AuthContract;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.api.response.UserApiResponse;
import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.callback.TrustDeviceLoginCallback;
import com.bytedance.sdk.account.api.callback.TrustDeviceQueryCallback;
import com.bytedance.sdk.account.api.response.TrustDeviceLoginResponse;
import com.bytedance.sdk.account.api.response.TrustDeviceQueryResponse;
import com.bytedance.sdk.account.info.callback.LoginInfoCallback;
import com.bytedance.sdk.account.info.model.LoginInfo;
import com.bytedance.sdk.account.impl.AccountApiProvider;
import com.bytedance.sdk.account.service.TrustDeviceService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信任登录
 */
public class TrustDeviceLoginPresenter extends BaseLoginPresenter<AuthContract.View2> implements AuthContract.Presenter {

    // 是否支持信任登录(接口返回失败表示不支持，接口成功返回才支持)
    public boolean oneClickEnabled;
    /**
     * Set only by queryTrustDevice, together with oneClickEnabled. oneClickLogin sends it and also
     * copies it into the error extra.
     */
    public String oneLoginTicket; // 一键登录ticket

    public TrustDeviceLoginPresenter(Context context) {
        super(context);
    }

    @Override
    public void queryLoginInfo() {
        // If the query fails or returns null, fallbackToSwitchLogin hides this loading state and
        // moves the host to next flow 1.
        view.showLoading();
        AccountApiProvider.getInstance().queryLoginInfo(new LoginInfoCallback() {
            @Override
            public void onSuccess(LoginInfo result) {
                if (hasView()) {
                    if (result != null) {
                        view.showAuthResult(result);
                        // The trust-device check starts only after the login info is shown, so the
                        // view's onTrustDeviceChecked comes after showAuthResult.
                        queryTrustDevice();
                    } else {
                        fallbackToSwitchLogin();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorTips) {
                if (hasView()) {
                    fallbackToSwitchLogin();
                }
            }
        });
    }

    @Override
    public boolean isTrustLoginEnabled() { // 是否支持信任登录
        // Stays false until queryTrustDevice returns a non-empty ticket.
        return oneClickEnabled;
    }

    @Override
    public void onPlatformLoginClick(String platform) {
        // Depends on the trust check having finished. Before that the flag is false, and the click
        // goes to the platform login.
        if (oneClickEnabled) {
            oneClickLogin();
        } else {
            onPlatformClick(platform);
        }
    }

    public void oneClickLogin() {
        view.showLoading();
        MonitorUtils.loginSubmit("trustdevice_one_click", null);
        // The ticket comes from queryTrustDevice. It stays null if no check has returned one.
        accountApi.trustDeviceLogin(oneLoginTicket, new TrustDeviceLoginCallback() {

            @Override
            public void onResponse(BaseApiResponse response) {
                onSuccess((TrustDeviceLoginResponse) response);
            }

            // onResponse routes every response here through a cast, so the success path reads
            // response.userInfo directly.
            public void onSuccess(TrustDeviceLoginResponse response) {
                if (hasView()) {
                    view.hideLoading();
                    LoginFlowManager.succeedTask(loginSession);
                    MonitorUtils.loginResult("trustdevice_one_click", null, true, response.userInfo.isNewUser, 0, null);
                    view.getHostCallback().finishFlow(false);
                }
            }

            @Override
            public void onError(TrustDeviceLoginResponse response, int errorCode) {
                if (hasView()) {
                    view.hideLoading();
                    LoginFlowManager.failTask(loginSession, LoginResult.ofError(errorCode, response.errorMsg));

                    // Example: an empty errorMsg becomes defaultErrorMsg for the monitor event and
                    // for handleResult.
                    String errorMsg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                    MonitorUtils.loginResult("trustdevice_one_click", null, false, false, errorCode, errorMsg);

                    JSONObject data = response.rawResult != null ? response.rawResult.optJSONObject("data") : null;

                    JSONObject extra = new JSONObject();
                    try {
                        // extra holds the ticket that was used, for handleResult.
                        extra.put("one_login_ticket", oneLoginTicket);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The constant 105 goes in with the code, message, extra and data. A false
                    // return shows a switch-login message and moves the host to next flow 1.
                    if (!LoginFlowManager.handleResult(loginSession, 105,
                            errorCode, errorMsg, extra, data)) {
                        view.showError(context.getResources().getString(R.string.account_x_switch_login_type));
                        view.getHostCallback().showNextFlow(1, null);
                    }
                }
            }
        });
    }

    /**
     * Neither an error nor an empty ticket resets a ticket found earlier. onTrustDeviceChecked runs
     * on both paths whenever the view exists.
     */
    public void queryTrustDevice() {
        TrustDeviceService.getInstance().checkTrustDevice(new TrustDeviceQueryCallback() {
            @Override
            public void onResponse(BaseApiResponse response) {
                onSuccess((TrustDeviceQueryResponse) response);
            }

            public void onSuccess(TrustDeviceQueryResponse result) {
                if (hasView()) {
                    // Only a non-null result with a non-empty ticket enables one-click login. An
                    // empty ticket leaves both fields as they were.
                    if (result != null && !TextUtils.isEmpty(result.ticket)) {
                        oneClickEnabled = true;
                        oneLoginTicket = result.ticket;
                    }
                    view.onTrustDeviceChecked();
                }
            }

            @Override
            public void onError(TrustDeviceQueryResponse result, int errorCode) {
                if (hasView()) {
                    view.onTrustDeviceChecked();
                }
            }
        });
    }

    /**
     * Does not check hasView itself; both callers in queryLoginInfo check it first.
     */
    public void fallbackToSwitchLogin() {
        view.hideLoading();
        view.getHostCallback().showNextFlow(1, null);
    }

    @Override
    public void onLoginError(String platformName, UserApiResponse error) {
        if (hasView()) {
            view.hideLoading();
            int errorCode;
            String errorMsg;
            // For -1001 and -1004 the detailed code and message replace the top-level ones, and
            // any other code is reported as given. Example: error -1001 with detailError 7 reports
            // code 7.
            if (error.error == -1001) {
                errorCode = error.detailError;
                errorMsg = error.detailErrorMsg;
            } else if (error.error == -1004) {
                errorCode = error.detailError;
                errorMsg = error.detailErrorMsg;
            } else {
                errorCode = error.error;
                errorMsg = error.errorMsg;
            }

            // The failure is recorded with the platform name alongside the chosen code and
            // message.
            LoginFlowManager.failTask(loginSession, LoginResult.ofErrorWithTicket(platformName, errorCode, errorMsg));

            // The platform name is normalized before it is used as the monitor's login type.
            MonitorUtils.loginResult(MonitorUtils.normalizePlatform(platformName), null, false, false, errorCode, errorMsg);

            JSONObject data = error.rawResult != null ? error.rawResult.optJSONObject("data") : null;
            // This overload takes the platform name and no extra. When it returns false, the host
            // shows fragment 3 rather than switching flow.
            if (!LoginFlowManager.handleResult(loginSession, 104,
                    platformName, errorCode, errorMsg, null, data)) {
                view.showError(context.getResources().getString(R.string.account_x_switch_login_type));
                view.getHostCallback().showFragment(3, null);
            }
        }
    }

}
