/*
 * Offers login with a session read from an app listed in the login manager's AppRegistry.
 * loadShareLoginApps stores the registry's app list. queryShareLoginInfo asks ShareLoginService
 * about one app at a time, in list order, and moves to the next app until one returns a complete
 * model, which is shown and kept in shareLoginModel. onOneLoginClick logs in with that model's
 * session and install id and routes the response to onLoginSuccess or onOneClickError. A missing
 * registry, running out of apps, or an unconsumed login error sends the host to next flow 2.
 */
package com.bytedance.account.sdk.login.ui.presenter2;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.model.AppRegistry;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract3.ThirdPartyContract;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.api.ShareLoginInfoCallback;
import com.bytedance.sdk.account.api.base.AccountResponse;
import com.bytedance.sdk.account.api.base.ResultCallback;
import com.bytedance.sdk.account.model.ShareLoginInfo;
import com.bytedance.sdk.account.service.ShareLoginService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享登录
 */
public class ShareLoginPresenter extends BaseLoginPresenter<ThirdPartyContract.View2>
        implements ThirdPartyContract.Presenter {

    /**
     * Assigned only after a model passes validation. onOneLoginClick dereferences it, so a
     * successful query has to come first.
     */
    public ShareLoginInfo shareLoginModel;
    /**
     * Apps to try in order. loadShareLoginApps sets it and queryShareLoginInfo reads it.
     */
    private List<AppRegistry.AppItem> shareLoginList;
    /**
     * Index of the next app to query. It only increases, so each app is asked at most once per
     * presenter, and reaching the list size ends the search.
     */
    private int shareLoginIndex;

    public ShareLoginPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadShareLoginApps() {
        // The registry comes from the login manager. Without it there is nothing to query, so the
        // host switches flow at once.
        AppRegistry appRegistry = loginManager.appRegistry;
        if (appRegistry == null) {
            switchToOtherLogin();
            return;
        }
        List<AppRegistry.AppItem> appList = appRegistry.apps;
        if (appList == null || appList.isEmpty()) {
            switchToOtherLogin();
        }
        // May be null or empty. queryShareLoginInfo treats both as "no apps".
        shareLoginList = appList;
    }

    @Override
    public void queryShareLoginInfo() {
        if (shareLoginList == null || shareLoginList.isEmpty()) {
            switchToOtherLogin();
            return;
        }
        // Example: with two apps, the calls at index 0 and 1 query them, and a third call finds 2
        // >= 2 and switches flow.
        if (shareLoginIndex >= shareLoginList.size()) {
            switchToOtherLogin();
            return;
        }

        AppRegistry.AppItem appItem = shareLoginList.get(shareLoginIndex);
        // The index advances before the asynchronous query, so each retry inside onResult moves on
        // to the next app.
        shareLoginIndex++;
        ShareLoginService.getInstance().queryShareLoginInfo(appItem.packageName, new ShareLoginInfoCallback() {
            @Override
            public void onResult(ShareLoginInfo model) {
                // A null model, a non-empty error, or a missing session, install id or user name
                // each cause a retry with the next app.
                if (model == null) {
                    AccountLogger.info("ShareLoginPresenter", "query share login info result, model == null");
                    queryShareLoginInfo();
                    return;
                }
                if (!TextUtils.isEmpty(model.error)) {
                    AccountLogger.info("ShareLoginPresenter", "query share login info result, error: " + model.error);
                    queryShareLoginInfo();
                    return;
                }
                if (TextUtils.isEmpty(model.session)
                        || TextUtils.isEmpty(model.installId)
                        || TextUtils.isEmpty(model.userName)) {
                    AccountLogger.info("ShareLoginPresenter", "query share login info result, model invalid");
                    queryShareLoginInfo();
                    return;
                }
                // The model is saved even when the view is gone, but it is shown only while the
                // view exists.
                if (hasView()) {
                    view.showLoginResult(model);
                }
                shareLoginModel = model;
            }
        });
    }

    @Override
    public void onOneLoginClick() {
        // Logged as a normal_oneclick submit, matching the result events that onLoginSuccess and
        // onOneClickError report.
        MonitorUtils.loginSubmit("normal_oneclick", null);
        view.showLoading();
        accountApi.shareLogin(shareLoginModel.session, shareLoginModel.installId, null, new ResultCallback<AccountResponse>() {

            @Override
            public void onResult(AccountResponse response) {
                if (hasView()) {
                    view.hideLoading();
                    // A null response hides loading but calls neither handler.
                    if (response != null) {
                        if (response.success) {
                            onLoginSuccess(response);
                        } else {
                            // The model's session and install id go to the error handler, which
                            // puts them into the extra JSON for LoginFlowManager.
                            onOneClickError(shareLoginModel.session, shareLoginModel.installId, response);
                        }
                    }
                }
            }
        });
    }

    public void onLoginSuccess(AccountResponse response) {
        if (!hasView()) {
            return;
        }
        // Reports success with the response's isNewUser, then marks loginSession succeeded and
        // closes the flow.
        MonitorUtils.loginResult("normal_oneclick", null, true, response.userInfo.isNewUser, 0, null);
        view.hideLoading();
        LoginFlowManager.succeedTask(loginSession);
        view.getHostCallback().finishFlow(false);
    }

    public void onOneClickError(String session, String iid, AccountResponse response) {
        if (!hasView()) {
            return;
        }
        view.hideLoading();
        // Example: an empty server message becomes defaultErrorMsg, and that text is used for the
        // failed task, the monitor event and handleResult.
        String errorMsg = TextUtils.isEmpty(response.errorMsg) ? defaultErrorMsg : response.errorMsg;


        LoginFlowManager.failTask(loginSession, LoginResult.ofError(response.error, errorMsg));

        MonitorUtils.loginResult("normal_oneclick", null,
                false, false, response.error, errorMsg);
        JSONObject data = response.rawResult != null ? response.rawResult.optJSONObject("data") : null;

        JSONObject extra = new JSONObject();
        try {
            extra.put("session", session);
            extra.put("iid", iid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The constant 106 goes to handleResult with the code, message, extra and "data" object.
        // If it does not consume the error, the user sees a switch-login-type message and the host
        // moves to next flow 2.
        if (!LoginFlowManager.handleResult(loginSession, 106,
                response.error, errorMsg, extra, data)) {
            view.showError(context.getResources().getString(R.string.account_x_switch_login_type));
            view.getHostCallback().showNextFlow(2, null);
        }
    }

    /**
     * Used at every dead end: a missing registry, an empty list, or no usable app left. Does
     * nothing once the view is gone.
     */
    private void switchToOtherLogin() {
        if (!hasView()) {
            return;
        }
        view.getHostCallback().showNextFlow(2, null);
    }


}
