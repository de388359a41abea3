/*
 * Builds the whole UI configuration of the login pages from one JSON string and can turn it back
 * into JSON. parse makes the root object. The constructor always builds a PageConfig from that
 * root, but builds the four page configs only from a pageContent object and leaves them null
 * otherwise. toJson nests the base settings under baseConfig and the page configs under
 * pageContent, the same two keys the constructor reads. equals, hashCode and toString rest on
 * these five parts.
 */
package com.bytedance.account.sdk.login.config;

import android.content.Context;

import com.bytedance.account.sdk.login.page.config.BindMobileConfig;
import com.bytedance.account.sdk.login.page.config.ChangeMobileConfig;
import com.bytedance.account.sdk.login.page.config.ChangePasswordConfig;
import com.bytedance.account.sdk.login.page.config.LoginConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关页面的 UI 配置
 */
public class LoginPageConfig {

    /**
     * Malformed JSON does not throw: the exception is printed and an empty object is used instead.
     * That yields a PageConfig with its no-baseConfig defaults (loginMode 2, empty regionType and
     * icon names) and null page configs.
     */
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

    /**
     * The page configs are set only inside the branch, so without pageContent they stay null.
     * pageConfig is final and is set on every path.
     */
    private LoginPageConfig(Context context, JSONObject rootObj) {
        pageConfig = new PageConfig(context, rootObj);
        JSONObject contentObj = rootObj.optJSONObject("pageContent");
        if (null != contentObj) {
            loginConfig = LoginConfig.parse(context, contentObj);
            bindMobilePageConfig = BindMobileConfig.parse(context, contentObj);
            changeMobileConfig = ChangeMobileConfig.parse(context, contentObj);
            changePasswordConfig = ChangePasswordConfig.parse(context, contentObj);
        }
    }

    public LoginConfig loginConfig;
    public ChangePasswordConfig changePasswordConfig;
    public ChangeMobileConfig changeMobileConfig;
    public BindMobileConfig bindMobilePageConfig;
    public final PageConfig pageConfig;

    /**
     * Compares the parts through CommonUtils.isEqual rather than calling their equals directly, as
     * the four page configs may be null here.
     */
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
        if (!CommonUtils.isEqual(loginConfig, that.loginConfig)) {
            return false;
        }
        if (!CommonUtils.isEqual(bindMobilePageConfig, that.bindMobilePageConfig)) {
            return false;
        }
        if (!CommonUtils.isEqual(changeMobileConfig, that.changeMobileConfig)) {
            return false;
        }
        return CommonUtils.isEqual(changePasswordConfig, that.changePasswordConfig);
    }

    @Override
    public int hashCode() {
        return CommonUtils.hashOf(
                pageConfig,
                loginConfig,
                bindMobilePageConfig,
                changeMobileConfig,
                changePasswordConfig
        );
    }

    /**
     * pageContent is always written, as an empty object when all four page configs are null. Each
     * null config is left out rather than written as null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // 基础配置
            if (pageConfig != null) {
                json.put("baseConfig", pageConfig.toJson());
            }

            // 页面配置
            JSONObject contentJson = new JSONObject();
            if (loginConfig != null) {
                contentJson.put("login", loginConfig.toJson());
            }
            if (bindMobilePageConfig != null) {
                contentJson.put("bindMobile", bindMobilePageConfig.toJson());
            }
            if (changeMobileConfig != null) {
                contentJson.put("changeMobile", changeMobileConfig.toJson());
            }
            if (changePasswordConfig != null) {
                contentJson.put("changePassword", changePasswordConfig.toJson());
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
