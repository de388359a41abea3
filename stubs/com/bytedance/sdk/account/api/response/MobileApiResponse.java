package com.bytedance.sdk.account.api.response;

import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: a mobile call's response with its typed result.
public class MobileApiResponse<T> extends BaseApiResponse {
    public final T result;
    public final T queryObj;

    public MobileApiResponse(PassportServer.Result r, T result) {
        super(r);
        this.result = result;
        this.queryObj = result;
    }
}
