package com.bytedance.sdk.account.api.response;

import org.json.JSONObject;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK's response base: outcome, error and the raw JSON of a call.
public class BaseApiResponse {
    public boolean success;
    public int error;
    public int errorCode;
    public String errorMsg;
    public int detailError;
    public String detailErrorMsg;
    public JSONObject rawJson;
    public JSONObject rawResult;
    public JSONObject jsonResult;
    public String ticket;

    public BaseApiResponse() {
    }

    public BaseApiResponse(boolean success, int error) {
        this.success = success;
        this.error = error;
        this.errorCode = error;
    }

    public BaseApiResponse(PassportServer.Result r) {
        success = r.success();
        error = r.error;
        errorCode = r.error;
        errorMsg = r.message;
        detailError = r.error;
        detailErrorMsg = r.message;
        rawJson = r.json();
        rawResult = rawJson;
        jsonResult = rawJson;
        ticket = r.ticket;
    }
}
