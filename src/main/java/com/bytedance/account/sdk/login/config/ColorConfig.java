/*
 * Reads eight optional color strings from the login UI JSON into fixed ints and writes them back
 * out, with an app color resource as each one's fallback. fromJson picks the color object, and the
 * private constructor parses each key through parseColor with its own resource default. equals,
 * hashCode and toJson all cover the same eight fields, and the fields cannot change once built.
 */
package com.bytedance.account.sdk.login.config;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.heycan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorConfig {
    /**
     * Looks under baseConfig first and only then at the top level, so
     * {"baseConfig":{"color":{}},"color":{...}} uses the empty inner object and every color takes
     * its default. Returns null when neither place holds an object, so callers must allow a null
     * config.
     */
    public static ColorConfig fromJson(Context context, JSONObject configObj) {
        ColorConfig config = null;
        JSONObject colorInfoObj = null;
        JSONObject baseConfig = configObj.optJSONObject("baseConfig");
        if (baseConfig != null) {
            colorInfoObj = baseConfig.optJSONObject("color");
        }
        if (colorInfoObj == null) {
            colorInfoObj = configObj.optJSONObject("color");
        }
        if (colorInfoObj != null) {
            config = new ColorConfig(context, colorInfoObj);
        }
        return config;
    }

    /**
     * optString yields an empty string for a missing key, which returns the default without
     * parsing. Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB"; a malformed value
     * like "#12" throws, and the catch returns the default instead, so one bad entry never aborts
     * the whole config.
     */
    private static int parseColor(String colorString, int defaultColor) {
        try {
            if (!TextUtils.isEmpty(colorString)) {
                return Color.parseColor(colorString);
            }
        } catch (Exception ex) {
            return defaultColor;
        }
        return defaultColor;
    }

    /**
     * Each field resolves on its own: {"primaryColor":"#FF0000"} sets primaryColor to 0xFFFF0000
     * and leaves the other seven at their resource colors.
     */
    private ColorConfig(Context context, JSONObject colorObj) {
        primaryColor = parseColor(colorObj.optString("primaryColor"), context.getResources().getColor(R.color.account_x_primary_color));
        mainTextColor = parseColor(colorObj.optString("mainTextColor"), context.getResources().getColor(R.color.account_x_main_text_color));
        subTextColor = parseColor(colorObj.optString("subTextColor"), context.getResources().getColor(R.color.account_x_tips_text_color));
        clickableTextColor = parseColor(colorObj.optString("clickableTextColor"), context.getResources().getColor(R.color.account_x_clickable_text_color));
        borderColor = parseColor(colorObj.optString("borderColor"), context.getResources().getColor(R.color.account_x_boarder_color));
        hintTextColor = parseColor(colorObj.optString("hintTextColor"), context.getResources().getColor(R.color.account_x_hint_text_color));
        errorTextColor = parseColor(colorObj.optString("errorTextColor"), context.getResources().getColor(R.color.account_x_error_tips_color));
        pageBackgroundColor = parseColor(colorObj.optString("pageBackgroundColor"), context.getResources().getColor(R.color.account_x_page_background_color));
    }

    public final int primaryColor;
    public final int mainTextColor;
    public final int subTextColor;
    public final int clickableTextColor;
    public final int borderColor;
    public final int hintTextColor;
    public final int errorTextColor;
    public final int pageBackgroundColor;

    /**
     * Compares resolved ints, so a config built from explicit values equals one built from
     * defaults when the colors come out the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ColorConfig that = (ColorConfig) o;
        if (primaryColor != that.primaryColor) {
            return false;
        }
        if (mainTextColor != that.mainTextColor) {
            return false;
        }
        if (subTextColor != that.subTextColor) {
            return false;
        }
        if (clickableTextColor != that.clickableTextColor) {
            return false;
        }
        if (borderColor != that.borderColor) {
            return false;
        }
        if (hintTextColor != that.hintTextColor) {
            return false;
        }
        if (errorTextColor != that.errorTextColor) {
            return false;
        }
        return pageBackgroundColor == that.pageBackgroundColor;
    }

    /**
     * Hashes the same eight fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return CommonUtils.hashOf(
                primaryColor,
                mainTextColor,
                subTextColor,
                clickableTextColor,
                borderColor,
                hintTextColor,
                errorTextColor,
                pageBackgroundColor
        );
    }

    /**
     * Writes each color under the key the constructor reads, converted by CommonUtils.intToString.
     * A JSONException is only printed, and the object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("primaryColor", CommonUtils.intToString(primaryColor));
            json.put("mainTextColor", CommonUtils.intToString(mainTextColor));
            json.put("subTextColor", CommonUtils.intToString(subTextColor));
            json.put("clickableTextColor", CommonUtils.intToString(clickableTextColor));
            json.put("borderColor", CommonUtils.intToString(borderColor));
            json.put("hintTextColor", CommonUtils.intToString(hintTextColor));
            json.put("errorTextColor", CommonUtils.intToString(errorTextColor));
            json.put("pageBackgroundColor", CommonUtils.intToString(pageBackgroundColor));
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
