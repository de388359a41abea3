package com.bytedance.sdk.account;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.api.response.BaseApiResponse;

// Stand-in for the passport SDK: a call's response with its typed result.
public class AccountResponse<T> {
    public final int error;
    public final int errorCode;
    public final String errorMsg;
    public final T result;
    public final T data;
    public final BaseApiResponse apiResponse;

    public AccountResponse(PassportServer.Result r, T result) {
        error = r.error;
        errorCode = r.error;
        errorMsg = r.message;
        this.result = result;
        this.data = result;
        apiResponse = new BaseApiResponse(r);
    }
}
