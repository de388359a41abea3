/*
 * Parses the bind-mobile page settings from the "bindMobile" node: the page title, the agreement
 * checkbox and its links from the inner "common" node, and raw JSON blocks for carrier one-key and
 * SMS binding. parse returns null when the node is absent, so callers must handle a page with no
 * config. The constructor hands the same "common" node to BasePageConfig and then fills any
 * missing keys from string resources. buildCommonJson and toJson write the fields back in the
 * layout they were read from, and equals and hashCode compare every parsed field.
 */
package com.bytedance.account.sdk.login.page.config;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.heycan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileConfig extends BasePageConfig implements CarrierProtocolUrls, AgreementConfig {

    public static BindMobileConfig parse(Context context, JSONObject jsonObject) {
        JSONObject bindMobile = jsonObject.optJSONObject(BIND_MOBILE);
        if (bindMobile != null) {
            return new BindMobileConfig(context, bindMobile);
        }
        return null;
    }

    public final String pageTitle;
    private final boolean shouldDisplayCheckBox;
    private final String protocolCheckBoxName;

    private final String privacyUrl;
    private final String userProtocolUrl;
    private final String protocolPrefixText;
    private final String mobileProtocolUrl;
    private final String telecomProtocolUrl;
    private final String unicomProtocolUrl;

    /**
     * Keys are 50 for the carrierOneKey block and 51 for the sms block. A key is present only when
     * its block appeared in the input, and the map itself is never null.
     */
    public final Map<Integer, JSONObject> oneKeyConfigs;

    private BindMobileConfig(Context context, JSONObject jsonObject) {
        // The base class receives the "common" node rather than the whole page node, so shared
        // fields such as buttonRadius are read from inside "common".
        super(context, jsonObject.optJSONObject("common"));
        JSONObject common = jsonObject.optJSONObject("common");
        if (common == null) {
            // Without a common node the checkbox is hidden, the title and prefix come from string
            // resources, and every link is null.
            pageTitle = context.getString(R.string.account_x_bind_mobile_tip);
            shouldDisplayCheckBox = false;
            protocolCheckBoxName = getCheckSelectorName(context);
            protocolPrefixText = context.getString(R.string.account_x_common_protocol_and_privacy_policy);
            privacyUrl = null;
            userProtocolUrl = null;

            mobileProtocolUrl = null;
            telecomProtocolUrl = null;
            unicomProtocolUrl = null;
        } else {
            pageTitle = common.optString("pageTitle", context.getString(R.string.account_x_bind_mobile_tip));
            // optInt yields 0 for a missing key, so the checkbox shows only for a non-zero number.
            // For example, 1 shows it, while 0 or an absent key hides it.
            shouldDisplayCheckBox = common.optInt(SHOULD_DISPLAY_CHECKBOX) != 0;
            // The null fallback lets both a missing key and an empty string fall through to the
            // built-in selector via TextUtils.isEmpty.
            String selectorName = common.optString(PROTOCOL_CHECKBOX_SELECTOR_NAME, null);
            protocolCheckBoxName = TextUtils.isEmpty(selectorName)?getCheckSelectorName(context):selectorName;

            JSONObject agreements = common.optJSONObject(AGREEMENTS);
            if (agreements != null) {
                // The prefix text falls back to a resource string, but each link falls back to
                // null, so a link that is not configured stays absent instead of becoming an empty
                // string.
                protocolPrefixText = agreements.optString(PREFIX_TEXT, context.getString(R.string.account_x_common_protocol_and_privacy_policy));
                privacyUrl = agreements.optString(PRIVACY_URL, null);
                userProtocolUrl = agreements.optString(USER_PROTOCOL_URL, null);

                mobileProtocolUrl = agreements.optString(MOBILE_PROTOCOL_URL, null);
                telecomProtocolUrl = agreements.optString(TELECOM_PROTOCOL_URL, null);
                unicomProtocolUrl = agreements.optString(UNICOM_PROTOCOL_URL, null);
            } else {
                protocolPrefixText = context.getString(R.string.account_x_common_protocol_and_privacy_policy);
                privacyUrl = null;
                userProtocolUrl = null;

                mobileProtocolUrl = null;
                telecomProtocolUrl = null;
                unicomProtocolUrl = null;
            }
        }
        // The method blocks are read from the page node itself, beside "common", and are read
        // whether or not "common" exists.
        HashMap<Integer, JSONObject> map = new HashMap<>();
        JSONObject oneKeyCarrier = jsonObject.optJSONObject(ONE_KEY_CARRIER);
        if (oneKeyCarrier != null) {
            map.put(50, oneKeyCarrier);
        }
        JSONObject sms = jsonObject.optJSONObject(SMS);
        if (sms != null) {
            map.put(51, sms);
        }
        oneKeyConfigs = map;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already returned false for null or for a different runtime class, so
        // the cast cannot fail here.
        if (!super.equals(o)) return false;
        BindMobileConfig that = (BindMobileConfig) o;
        return shouldDisplayCheckBox == that.shouldDisplayCheckBox &&
                CommonUtils.isEqual(pageTitle, that.pageTitle) &&
                CommonUtils.isEqual(protocolCheckBoxName, that.protocolCheckBoxName) &&
                CommonUtils.isEqual(privacyUrl, that.privacyUrl) &&
                CommonUtils.isEqual(userProtocolUrl, that.userProtocolUrl) &&
                CommonUtils.isEqual(protocolPrefixText, that.protocolPrefixText) &&
                CommonUtils.isEqual(telecomProtocolUrl, that.telecomProtocolUrl) &&
                CommonUtils.isEqual(mobileProtocolUrl, that.mobileProtocolUrl) &&
                CommonUtils.isEqual(unicomProtocolUrl, that.unicomProtocolUrl) &&
                CommonUtils.isJsonMapEqual(oneKeyConfigs, that.oneKeyConfigs);
    }

    @Override
    public int hashCode() {
        // Folds the base hash together with every field that equals compares, so equal configs get
        // equal hashes. The JSON map is hashed through its own helper.
        return CommonUtils.hashOf(super.hashCode(), shouldDisplayCheckBox,
                pageTitle, protocolCheckBoxName, privacyUrl, userProtocolUrl, protocolPrefixText,
                telecomProtocolUrl, mobileProtocolUrl, unicomProtocolUrl, CommonUtils.hashJsonMap(oneKeyConfigs));
    }

    @Override
    protected JSONObject buildCommonJson() {
        // Starts from the base class's empty object and adds this page's keys.
        // BasePageConfig.toJson then adds the shared keys to the same object.
        JSONObject common = super.buildCommonJson();
        try {
            common.put("pageTitle", pageTitle);
            // Written as 1 or 0 so the value reads back correctly through optInt on parse.
            common.put(SHOULD_DISPLAY_CHECKBOX, shouldDisplayCheckBox ? 1 : 0);
            common.put(PROTOCOL_CHECKBOX_SELECTOR_NAME, protocolCheckBoxName);
            // Because the prefix text falls back to a resource string during parsing, this block
            // is written in practice after any parse. JSONObject.put with a null value removes the
            // key, so null links are left out of the output.
            if (protocolPrefixText != null || privacyUrl != null || userProtocolUrl != null
                    || mobileProtocolUrl != null || telecomProtocolUrl != null || unicomProtocolUrl != null) {
                JSONObject agreements = new JSONObject();
                agreements.put(PREFIX_TEXT, protocolPrefixText);
                agreements.put(PRIVACY_URL, privacyUrl);
                agreements.put(USER_PROTOCOL_URL, userProtocolUrl);
                agreements.put(MOBILE_PROTOCOL_URL, mobileProtocolUrl);
                agreements.put(TELECOM_PROTOCOL_URL, telecomProtocolUrl);
                agreements.put(UNICOM_PROTOCOL_URL, unicomProtocolUrl);
                common.put(AGREEMENTS, agreements);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return common;
    }

    @Override
    public JSONObject toJson() {
        // Puts the method blocks beside "common" under their input keys: 50 goes back under
        // "carrierOneKey" and 51 under "sms", the inverse of the constructor.
        JSONObject jsonObject = super.toJson();

        try {
            if (oneKeyConfigs.containsKey(50)) {
                jsonObject.put("carrierOneKey", oneKeyConfigs.get(50));
            }
            if (oneKeyConfigs.containsKey(51)) {
                jsonObject.put(SMS, oneKeyConfigs.get(51));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Key names inside the "agreements" object, shared by parsing and buildCommonJson.
     */
    private static final String PREFIX_TEXT = "prefixText",
            PRIVACY_URL = "privacyUrl", USER_PROTOCOL_URL = "userProtocolUrl",
            MOBILE_PROTOCOL_URL = "mobileProtocolUrl", TELECOM_PROTOCOL_URL = "telecomProtocolUrl",
            UNICOM_PROTOCOL_URL = "unicomProtocolUrl";

    private static final String BIND_MOBILE = "bindMobile";
    private static final String ONE_KEY_CARRIER = "carrierOneKey";
    private static final String SMS = "sms";

    private static final String SHOULD_DISPLAY_CHECKBOX = "shouldDisplayCheckBox";
    private static final String PROTOCOL_CHECKBOX_SELECTOR_NAME = "protocolCheckBoxSelectorName";
    private static final String AGREEMENTS = "agreements";

    @Override
    public boolean shouldDisplayCheckBox() {
        return shouldDisplayCheckBox;
    }

    @Override
    public String getProtocolCheckBoxName() {
        return protocolCheckBoxName;
    }

    @Override
    public String getTelecomProtocolUrl() {
        return telecomProtocolUrl;
    }

    @Override
    public String getMobileProtocolUrl() {
        return mobileProtocolUrl;
    }

    @Override
    public String getUnicomProtocolUrl() {
        return unicomProtocolUrl;
    }

    @Override
    public String getPrivacyUrl() {
        return privacyUrl;
    }

    @Override
    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    @Override
    public String getPrefixText() {
        return protocolPrefixText;
    }
}
