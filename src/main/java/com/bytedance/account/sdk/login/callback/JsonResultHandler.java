/*
 * Declares a handler that can be switched on or off and may take over a JSON result tied to an
 * action.
 */
package com.bytedance.account.sdk.login.callback;

import org.json.JSONObject;

public interface JsonResultHandler {

    boolean isEnabled();

    /**
     * 如果返回true，代表处理了这种Json结果
     */
    boolean handleJson(String action, JSONObject data);
}
