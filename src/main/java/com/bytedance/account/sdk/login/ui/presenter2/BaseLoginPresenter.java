/*
 * Shared presenter logic for the login screens. On create it takes the current login task and
 * account API, builds a third-party auth helper that exchanges an auth code for a login, and
 * registers itself with the soft-priority buffers and caches found in PriorityRegistry; it removes
 * itself again on destroy. Platform clicks start third-party auth, and activity results are
 * forwarded to the helper. Results from the helper or from the auth-code login end in
 * onLoginSuccess or handleLoginError, which close or fail the login task, report to MonitorUtils,
 * and then finish the flow, hand off to account verification, let LoginFlowManager handle the
 * error, or show it.
 */
package com.bytedance.account.sdk.login.ui.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.callback.EmptyResultListener;
import com.bytedance.account.sdk.login.callback.ResultListener;
import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.priority.PriorityRegistry;
import com.bytedance.account.sdk.login.priority.Prioritized;
import com.bytedance.account.sdk.login.priority.SoftPriorityBuffer;
import com.bytedance.account.sdk.login.priority.SoftPriorityCache;
import com.bytedance.account.sdk.login.flow.task.LoginTask;
import com.bytedance.account.sdk.login.flow.task.VerifyTask;
import com.bytedance.account.sdk.login.model.SimpleRequest;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.thirdparty.ThirdPartyLoginHelper;
import com.bytedance.account.sdk.login.ui.contract3.LoginContract;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessPresenter;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.UserApiCallback;
import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.UserApiResponse;
import com.bytedance.sdk.account.impl.AccountApiProvider;
import com.bytedance.sdk.account.core.PlatformLoginApi;
import com.bytedance.sdk.account.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Presenter基类
 */
abstract class BaseLoginPresenter<V extends LoginContract.View2> extends BaseBusinessPresenter<V>
        implements SoftPriorityBuffer.Listener, SoftPriorityCache.Listener,
        ThirdPartyLoginHelper.ThirdPartyLoginListener, LoginContract.Presenter<V> {

    /**
     * Current login task from LoginFlowManager, taken in onCreate; each success and failure path
     * below completes it, except the handoff to verification in handleLoginError.
     */
    protected LoginTask loginSession;
    protected AccountApi accountApi;

    private ThirdPartyLoginHelper thirdPartyAuth;

    /**
     * Platform of a login handed to account verification; loginCallback reads it for monitoring
     * once that verification ends.
     */
    public String lastPlatform;
    /**
     * Set when a third-party auth starts and cleared when its auth code arrives or the screen
     * resumes; onResume uses it to hide the loading shown for that auth.
     */
    public boolean waitingForResult;

    /**
     * 处理登录结果
     */
    private final ResultListener loginCallback = new EmptyResultListener() {
        // Result of the verification started from handleLoginError: success closes the task and
        // the flow like onLoginSuccess, and failure shows the generic login-failure string and
        // fails the task with code -18.
        @Override
        public void onFinish(boolean isSuccess) {
            if (!hasView()) {
                return;
            }
            if (isSuccess) {
                LoginFlowManager.succeedTask(loginSession);
                UserInfo userInfo = AccountApiProvider.getInstance(context).getUserInfo();
                // newUser is reported as false when no user info is stored.
                MonitorUtils.loginResult(MonitorUtils.normalizePlatform(lastPlatform), null, true, userInfo != null && userInfo.newUser, 0, null);
                view.getHostCallback().finishFlow(false);
            } else {
                String unknownError = context.getString(R.string.account_x_login_fail);
                view.showError(unknownError);
                LoginFlowManager.failTask(
                        loginSession,
                        LoginResult.ofError(-18, unknownError));
                MonitorUtils.loginResult(MonitorUtils.normalizePlatform(lastPlatform), null, false, false, -18, unknownError);
            }
        }
    };

    public BaseLoginPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);

        loginSession = LoginFlowManager.getInstance().getLoginTask();
        accountApi = AccountApiProvider.getInstance();

        // Requires the context to be an Activity, or this cast throws ClassCastException.
        thirdPartyAuth = new ThirdPartyLoginHelper((Activity) context) {
            @Override
            protected boolean handleAuthCode(String platform, String platformAppId, final String authCode) {
                // The auth code has arrived, so the pending flag is cleared before onResume can
                // hide the loading; the code is then exchanged for a login, whose success and
                // error feed the same handlers as the helper's own results.
                waitingForResult = false;
                UserApiCallback callback = new UserApiCallback() {
                    @Override
                    public void onResponseError(BaseApiResponse response, int errorCode) {
                        onError((UserApiResponse) response, errorCode);
                    }

                    @Override
                    public void onResponseSuccess(BaseApiResponse response) {
                        onSuccess((UserApiResponse) response);
                    }

                    public void onSuccess(UserApiResponse response) {
                        BaseLoginPresenter.this.onLoginSuccess(platform, response);
                    }

                    public void onError(UserApiResponse response, int errorCode) {
                        // Reported with apiId 104, like onLoginError, but with the auth code so
                        // it reaches the flow handler.
                        BaseLoginPresenter.this.handleLoginError(authCode, platform, 104, null, response);
                    }
                };
                // LoginManager's sandbox flag selects the sandbox call; both calls take the same
                // arguments.
                if (LoginManager.getInstance().useSandbox) {
                    PlatformLoginApi.getInstance().loginWithAuthCodeInSandbox(platformAppId, platform, authCode, 0L, null, callback);
                } else {
                    PlatformLoginApi.getInstance().loginWithAuthCode(platformAppId, platform, authCode, 0L, null, callback);
                }
                return true;
            }
        };

        // Registers this presenter with each SoftPriorityBuffer among the listeners under key
        // 4009, and below with each SoftPriorityCache under key 1011; other types and a null list
        // are skipped.
        List<Prioritized> buffers = PriorityRegistry.getInstance().getListeners(4009);
        if (buffers != null) {
            for (Prioritized buffer : buffers) {
                if (buffer instanceof SoftPriorityBuffer) {
                    ((SoftPriorityBuffer) buffer).add(this);
                }
            }
        }
        List<Prioritized> caches = PriorityRegistry.getInstance().getListeners(1011);
        if (caches != null) {
            for (Prioritized cache : caches) {
                if (cache instanceof SoftPriorityCache) {
                    ((SoftPriorityCache) cache).add(this);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a third-party auth the loading is hidden 1000 ms later, unless handleAuthCode has
        // already cleared the flag; the runnable checks hasView again because the view may detach
        // in that second, and the flag is reset so later resumes do nothing.
        if (waitingForResult) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasView()) {
                        view.hideLoading();
                    }
                }
            }, 1000);
            waitingForResult = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate registrations using the same keys and type checks.
        List<Prioritized> buffers = PriorityRegistry.getInstance().getListeners(4009);
        if (buffers != null) {
            for (Prioritized buffer : buffers) {
                if (buffer instanceof SoftPriorityBuffer) {
                    ((SoftPriorityBuffer) buffer).remove(this);
                }
            }
        }
        List<Prioritized> caches = PriorityRegistry.getInstance().getListeners(1011);
        if (caches != null) {
            for (Prioritized cache : caches) {
                if (cache instanceof SoftPriorityCache) {
                    ((SoftPriorityCache) cache).remove(this);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the auth helper; this presenter does no request-code
        // filtering of its own.
        thirdPartyAuth.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Third Party Login
     */
    @Override
    public void onPlatformClick(String source) {
        if (!hasView()) {
            return;
        }
        // The password source is not a third-party platform: it opens fragment 5 and starts no
        // auth.
        if ("password".equals(source)) {
            view.getHostCallback().showFragment(5, null);
            return;
        }
        // Auth is tried only if the agreement is checked and the context is an Activity, and
        // loading is shown only if the helper accepts the login; otherwise nothing visible
        // happens.
        if (view.isAgreementChecked() && context instanceof Activity && thirdPartyAuth.login((Activity) context, source, this)) {
            MonitorUtils.loginSubmit(MonitorUtils.normalizePlatform(source), null);
            view.showLoading();
            waitingForResult = true;
        }
    }

    /**
     * 处理登录授权结果
     */
    @Override
    public void onLoginSuccess(String platform, UserApiResponse response) {
        if (!hasView()) {
            return;
        }
        view.hideLoading();
        LoginFlowManager.succeedTask(loginSession);
        // response.userInfo must be non-null here, since newUser is read from it.
        MonitorUtils.loginResult(MonitorUtils.normalizePlatform(platform), null, true, response.userInfo.newUser, 0, null);
        view.getHostCallback().finishFlow(false);
    }

    /**
     * 处理登录授权失败结果
     */
    @Override
    public void onLoginError(String platform, UserApiResponse response) {
        handleLoginError(null, platform, 104, null, response);
    }

    /**
     * Shared failure path: onLoginError calls it with a null auth code, and the auth-code login
     * calls it with the code; apiId and addons pass through to LoginFlowManager.handleResult.
     */
    public void handleLoginError(String authCode, String platform, int apiId, Map<String, String> addons, UserApiResponse response) {
        if (!hasView()) {
            return;
        }
        view.hideLoading();
        int errorCode;
        String errorMsg;
        // For errors -1001 and -1004 the detail code and message are used, otherwise the top-level
        // ones; for example, error -1001 with detailError 2001 gives errorCode 2001.
        if (response.error == -1001) {
            errorCode = response.detailError;
            errorMsg = response.detailErrorMsg;
        } else if (response.error == -1004) {
            errorCode = response.detailError;
            errorMsg = response.detailErrorMsg;
        } else {
            errorCode = response.error;
            errorMsg = response.errorMsg;
        }
        String profileKey = response.profileKey;
        // Code 2001 with a profile key hands off to account verification instead of failing: the
        // task stays open and loginCallback completes it. A 2001 without a profile key falls
        // through to the normal failure path.
        if (errorCode == 2001 && !TextUtils.isEmpty(profileKey)) {
            SimpleRequest request = new SimpleRequest.Builder()
                    .setSource(platform)
                    .setListener(loginCallback)
                    .build();
            Bundle bundle = new Bundle();
            bundle.putString("profile_key", profileKey);
            bundle.putBoolean("is_bind_Login", true);
            bundle.putString("target_platform_app_id", thirdPartyAuth.getClientKey(platform));
            VerifyTask.start(context, request, bundle);
            // Stored for loginCallback's monitoring when verification finishes.
            lastPlatform = platform;
            return;
        }
        // The task is failed and the result monitored before handleResult, so both happen even
        // when the flow handler takes over.
        LoginFlowManager.failTask(loginSession, LoginResult.ofErrorWithTicket(platform, errorCode, errorMsg));
        MonitorUtils.loginResult(MonitorUtils.normalizePlatform(platform), null, false, false, errorCode, errorMsg);
        JSONObject additional = null;
        // The response's data object, if there is one, goes to the flow handler as additional
        // context.
        if (response.rawJson != null) {
            additional = response.rawJson.optJSONObject("data");
        }
        // The addons entries are copied into a new object and auth_code is added; with a null
        // code, org.json's put removes the key, so the onLoginError path sends no auth_code.
        JSONObject extra = addons == null ? new JSONObject() : new JSONObject(addons);
        try {
            extra.put("auth_code", authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A true return means the flow manager dealt with the error, so nothing is shown;
        // otherwise a non-empty message is shown, and an empty one shows nothing.
        if (LoginFlowManager.handleResult(loginSession, apiId, platform, errorCode, errorMsg, extra, additional)) {
            return;
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            view.showError(errorMsg);
        }
    }
}
