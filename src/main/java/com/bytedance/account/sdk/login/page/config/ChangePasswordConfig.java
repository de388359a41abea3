/*
 * Parses the change-password page from the "changePassword" node: the shared base fields, an
 * optional text/url pair for when the mobile or email is unavailable, and password rule text plus
 * a regex string. parse returns null when the node is missing. As with the change-mobile page, the
 * base constructor reads the page node directly. toJson writes everything flat at the top level
 * instead of under "common", so its output parses back into an equal config.
 */
package com.bytedance.account.sdk.login.page.config;

import android.content.Context;
import android.util.Pair;

import com.bytedance.account.sdk.login.thirdparty.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordConfig extends BasePageConfig {

    public static ChangePasswordConfig parse(Context context, JSONObject jsonObject) {
        JSONObject changePassword = jsonObject.optJSONObject(CHANGE_PASSWORD);
        if (changePassword != null) {
            return new ChangePasswordConfig(context, changePassword);
        }
        return null;
    }

    public final Pair<String, String> mobileOrEmailUnavailable;
    public final String passwordRuleTips;
    public final String passwordRegex;

    private ChangePasswordConfig(Context context, JSONObject jsonObject) {
        // The base class reads buttonRadius, topRightButton and the icon names from the top level
        // of this page node.
        super(context, jsonObject);

        JSONObject mobileInaccessible = jsonObject.optJSONObject("mobileOrEmailUnavailable");
        if (mobileInaccessible != null) {
            // A present object without text or url still produces a pair, with "" for the missing
            // value.
            mobileOrEmailUnavailable = new Pair<>(mobileInaccessible.optString(TEXT),
                    mobileInaccessible.optString(URL));
        } else {
            mobileOrEmailUnavailable = null;
        }

        // Both fall back to "" when missing. The regex is kept as plain text and is not compiled
        // or checked here.
        passwordRuleTips = jsonObject.optString("passwordRuleTips");
        passwordRegex = jsonObject.optString("passwordRegex");
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        // The cast cannot fail, because super.equals returns false for null or for a different
        // runtime class.
        ChangePasswordConfig that = (ChangePasswordConfig) o;
        return CommonUtils.isEqual(mobileOrEmailUnavailable, that.mobileOrEmailUnavailable) &&
                CommonUtils.isEqual(passwordRuleTips, that.passwordRuleTips) &&
                CommonUtils.isEqual(passwordRegex, that.passwordRegex);
    }

    @Override
    public int hashCode() {
        return CommonUtils.hashOf(super.hashCode(), mobileOrEmailUnavailable, passwordRuleTips, passwordRegex);
    }

    @Override
    public JSONObject toJson() {
        // Builds a flat object instead of using the base "common" wrapper, mirroring where the
        // constructor reads each key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("buttonRadius", buttonRadius);
            jsonObject.put("backIconResourceName", backIconResourceName);
            jsonObject.put("closeIconResourceName", closeIconResourceName);
            if (topRightButton != null) {
                jsonObject.put("topRightButton", CommonUtils.buildJsonPair(topRightButton,
                        TEXT, URL));
            }
            if (mobileOrEmailUnavailable != null) {
                jsonObject.put("mobileOrEmailUnavailable", CommonUtils.buildJsonPair(mobileOrEmailUnavailable,
                        TEXT, URL));
            }
            // Written even when empty, so a round trip keeps "" instead of dropping the key.
            jsonObject.put("passwordRuleTips", passwordRuleTips);
            jsonObject.put("passwordRegex", passwordRegex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static final String CHANGE_PASSWORD = "changePassword";
    private static final String TEXT = "text", URL = "url";
}
