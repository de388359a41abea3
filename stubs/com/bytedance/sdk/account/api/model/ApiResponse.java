package com.bytedance.sdk.account.api.model;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.api.response.BaseApiResponse;

// Stand-in for the passport SDK: an account-service response with its typed data.
public class ApiResponse<T> extends BaseApiResponse {
    public final T data;

    public ApiResponse(PassportServer.Result r, T data) {
        super(r);
        this.data = data;
    }
}
