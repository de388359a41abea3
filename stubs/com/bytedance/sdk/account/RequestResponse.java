package com.bytedance.sdk.account;

import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: a call's response with its typed data.
public class RequestResponse<T> {
    public final int errorCode;
    public final String errorMsg;
    public final T data;

    public RequestResponse(PassportServer.Result r, T data) {
        errorCode = r.error;
        errorMsg = r.message;
        this.data = data;
    }
}
