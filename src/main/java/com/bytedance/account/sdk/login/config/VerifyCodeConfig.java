/*
 * Resolves the SMS and email verify code lengths and a verify type from JSON. Missing lengths fall
 * back to integer resources. fromJson always returns an instance, and equals, hashCode and toJson
 * cover the same three fields.
 */
package com.bytedance.account.sdk.login.config;

import android.content.Context;

import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.heycan.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码长度配置
 */
public class VerifyCodeConfig {
    // 短信验证码长度
    public final int smsLength;
    // 邮件验证码长度
    public final int emailLength;

    /**
     * Read from the verifyType key, 0 when absent.
     */
    public final int verifyType;

    /**
     * Prefers baseConfig.verifyCodeLength, then a top-level verifyCodeLength, then an empty
     * object. The result is therefore never null, and when no object is found every value takes
     * its default.
     */
    public static VerifyCodeConfig fromJson(Context context, JSONObject rootObj) {
        JSONObject verifyCodeLength = null;
        JSONObject baseConfig = rootObj.optJSONObject("baseConfig");
        if (baseConfig != null) {
            verifyCodeLength = baseConfig.optJSONObject("verifyCodeLength");
        }
        if (verifyCodeLength == null) {
            verifyCodeLength = rootObj.optJSONObject("verifyCodeLength");
        }
        if (verifyCodeLength == null) {
            verifyCodeLength = new JSONObject();
        }
        return new VerifyCodeConfig(context, verifyCodeLength);
    }

    /**
     * Each key falls back on its own: {"sms":4} gives smsLength 4, the resource default for
     * emailLength, and verifyType 0.
     */
    private VerifyCodeConfig(Context context, JSONObject verifyCodeObj) {
        smsLength = verifyCodeObj.optInt("sms", context.getResources().getInteger(R.integer.x_account_default_sms_code_length));
        emailLength = verifyCodeObj.optInt("email", context.getResources().getInteger(R.integer.x_account_default_email_code_length));
        verifyType = verifyCodeObj.optInt("verifyType", 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VerifyCodeConfig config = (VerifyCodeConfig) o;
        if (smsLength != config.smsLength) {
            return false;
        }
        return emailLength == config.emailLength && verifyType == config.verifyType;
    }

    @Override
    public int hashCode() {
        return CommonUtils.hashOf(smsLength, emailLength, verifyType);
    }

    /**
     * Uses the keys the constructor reads, so this object nested under verifyCodeLength parses
     * back to an equal config.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sms", smsLength);
            json.put("email", emailLength);
            json.put("verifyType", verifyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
