/*
 * Holds the base settings shared by the login pages: colors, verify code lengths, login mode,
 * default region, button corner radius, and back and close icon names. Colors and verify codes are
 * read from the root object through their own fromJson methods, and everything else comes from its
 * baseConfig child. toJson writes all of them into one flat object, which LoginPageConfig places
 * under baseConfig, where those fromJson methods look first.
 */
package com.bytedance.account.sdk.login.config;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.thirdparty.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PageConfig {
    public final ColorConfig colorConfig;
    public final VerifyCodeConfig verifyCodeConfig;
    public final int loginMode;
    public final String regionType;
    public final float buttonRadius;

    public String backIconName;
    public String closeIconName;

    /**
     * colorConfig may be null when no color object exists anywhere, while verifyCodeConfig is
     * always built.
     */
    public PageConfig(Context context, JSONObject rootObj) {
        colorConfig = ColorConfig.fromJson(context, rootObj);
        verifyCodeConfig = VerifyCodeConfig.fromJson(context, rootObj);

        JSONObject baseConfig = rootObj.optJSONObject("baseConfig");
        if (baseConfig != null) {
            // When baseConfig is present, a missing loginMode becomes 0 through optInt, unlike the
            // 2 used when baseConfig is absent.
            loginMode = baseConfig.optInt("loginMode");
            String regionTypeValue = baseConfig.optString("regionType");
            // An empty or missing regionType becomes "+86" here, but stays an empty string in the
            // else branch.
            regionType = TextUtils.isEmpty(regionTypeValue) ? "+86" : regionTypeValue;
            // Any negative radius collapses to -1: -3.5 gives -1, a missing key gives the
            // optDouble default -1, and 8 stays 8.
            float radius = (float) baseConfig.optDouble("buttonRadius", -1);
            buttonRadius = radius < 0 ? -1 : radius;

            String backIcon = baseConfig.optString("backIconResourceName");
            // Built-in icon names are used as fallbacks only in this branch; without baseConfig
            // both names are empty strings.
            backIconName = TextUtils.isEmpty(backIcon) ? "account_x_ic_back" : backIcon;
            String closeIcon = baseConfig.optString("closeIconResourceName");
            closeIconName = TextUtils.isEmpty(closeIcon) ? "account_x_ic_close" : closeIcon;

        } else {
            loginMode = 2;
            regionType = "";
            buttonRadius = -1;

            backIconName = "";
            closeIconName = "";
        }
    }

    /**
     * Primitive fields are compared by value, and objects and strings through CommonUtils.isEqual,
     * as colorConfig may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PageConfig that = (PageConfig) o;
        if (loginMode != that.loginMode) {
            return false;
        }
        if (!CommonUtils.isEqual(colorConfig, that.colorConfig)) {
            return false;
        }
        if (!CommonUtils.isEqual(verifyCodeConfig, that.verifyCodeConfig)) {
            return false;
        }
        if (!CommonUtils.isEqual(regionType, that.regionType)) {
            return false;
        }
        if (buttonRadius != that.buttonRadius) {
            return false;
        }
        if (!CommonUtils.isEqual(backIconName, that.backIconName)) {
            return false;
        }
        return CommonUtils.isEqual(closeIconName, that.closeIconName);
    }

    @Override
    public int hashCode() {
        return CommonUtils.hashOf(
                colorConfig,
                verifyCodeConfig,
                loginMode,
                regionType,
                buttonRadius,
                backIconName,
                closeIconName
        );
    }

    /**
     * Puts the color and verify code objects under the keys that ColorConfig.fromJson and
     * VerifyCodeConfig.fromJson read inside baseConfig, skipping either one when null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (colorConfig != null) {
                json.put("color", colorConfig.toJson());
            }

            if (verifyCodeConfig != null) {
                json.put("verifyCodeLength", verifyCodeConfig.toJson());
            }

            json.put("loginMode", loginMode);
            json.put("regionType", regionType);
            json.put("buttonRadius", buttonRadius);
            json.put("backIconResourceName", backIconName);
            json.put("closeIconResourceName", closeIconName);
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
