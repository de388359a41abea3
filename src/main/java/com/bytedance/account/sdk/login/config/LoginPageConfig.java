package com.bytedance.account.sdk.login.config;

import android.content.Context;

import com.bytedance.account.sdk.login.page.config.BindMobileConfig;
import com.bytedance.account.sdk.login.page.config.ChangeMobileConfig;
import com.bytedance.account.sdk.login.page.config.ChangePasswordConfig;
import com.bytedance.account.sdk.login.config.page.LoginConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关页面的 UI 配置
 */
public class LoginPageConfig {

    public static LoginPageConfig parse(Context context, String config) {
        JSONObject configObj;
        try {
            configObj = new JSONObject(config);
        } catch (JSONException ex) {
            configObj = new JSONObject();
            ex.printStackTrace();
        }
        return new LoginPageConfig(context, configObj);
    }

    private LoginPageConfig(Context context, JSONObject rootObj) {
        pageConfig = new PageConfig(context, rootObj);
        JSONObject contentObj = rootObj.optJSONObject("pageContent");
        if (null != contentObj) {
            appInfo = LoginConfig.parse(context, contentObj);
            accountInfo = BindMobileConfig.parse(context, contentObj);
            verifyCodeConfig = ChangeMobileConfig.parse(context, contentObj);
            colorConfig = ChangePasswordConfig.parse(context, contentObj);
        }
    }

    public LoginConfig appInfo;
    public ChangePasswordConfig colorConfig;
    public ChangeMobileConfig verifyCodeConfig;
    public BindMobileConfig accountInfo;
    public final PageConfig pageConfig;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LoginPageConfig that = (LoginPageConfig) o;
        if (!CommonUtils.isEqual(pageConfig, that.pageConfig)) {
            return false;
        }
        if (!CommonUtils.isEqual(appInfo, that.appInfo)) {
            return false;
        }
        if (!CommonUtils.isEqual(accountInfo, that.accountInfo)) {
            return false;
        }
        if (!CommonUtils.isEqual(verifyCodeConfig, that.verifyCodeConfig)) {
            return false;
        }
        return CommonUtils.isEqual(colorConfig, that.colorConfig);
    }

    @Override
    public int hashCode() {
        return CommonUtils.hashOf(
                pageConfig,
                appInfo,
                accountInfo,
                verifyCodeConfig,
                colorConfig
        );
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // 基础配置
            if (pageConfig != null) {
                json.put("baseConfig", pageConfig.toJson());
            }

            // 页面配置
            JSONObject contentJson = new JSONObject();
            if (appInfo != null) {
                contentJson.put("login", appInfo.toJson());
            }
            if (accountInfo != null) {
                contentJson.put("bindMobile", accountInfo.toJson());
            }
            if (verifyCodeConfig != null) {
                contentJson.put("changeMobile", verifyCodeConfig.toJson());
            }
            if (colorConfig != null) {
                contentJson.put("changePassword", colorConfig.toJson());
            }
            json.put("pageContent", contentJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
