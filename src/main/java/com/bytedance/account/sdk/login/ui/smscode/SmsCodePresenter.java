/*
 * Presenter that sends SMS codes, logs in with a code and binds a mobile, feeding each result into
 * the shared login flow. onCreate must run first: it gets the API and the flow's loginTask and
 * verifyTask, reads the page, scene and bind options, and registers with soft priority buffers and
 * caches that onDestroy unregisters. Callbacks act only while a view is attached. They hide
 * loading, report to MonitorUtils, update the matching task, and on errors let
 * LoginFlowManager.handleResult take the error before a message is shown inline.
 */
package com.bytedance.account.sdk.login.ui.smscode;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.priority.PriorityRegistry;
import com.bytedance.account.sdk.login.priority.Prioritized;
import com.bytedance.account.sdk.login.priority.SoftPriorityBuffer;
import com.bytedance.account.sdk.login.priority.SoftPriorityCache;
import com.bytedance.account.sdk.login.flow.task.LoginTask;
import com.bytedance.account.sdk.login.flow.task.VerifyTask;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessPresenter;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.ApiResponse;
import com.bytedance.sdk.account.ResponseCallback;
import com.bytedance.sdk.account.api.MobileApi;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.api.response.SocialBindResponse;
import com.bytedance.sdk.account.impl.MobileApiImpl;
import com.bytedance.sdk.account.core.SmsApi;
import com.bytedance.sdk.account.impl.SocialBindApiImpl;
import com.bytedance.sdk.account.mobile.callback.handler.BindMobileCallback;
import com.bytedance.sdk.account.mobile.callback.handler.SmsLoginCallback;
import com.bytedance.sdk.account.mobile.callback.handler.SmsOnlyLoginCallback;
import com.bytedance.sdk.account.mobile.result.BindMobileResult;
import com.bytedance.sdk.account.mobile.result.MobileResult;
import com.bytedance.sdk.account.mobile.result.SmsLoginResult;
import com.bytedance.sdk.account.mobile.result.SmsOnlyLoginResult;
import com.bytedance.sdk.account.request.SendCodeRequest;
import com.bytedance.sdk.account.sms.SendCodeResponse;
import com.ss.android.account.SocialBindCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SmsCodePresenter extends BaseBusinessPresenter<SmsCodeContract.View> implements SmsCodeContract.Presenter, SoftPriorityBuffer.Listener, SoftPriorityCache.Listener {
    /**
     * Set in onCreate. loginWithSmsCode and the plain bind path call it, so both need onCreate to
     * have run.
     */
    private MobileApi accountApi;

    /**
     * 4 selects loginTask and scene 24, and 51 selects verifyTask and scene 8. With other values
     * sendSmsCode skips reporting and handleResult and always shows the message.
     */
    public int fromAccountPage;
    public String carrier;

    public int smsScene;
    public String enterFrom;
    public String profileKey;
    public String platformAppId;
    private boolean isBindLogin;
    /**
     * Both tasks are read once from LoginFlowManager in onCreate and are the targets of
     * succeedTask, failTask and handleResult below.
     */
    public VerifyTask verifyTask;
    public LoginTask loginTask;


    public SmsCodePresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        accountApi = MobileApiImpl.getInstance();
        // Defaults to 24, the login scene. Only arguments with from_account_page 51 switch it to 8
        // for binding.
        smsScene = 24;
        verifyTask = LoginFlowManager.getInstance().getVerifyTask();
        loginTask = LoginFlowManager.getInstance().getLoginTask();
        // Flow fields are read here only when arguments is non-null. Without it they keep
        // their defaults: fromAccountPage 0, isBindLogin false, strings null.
        if(arguments != null){
            fromAccountPage = arguments.getInt("from_account_page");
            isBindLogin = arguments.getBoolean("is_bind_Login", false);
            profileKey = arguments.getString("profile_key");
            platformAppId = arguments.getString("target_platform_app_id");
            if(fromAccountPage == 4){
                smsScene = 24;
            }else if(fromAccountPage == 51){
                smsScene = 8;
            }
            carrier = arguments.getString("carrier");
            enterFrom = arguments.getString("enter_from");
        }
        // Set before this presenter builds any SendCodeRequest, so its requests use this config
        // type.
        SendCodeRequest.setConfigType(checkConfigType());
        // Only entries that are SoftPriorityBuffer (under 4009) or SoftPriorityCache (under 1011)
        // get this presenter added; other entries and a null list are skipped.
        List<Prioritized> softBufferList = PriorityRegistry.getInstance().getListeners(4009);
        if(softBufferList != null){
            for(Prioritized prioritized: softBufferList){
                if(prioritized instanceof SoftPriorityBuffer){
                    ((SoftPriorityBuffer) prioritized).add(this);
                }
            }
        }
        List<Prioritized> softCacheList = PriorityRegistry.getInstance().getListeners(1011);
        if(softCacheList != null){
            for(Prioritized prioritized: softCacheList){
                if(prioritized instanceof SoftPriorityCache){
                    ((SoftPriorityCache) prioritized).add(this);
                }
            }
        }
    }

    /**
     * Mirrors the registration in onCreate, calling remove over the same keys 4009 and 1011.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        List<Prioritized> softBufferList = PriorityRegistry.getInstance().getListeners(4009);
        if(softBufferList != null){
            for(Prioritized prioritized: softBufferList){
                if(prioritized instanceof SoftPriorityBuffer){
                    ((SoftPriorityBuffer) prioritized).remove(this);
                }
            }
        }
        List<Prioritized> softCacheList = PriorityRegistry.getInstance().getListeners(1011);
        if(softCacheList != null){
            for(Prioritized prioritized: softCacheList){
                if(prioritized instanceof SoftPriorityCache){
                    ((SoftPriorityCache) prioritized).remove(this);
                }
            }
        }
    }

    /**
     * Requests a code for the area code and number joined, under the current smsScene. Loading is
     * shown before the request and hidden in either callback, but only while a view is still
     * attached.
     */
    @Override
    public void sendSmsCode(String areaCode, String mobile) {
        KeyboardUtils.hideKeyboard(context);
        final String mobileAndArea = areaCode + mobile;
        view.showLoading();
        SmsApi.getInstance().sendCode(new SendCodeRequest.Builder(mobileAndArea, smsScene).build(),
                new ResponseCallback<SendCodeResponse>() {
                    @Override
                    public void onSuccess(ApiResponse<SendCodeResponse> response) {
                        if(hasView()){
                            view.hideLoading();
                            // onCodeResult(true) makes the fragment clear its input and restart
                            // its countdown.
                            view.onCodeResult(true);

                            // The send is reported against loginTask or verifyTask according to
                            // the page.
                            if(fromAccountPage == 4){
                                MonitorUtils.sendSms(loginTask, true, smsScene, "text", true, 0, null);
                            }else if(fromAccountPage == 51){
                                MonitorUtils.sendSms(verifyTask, true, smsScene, "text", true, 0, null);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiResponse<SendCodeResponse> response) {
                        if (hasView()) {
                            view.hideLoading();
                            view.onCodeResult(false);
                            // An empty or null server message falls back to defaultErrorMsg, so
                            // the flow and the inline message always get some text.
                            String errorMsg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;

                            if(fromAccountPage == 4){
                                MonitorUtils.sendSms(loginTask, true, smsScene, "text", false, response.error, errorMsg);
                            }else if(fromAccountPage == 51){
                                MonitorUtils.sendSms(verifyTask, true, smsScene, "text", false, response.error, errorMsg);
                            }

                            // Only the "data" object of the raw JSON is passed on; with no raw
                            // JSON the value is null.
                            JSONObject dataJson = response.data.rawJson != null ? response.data.rawJson.optJSONObject("data") : null;

                            JSONObject params = new JSONObject();
                            try {
                                params.put("mobile", mobileAndArea);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // handleResult gets the error with id 100 and the joined number; when
                            // it returns true the error counts as handled and no message is shown.
                            if(fromAccountPage == 4){
                                if(LoginFlowManager.handleResult(loginTask, 100, response.error, errorMsg, params, dataJson)) {
                                    return;
                                }
                            }else if(fromAccountPage == 51){
                                if(LoginFlowManager.handleResult(verifyTask, 100, response.error, errorMsg, params, dataJson)) {
                                    return;
                                }
                            }

                            view.showToast(errorMsg);
                        }
                    }
                });
    }

    /**
     * mobile arrives already joined with the area code by the fragment, and handleLoginError gets
     * it as mobileAndArea for the error params.
     */
    @Override
    public void loginWithSmsCode(final String mobile, String smsCode) {
        // showLoadingDialog is called with a message rather than showLoading, but both result
        // handlers still call hideLoading.
        view.showLoadingDialog(context.getString(R.string.account_x_doing_login));
        // The submit event is reported before the request, with the carrier read from the
        // arguments.
        MonitorUtils.loginSubmit("phone_sms", carrier);
        // smsLoginOnly only changes the callback and result types. Both paths share the same
        // success and error handling, with apiId 101.
        if (LoginManager.getInstance().smsLoginOnly) {
            accountApi.smsLogin(mobile, smsCode, null, new SmsOnlyLoginCallback() {
                @Override
                public void onSuccess(MobileApiResponse<SmsOnlyLoginResult> apiResponse) {
                    handleLoginSuccess(apiResponse);
                }

                @Override
                public void onError(MobileApiResponse<SmsOnlyLoginResult> apiResponse, int errorCode) {
                    handleLoginError(mobile, apiResponse, errorCode, 101, null);
                }
            });
        } else {
            accountApi.smsLogin(mobile, smsCode, null, new SmsLoginCallback() {
                @Override
                public void onSuccess(MobileApiResponse<SmsLoginResult> apiResponse) {
                    handleLoginSuccess(apiResponse);
                }

                @Override
                public void onError(MobileApiResponse<SmsLoginResult> apiResponse, int errorCode) {
                    handleLoginError(mobile, apiResponse, errorCode, 101, null);
                }
            });
        }
    }

    @Override
    public void bindMobile(final String areaCode, final String mobile, String captcha) {
        view.showLoading();
        MonitorUtils.bindMobileSubmit(context, enterFrom, "sms_bind");
        final String mobileAndArea = areaCode + mobile;
        // isBindLogin, read from the arguments, picks the social bind-login call, which needs
        // platformAppId and profileKey. Otherwise the plain bindMobile call is used.
        if(isBindLogin) {
            // Both error entries of this callback run the same steps: clear input, fail
            // verifyTask, report, then offer handleResult id 108 with app id, number and profile
            // key before showing the message.
            SocialBindApiImpl.getInstance().bindMobileLogin(platformAppId, mobileAndArea, captcha, profileKey, null, new SocialBindCallback() {
                @Override
                public void onBindError(SocialBindResponse response, String currentEnterType, String source, String mediaId) {
                    if(hasView()) {
                        view.hideLoading();
                        view.clearInput();
                        String errorMsg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                        // verifyTask is failed before handleResult runs, so it stays failed even
                        // when handleResult takes the error.
                        LoginFlowManager.failTask(verifyTask, LoginResult.ofError(response.error, errorMsg));
                        MonitorUtils.bindMobileResult(enterFrom, "sms_bind", areaCode, false, response.error, errorMsg);

                        JSONObject dataJson = response.jsonResult != null ? response.jsonResult.optJSONObject("data") : null;

                        JSONObject params = new JSONObject();
                        try {
                            params.put("platform_app_id", platformAppId);
                            params.put("mobile", mobileAndArea);
                            params.put("profile_key", profileKey);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(LoginFlowManager.handleResult(verifyTask, 108, response.error, errorMsg, params, dataJson)) {
                            return;
                        }
                        view.showToast(errorMsg);
                    }
                }

                @Override
                public void onError(SocialBindResponse response) {
                    if(hasView()) {
                        view.hideLoading();
                        view.clearInput();
                        String errorMsg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                        LoginFlowManager.failTask(verifyTask, LoginResult.ofError(response.error, errorMsg));
                        MonitorUtils.bindMobileResult(enterFrom, "sms_bind", areaCode, false, response.error, errorMsg);
                        JSONObject dataJson = response.jsonResult != null ? response.jsonResult.optJSONObject("data") : null;

                        JSONObject params = new JSONObject();
                        try {
                            params.put("platform_app_id", platformAppId);
                            params.put("mobile", mobileAndArea);
                            params.put("profile_key", profileKey);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(LoginFlowManager.handleResult(verifyTask, 108, response.error, errorMsg, params, dataJson)) {
                            return;
                        }
                        view.showToast(errorMsg);
                    }
                }

                @Override
                public void onSuccess(SocialBindResponse response) {
                    if(hasView()) {
                        view.hideLoading();
                        // verifyTask is marked done before the result is reported and the flow is
                        // finished.
                        LoginFlowManager.succeedTask(verifyTask);
                        MonitorUtils.bindMobileResult(enterFrom, "sms_bind", areaCode, true, 0, null);
                        // Success has the host end the flow. Only the plain
                        // bind path also shows a success message, and it uses showError for that.
                        view.getHostCallback().finishFlow(false);
                    }
                }
            });
        }else{
            // The plain path reports the errorCode from the callback instead of response.error,
            // and reads its data JSON from response.result.
            accountApi.bindMobile(mobileAndArea, captcha, null, 0,
                    new BindMobileCallback() {
                        @Override
                        public void onSuccess(MobileApiResponse<BindMobileResult> response) {
                            if(hasView()) {
                                view.hideLoading();
                                LoginFlowManager.succeedTask(verifyTask);
                                MonitorUtils.bindMobileResult(enterFrom, "sms_bind", areaCode, true, 0, null);
                                view.showError(context.getString(R.string.account_x_bind_mobile_success));
                                view.getHostCallback().finishFlow(false);
                            }
                        }

                        @Override
                        public void onError(MobileApiResponse<BindMobileResult> response, int errorCode) {
                            if(hasView()) {
                                view.hideLoading();
                                view.clearInput();
                                String errorMsg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;
                                LoginFlowManager.failTask(verifyTask, LoginResult.ofError(errorCode, errorMsg));
                                MonitorUtils.bindMobileResult(enterFrom, "sms_bind", areaCode, false, errorCode, errorMsg);

                                JSONObject dataJson = response.result.jsonResult != null ? response.result.jsonResult.optJSONObject("data") : null;

                                JSONObject params = new JSONObject();
                                try {
                                    params.put("mobile", mobileAndArea);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(LoginFlowManager.handleResult(verifyTask, 108, errorCode, errorMsg, params, dataJson)) {
                                    return;
                                }
                                view.showToast(errorMsg);
                            }
                        }
                    });
        }
    }

    /**
     * Generic over MobileResult so both login callback types share one error path. Params start as
     * a copy of paramsMap, or empty when it is null, and then "mobile" is put over any existing
     * key. With paramsMap null and mobileAndArea "+447000000000" the flow sees
     * {"mobile":"+447000000000"}. Both login calls pass apiId 101.
     */
    public <T extends MobileResult>  void handleLoginError(String mobileAndArea, MobileApiResponse<T> apiResponse, int errorCode, int apiId, Map<String, String> paramsMap) {
        if(hasView()) {
            view.hideLoading();
            view.clearInput();
            String errorMsg = TextUtils.isEmpty(apiResponse.errorMsg) ? defaultErrorMsg : apiResponse.errorMsg;
            LoginFlowManager.failTask(loginTask, LoginResult.ofError(errorCode, errorMsg));
            MonitorUtils.loginResult("phone_sms", carrier, false, false, errorCode, errorMsg);

            JSONObject dataJson = apiResponse.result.jsonResult != null ? apiResponse.result.jsonResult.optJSONObject("data") : null;

            JSONObject params = paramsMap == null ? new JSONObject() : new JSONObject(paramsMap);
            try {
                params.put("mobile", mobileAndArea);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When handleResult returns true the flow has taken the error and the inline message
            // is skipped; loginTask has already been failed either way.
            if(LoginFlowManager.handleResult(loginTask, apiId, errorCode, errorMsg, params, dataJson)) {
                return;
            }
            view.showToast(errorMsg);
        }
    }

    /**
     * isNewUser is read from whichever concrete result type arrived. A result of neither type
     * skips the login report but still succeeds the task and ends the flow.
     */
    public <T extends MobileResult> void handleLoginSuccess(MobileApiResponse<T> apiResponse) {
        if(hasView()) {
            view.hideLoading();
            LoginFlowManager.succeedTask(loginTask);
            if(apiResponse.result instanceof SmsLoginResult){
                MonitorUtils.loginResult("phone_sms", carrier, true, ((SmsLoginResult) apiResponse.result).userInfo.isNewUser, 0, null);
            }else if(apiResponse.result instanceof SmsOnlyLoginResult){
                MonitorUtils.loginResult("phone_sms", carrier, true, ((SmsOnlyLoginResult) apiResponse.result).userInfo.isNewUser, 0, null);
            }
            // Runs after succeedTask, so the task is complete before the host closes the flow.
            view.getHostCallback().finishFlow(false);
        }
    }
}
