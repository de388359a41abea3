package com.bytedance.sdk.account.platform.callback;

import org.json.JSONObject;

// Stand-in for the carrier one-click SDK: where a one-click login failed, with the carrier's or the service's code.
public class OneLoginErrorInfo extends AuthErrorInfo {
    /**
     * 2 or 3: the carrier failed; 4: the passport service failed.
     */
    public int from;
    public String platformCode;
    public String platformMessage;
    /**
     * The service's code; it hides the carrier's string code of AccountError.
     */
    public int errorCode;
    public String errorMessage;
    public JSONObject rawData;

    public OneLoginErrorInfo(int from, String code, String message) {
        super(code, message);
        this.from = from;
    }
}
