/*
 * Parses the login page settings from the "login" node into a typed config: the title, the
 * agreement checkbox and its links from the inner "common" node, an ordered list of login methods,
 * third-party entries with per-entry showWhenInstalled flags, and raw JSON blocks keyed by
 * LoginMethod type. parse returns null when the node is absent. The constructor hands "common" to
 * BasePageConfig, then reads the rest, falling back to string resources. parseLoginOrder builds
 * the method order, keeping up to three one-key methods and always ending with sms and password.
 * buildCommonJson and toJson write the same layout back, and equals and hashCode cover every
 * parsed field.
 */
package com.bytedance.account.sdk.login.page.config;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.config.ShowWhenInstalledConfig;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.heycan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginConfig extends BasePageConfig implements CarrierProtocolUrls, AgreementConfig {

    public static LoginConfig parse(Context context, JSONObject jsonObject) {
        JSONObject loginConfig = jsonObject.optJSONObject(LOGIN);
        if (loginConfig != null) {
            return new LoginConfig(context, loginConfig);
        }
        return null;
    }

    public final String pageTitle;
    private final boolean showCheckBox;
    private final String protocolCheckBoxName;

    private final String privacyUrl;
    private final String userProtocolUrl;
    private final String protocolPrefixText;
    private final String mobileProtocolUrl;
    private final String telecomProtocolUrl;
    private final String unicomProtocolUrl;

    /**
     * Holds a subset of types 1 to 3 in configured order with no repeats, followed by sms and then
     * password. It is never null.
     */
    public final List<LoginMethod> oneKeyLoginOrder;
    /**
     * Keys are LoginMethod type numbers: 1 safeEnv, 2 share, 3 carrierOneKey, 4 sms, 5 password. A
     * key exists only if its block was in the input, and the map itself is never null.
     */
    public final Map<Integer, JSONObject> oneKeyConfigs;
    /**
     * Null when the array is missing or empty, so callers must check for null before iterating.
     * Elements keep the array order, duplicates included.
     */
    public final List<String> thirdParties;
    /**
     * Null when "thirdPartyConfig" is missing or there is no common node. Otherwise it holds one
     * entry per non-empty key.
     */
    public final Map<String, ShowWhenInstalledConfig> thirdPartyConfig;

    private LoginConfig(Context context, JSONObject jsonObject) {
        // The base class reads the shared fields from inside "common", not from the login node's
        // top level.
        super(context, jsonObject.optJSONObject("common"));
        JSONObject common = jsonObject.optJSONObject("common");
        if (common == null) {
            // Without a common node every checkbox and link field takes its default, there are no
            // third-party entries, and the login order is the default one.
            pageTitle = context.getString(R.string.account_x_login_tip);
            showCheckBox = false;
            protocolCheckBoxName = getCheckSelectorName(context);
            protocolPrefixText = context.getString(R.string.account_x_protocol_prefix_text);
            privacyUrl = null;
            userProtocolUrl = null;

            mobileProtocolUrl = null;
            telecomProtocolUrl = null;
            unicomProtocolUrl = null;

            thirdParties = null;
            thirdPartyConfig=null;
            // A null array yields the full default order: safeEnv, share, carrierOneKey, sms,
            // password.
            oneKeyLoginOrder = parseLoginOrder(null);
        } else {
            pageTitle = common.optString("pageTitle", context.getString(R.string.account_x_login_tip));
            // optInt yields 0 when the key is missing, so only a non-zero number shows the
            // checkbox.
            showCheckBox = common.optInt(SHOULD_DISPLAY_CHECKBOX) != 0;
            String selectorName = common.optString(PROTOCOL_CHECKBOX_SELECTOR_NAME, null);
            // Both a missing key and an empty string fall back to the built-in selector resource
            // name.
            protocolCheckBoxName = TextUtils.isEmpty(selectorName)?getCheckSelectorName(context):selectorName;

            JSONObject agreements = common.optJSONObject(AGREEMENTS);
            if (agreements != null) {
                // The prefix text falls back to a resource string, while each link falls back to
                // null, so an unset link stays null instead of "".
                protocolPrefixText = agreements.optString(PREFIX_TEXT, context.getString(R.string.account_x_protocol_prefix_text));
                privacyUrl = agreements.optString(PRIVACY_URL, null);
                userProtocolUrl = agreements.optString(USER_PROTOCOL_URL, null);

                mobileProtocolUrl = agreements.optString(MOBILE_PROTOCOL_URL, null);
                telecomProtocolUrl = agreements.optString(TELECOM_PROTOCOL_URL, null);
                unicomProtocolUrl = agreements.optString(UNICOM_PROTOCOL_URL, null);
            } else {
                protocolPrefixText = context.getString(R.string.account_x_protocol_prefix_text);
                privacyUrl = null;
                userProtocolUrl = null;

                mobileProtocolUrl = null;
                telecomProtocolUrl = null;
                unicomProtocolUrl = null;
            }

            // An empty "oneKeyLogin" array differs from a missing one: it yields only sms and
            // password, while a missing one yields all five methods.
            oneKeyLoginOrder = parseLoginOrder(common.optJSONArray("oneKeyLogin"));
            // Logged at warn level under a fixed tag whenever a common node is parsed.
            AccountLogger.warn("XAccountHostActivity", "login order = " + oneKeyLoginOrder);

            JSONArray thirdPartyArray = common.optJSONArray("thirdParties");
            // An empty array is treated like a missing one and leaves thirdParties null.
            if (thirdPartyArray != null && thirdPartyArray.length() > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < thirdPartyArray.length(); i++) {
                    String type = thirdPartyArray.optString(i, "");
                    list.add(type);
                }
                thirdParties = list;
            } else {
                thirdParties = null;
            }
            JSONObject jsonThirdPartyConfig = common.optJSONObject("thirdPartyConfig");
            if (jsonThirdPartyConfig != null) {
                Map<String, ShowWhenInstalledConfig> map = new HashMap<>();
                Iterator<String> iterator = jsonThirdPartyConfig.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Empty keys are skipped. Each remaining key must map to a JSON object, since
                    // the entry is used without a null check.
                    if (!TextUtils.isEmpty(key)) {
                        JSONObject entry = jsonThirdPartyConfig.optJSONObject(key);
                        // A non-zero number means true, and a missing key or 0 means false. For
                        // example, {"showWhenInstalled":1} gives true.
                        boolean showWhenInstalled = entry.optInt("showWhenInstalled", 0) != 0;
                        ShowWhenInstalledConfig showWhenInstalledConfig = new ShowWhenInstalledConfig();
                        showWhenInstalledConfig.showWhenInstalled = showWhenInstalled;
                        map.put(key, showWhenInstalledConfig);
                    }
                }
                thirdPartyConfig = map;
            }else {
                thirdPartyConfig = null;
            }
        }


        // These blocks are read from the login node itself, beside "common", whether or not
        // "common" exists, and each is filed under its LoginMethod type number.
        HashMap<Integer, JSONObject> map = new HashMap<>();
        JSONObject carrierOneKey = jsonObject.optJSONObject(ONE_KEY_CARRIER);
        if (carrierOneKey != null) {
            map.put(3, carrierOneKey);
        }
        JSONObject sms = jsonObject.optJSONObject(SMS);
        if (sms != null) {
            map.put(4, sms);
        }
        JSONObject safeEnv = jsonObject.optJSONObject(SAFE_ENV);
        if (safeEnv != null) {
            map.put(1, safeEnv);
        }
        JSONObject share = jsonObject.optJSONObject(SHARE);
        if (share != null) {
            map.put(2, share);
        }
        JSONObject password = jsonObject.optJSONObject(PASSWORD);
        if (password != null) {
            map.put(5, password);
        }
        oneKeyConfigs = map;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        // super.equals has already returned false for null or a different runtime class, so the
        // cast cannot fail.
        LoginConfig that = (LoginConfig) o;
        return showCheckBox == that.showCheckBox &&
                CommonUtils.isEqual(pageTitle, that.pageTitle) &&
                CommonUtils.isEqual(protocolCheckBoxName, that.protocolCheckBoxName) &&
                CommonUtils.isEqual(privacyUrl, that.privacyUrl) &&
                CommonUtils.isEqual(userProtocolUrl, that.userProtocolUrl) &&
                CommonUtils.isEqual(protocolPrefixText, that.protocolPrefixText) &&
                CommonUtils.isEqual(telecomProtocolUrl, that.telecomProtocolUrl) &&
                CommonUtils.isEqual(mobileProtocolUrl, that.mobileProtocolUrl) &&
                CommonUtils.isEqual(unicomProtocolUrl, that.unicomProtocolUrl) &&
                CommonUtils.isJsonMapEqual(oneKeyConfigs, that.oneKeyConfigs) &&
                CommonUtils.isEqual(oneKeyLoginOrder, that.oneKeyLoginOrder) &&
                CommonUtils.isEqual(thirdParties, that.thirdParties) &&
                CommonUtils.isEqual(thirdPartyConfig, that.thirdPartyConfig);
    }

    @Override
    public int hashCode() {
        // Mixes the base hash with every field that equals compares, so configs that are equal
        // also hash equally.
        return CommonUtils.hashOf(super.hashCode(),
                pageTitle, showCheckBox, protocolCheckBoxName,
                privacyUrl, userProtocolUrl, protocolPrefixText,
                telecomProtocolUrl, mobileProtocolUrl, unicomProtocolUrl,
                CommonUtils.hashJsonMap(oneKeyConfigs),
                oneKeyLoginOrder, thirdParties, thirdPartyConfig);
    }

    @Override
    protected JSONObject buildCommonJson() {
        // Adds the login keys to the base object. BasePageConfig.toJson later adds the shared keys
        // to it and wraps it under "common".
        JSONObject common = super.buildCommonJson();
        try {
            if (pageTitle != null) {
                common.put("pageTitle", pageTitle);
            }
            common.put(SHOULD_DISPLAY_CHECKBOX, showCheckBox ? 1 : 0);
            common.put(PROTOCOL_CHECKBOX_SELECTOR_NAME, protocolCheckBoxName);
            // Because the prefix text falls back to a resource string during parsing, this block
            // is written in practice. Links that are null are dropped by JSONObject.put.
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
            // only the one-key methods (types 1..3) are written; sms and password are appended again on parse
            JSONArray oneKeyLogin = new JSONArray();
            for (LoginMethod loginMethod : oneKeyLoginOrder) {
                // Enum toString gives the constant name, which parseByName reads back. For
                // example, [share, carrierOneKey, sms, password] is written as
                // ["share","carrierOneKey"].
                if (loginMethod.type <= 3) {
                    oneKeyLogin.put(loginMethod.toString());
                }
            }
            common.put("oneKeyLogin", oneKeyLogin);
            // Written only when non-null, so a missing list stays missing. An empty array would
            // parse back to null in any case.
            if (thirdParties != null) {
                JSONArray thirdPartyArray = new JSONArray();
                for (String s : thirdParties) {
                    thirdPartyArray.put(s);
                }
                common.put("thirdParties", thirdPartyArray);
            }
            if (thirdPartyConfig != null) {
                // Each entry is written through ShowWhenInstalledConfig.toJson under its original
                // key, so parsing rebuilds the same map.
                JSONObject thirdPartyConfigNode = new JSONObject();
                Set<String> thirdPartyConfigMapKeys = thirdPartyConfig.keySet();
                for (String thirdPartyConfigMapKey : thirdPartyConfigMapKeys) {
                    ShowWhenInstalledConfig showWhenInstalledConfig = thirdPartyConfig.get(thirdPartyConfigMapKey);
                    if (showWhenInstalledConfig != null) {
                        thirdPartyConfigNode.put(thirdPartyConfigMapKey, showWhenInstalledConfig.toJson());
                    }
                }
                common.put("thirdPartyConfig", thirdPartyConfigNode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return common;
    }

    @Override
    public JSONObject toJson() {
        // The method blocks go beside "common" under their input keys: type 3 under
        // "carrierOneKey", 4 under "sms", 1 under "safeEnv", 2 under "share" and 5 under
        // "password", the inverse of the constructor.
        JSONObject jsonObject = super.toJson();

        try {
            if (oneKeyConfigs != null) {
                if (oneKeyConfigs.containsKey(3)) {
                    jsonObject.put("carrierOneKey", oneKeyConfigs.get(3));
                }
                if (oneKeyConfigs.containsKey(4)) {
                    jsonObject.put(SMS, oneKeyConfigs.get(4));
                }
                if (oneKeyConfigs.containsKey(1)) {
                    jsonObject.put(SAFE_ENV, oneKeyConfigs.get(1));
                }
                if (oneKeyConfigs.containsKey(2)) {
                    jsonObject.put(SHARE, oneKeyConfigs.get(2));
                }
                if (oneKeyConfigs.containsKey(5)) {
                    jsonObject.put(PASSWORD, oneKeyConfigs.get(5));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static final String PREFIX_TEXT = "prefixText",
            PRIVACY_URL = "privacyUrl", USER_PROTOCOL_URL = "userProtocolUrl",
            MOBILE_PROTOCOL_URL = "mobileProtocolUrl", TELECOM_PROTOCOL_URL = "telecomProtocolUrl",
            UNICOM_PROTOCOL_URL = "unicomProtocolUrl";

    /**
     * Name of the page node that parse looks for in the config object it is given.
     */
    public static final String LOGIN = "login";
    private static final String SAFE_ENV = "safeEnv";
    private static final String ONE_KEY_CARRIER = "carrierOneKey";
    private static final String SMS = "sms";
    private static final String SHARE = "share";
    private static final String PASSWORD = "password";

    private static final String SHOULD_DISPLAY_CHECKBOX = "shouldDisplayCheckBox";
    private static final String PROTOCOL_CHECKBOX_SELECTOR_NAME = "protocolCheckBoxSelectorName";
    private static final String AGREEMENTS = "agreements";

    @Override
    public boolean shouldDisplayCheckBox() {
        return showCheckBox;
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

    /**
     * Constants are declared in type order, 1 to 5, and parseByType depends on that, since it
     * indexes values() by type - 1.
     */
    public enum LoginMethod {
        safeEnv(1),
        share(2),
        carrierOneKey(3), sms(4),
        password(5);

        LoginMethod(int type) {
            this.type = type;
        }

        public final int type;

        /**
         * valueOf matches the exact constant name, case included: "sms" gives sms and "SMS" gives
         * null. A null name also ends in null, because the thrown exception is caught.
         */
        public static LoginMethod parseByName(String string) {
            try {
                return valueOf(string);
            } catch (Exception ignore) {
                return null;
            }
        }

        public static LoginMethod parseByType(int type) {
            if(1 <= type && type <= 5) {
                // For example, type 3 reads values()[2], which is carrierOneKey. Types outside 1
                // to 5, such as 0 or 6, return null.
                return values()[type - 1];
            } else {
                return null;
            }
        }
    }

    /**
     * Builds the ordered method list from the "oneKeyLogin" names and always returns a new,
     * non-null list.
     */
    private static ArrayList<LoginMethod> parseLoginOrder(JSONArray jsonArray) {
        ArrayList<LoginMethod> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String name = jsonArray.optString(i, "");
                LoginMethod type = LoginMethod.parseByName(name);
                // Only names of types 1 to 3 are accepted, and the first occurrence wins. For
                // example, ["share","sms","share","safeEnv"] keeps share and safeEnv, and with the
                // tail added the result is [share, safeEnv, sms, password].
                if (type != null && (1 <= type.type && type.type <= 3 &&
                        !list.contains(type))) {
                    list.add(type);
                }
            }
        } else {
            // Taken only when the array is missing. It adds safeEnv, share and carrierOneKey in
            // type order.
            for (int i = 1; i <= 3; i++) {
                list.add(LoginMethod.parseByType(i));
            }
        }
        // 兜底
        list.add(LoginMethod.sms);
        list.add(LoginMethod.password);
        return list;
    }
}
