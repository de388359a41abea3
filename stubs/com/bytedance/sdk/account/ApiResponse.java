package com.bytedance.sdk.account;

import org.json.JSONObject;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: a call's response with its typed data and JSON body.
public class ApiResponse<T> {
    public static class Body {
        public JSONObject json;
    }

    public final int error;
    public final String errorMsg;
    public final T data;
    public final Body body = new Body();

    public ApiResponse(PassportServer.Result r, T data) {
        error = r.error;
        errorMsg = r.message;
        this.data = data;
        body.json = r.json();
    }
}
