/*
 * Holds the settings every page config shares: a top-right button text/url pair, a button corner
 * radius, and back and close icon resource names, all read from an optional JSON node. Subclasses
 * pass their own node to the constructor and add fields of their own. toJson takes
 * buildCommonJson's output, adds the shared keys to that same object, and wraps it under "common",
 * so keys from an overriding buildCommonJson end up in one node with the shared ones. equals and
 * hashCode cover only the shared fields, and subclasses chain to them through super.
 */
package com.bytedance.account.sdk.login.page.config;

import android.content.Context;
import android.util.Pair;

import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.heycan.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePageConfig {

    public final Pair<String, String> topRightButton;
    public String closeIconResourceName;

    public BasePageConfig(Context context, JSONObject jsonObject) {
        // A null node leaves every field at its default: no top-right button, radius -1 and empty
        // icon names.
        if (jsonObject == null) {
            topRightButton = null;
            buttonRadius = -1;
            backIconResourceName = "";
            closeIconResourceName = "";
        } else {
            JSONObject jsonTopRightButton = jsonObject.optJSONObject("topRightButton");
            if (jsonTopRightButton != null) {
                topRightButton = new Pair<>(jsonTopRightButton.optString(TEXT),
                        jsonTopRightButton.optString(URL));
            } else {
                topRightButton = null;
            }
            // optDouble returns -1 when the key is missing or not numeric, and any negative value
            // is stored as -1. For example, -3.5 becomes -1 while 0 stays 0.
            float radius = (float) jsonObject.optDouble("buttonRadius", -1);
            if (radius < 0) {
                buttonRadius = -1;
            } else {
                buttonRadius = radius;
            }
            // optString returns "" for a missing key, so these names are never null after parsing
            // a non-null node.
            backIconResourceName = jsonObject.optString("backIconResourceName");
            closeIconResourceName = jsonObject.optString("closeIconResourceName");
        }
    }

    public final float buttonRadius;
    public String backIconResourceName;

    /**
     * Subclass keys come from buildCommonJson. buttonRadius and topRightButton are then added into
     * that same "common" node, and so are the icon names.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Built first so the subclass keys and the shared keys below land in one object. A
            // subclass key with the same name as a shared key would be overwritten by the shared
            // value.
            JSONObject common = buildCommonJson();
            common.put("buttonRadius", buttonRadius);
            if (topRightButton != null) {
                common.put("topRightButton", CommonUtils.buildJsonPair(topRightButton,
                        TEXT, URL));
            }
            common.put("backIconResourceName", backIconResourceName);
            common.put("closeIconResourceName", closeIconResourceName);
            json.put("common", common);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected JSONObject buildCommonJson() {
        return new JSONObject();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BasePageConfig that = (BasePageConfig) o;
        return buttonRadius == that.buttonRadius &&
                CommonUtils.isEqual(topRightButton, that.topRightButton) &&
                CommonUtils.isEqual(backIconResourceName, that.backIconResourceName) &&
                CommonUtils.isEqual(closeIconResourceName, that.closeIconResourceName);
    }

    @Override
    public int hashCode() {
        return CommonUtils.hashOf(topRightButton, buttonRadius, backIconResourceName, closeIconResourceName);
    }

    /**
     * Keys of the text/url pair object, used both when parsing and when writing topRightButton.
     */
    private static final String TEXT = "text", URL = "url";

    /**
     * Resolves the default checkbox selector drawable to its full resource name. Subclasses use it
     * when the config gives no selector name of its own.
     */
    protected String getCheckSelectorName(Context context) {
        return context.getResources().getResourceName(R.drawable.account_x_protocol_check_selector);
    }
}
