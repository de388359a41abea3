/*
 * Wraps a single show-when-installed flag with value equality and a JSON form.
 */
package com.bytedance.account.sdk.login.config;

import com.bytedance.account.sdk.login.thirdparty.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowWhenInstalledConfig {
    public boolean showWhenInstalled;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ShowWhenInstalledConfig that = (ShowWhenInstalledConfig) o;
        return showWhenInstalled == that.showWhenInstalled;
    }

    /**
     * No field is passed to hashOf, so the hash cannot vary with showWhenInstalled; equal
     * instances still share it.
     */
    @Override
    public int hashCode() {
        return CommonUtils.hashOf(
        );
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The flag is written as 1 or 0, not as a JSON boolean.
            json.put("showWhenInstalled", showWhenInstalled ? 1 : 0);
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
