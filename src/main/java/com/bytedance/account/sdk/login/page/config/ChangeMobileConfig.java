/*
 * Parses the change-mobile page from the "changeMobile" node: the shared base fields plus two
 * optional text/url pairs, one for a forgotten mobile and one for an unavailable mobile. parse
 * returns null when the node is missing. Unlike the login and bind-mobile configs, the whole page
 * node goes to the base constructor, so the shared keys sit at the top level. To match that
 * layout, toJson writes everything flat, with no "common" wrapper.
 */
package com.bytedance.account.sdk.login.page.config;

import android.content.Context;
import android.util.Pair;

import com.bytedance.account.sdk.login.thirdparty.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileConfig extends BasePageConfig {

    public static ChangeMobileConfig parse(Context context, JSONObject jsonObject) {
        JSONObject changeMobile = jsonObject.optJSONObject(CHANGE_MOBILE);
        if (changeMobile != null) {
            return new ChangeMobileConfig(context, changeMobile);
        }
        return null;
    }

    public final Pair<String, String> forgetMobile;
    public final Pair<String, String> mobileUnavailable;

    private ChangeMobileConfig(Context context, JSONObject jsonObject) {
        // Passing the page node itself means buttonRadius, topRightButton and the icon names are
        // read from its top level.
        super(context, jsonObject);
        JSONObject jsonForget = jsonObject.optJSONObject("forgetMobile");
        if (jsonForget != null) {
            // A present object that lacks text or url still yields a pair, with "" on the missing
            // side. Only a missing object gives null.
            forgetMobile = new Pair<>(jsonForget.optString(TEXT),
                    jsonForget.optString(URL));
        } else {
            forgetMobile = null;
        }

        JSONObject mobileInaccessible = jsonObject.optJSONObject("mobileUnavailable");
        if (mobileInaccessible != null) {
            mobileUnavailable = new Pair<>(mobileInaccessible.optString(TEXT),
                    mobileInaccessible.optString(URL));
        } else {
            mobileUnavailable = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        // super.equals has already rejected null and other runtime classes, so the cast cannot
        // fail.
        ChangeMobileConfig that = (ChangeMobileConfig) o;
        return CommonUtils.isEqual(forgetMobile, that.forgetMobile) &&
                CommonUtils.isEqual(mobileUnavailable, that.mobileUnavailable);
    }

    @Override
    public int hashCode() {
        return CommonUtils.hashOf(super.hashCode(), forgetMobile, mobileUnavailable);
    }

    @Override
    public JSONObject toJson() {
        // Replaces the base layout entirely, and buildCommonJson is not used. The flat output
        // therefore parses back through the same constructor.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("buttonRadius", buttonRadius);
            jsonObject.put("backIconResourceName", backIconResourceName);
            jsonObject.put("closeIconResourceName", closeIconResourceName);
            if (topRightButton != null) {
                jsonObject.put("topRightButton", CommonUtils.buildJsonPair(topRightButton,
                        TEXT, URL));
            }
            if (forgetMobile != null) {
                jsonObject.put("forgetMobile", CommonUtils.buildJsonPair(forgetMobile,
                        TEXT, URL));
            }
            if (mobileUnavailable != null) {
                jsonObject.put("mobileUnavailable", CommonUtils.buildJsonPair(mobileUnavailable,
                        TEXT, URL));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static final String CHANGE_MOBILE = "changeMobile";
    private static final String TEXT = "text", URL = "url";
}
