package com.bytedance.sdk.account.api.response;

import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: the response of one call.
public class BindMobileResponse extends BaseApiResponse {
    public String status;

    public BindMobileResponse(PassportServer.Result r) {
        super(r);
    }
}
