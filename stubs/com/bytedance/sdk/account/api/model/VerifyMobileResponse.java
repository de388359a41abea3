package com.bytedance.sdk.account.api.model;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.api.response.BaseApiResponse;

// Stand-in for the passport SDK: the response of one call.
public class VerifyMobileResponse extends BaseApiResponse {

    public VerifyMobileResponse(PassportServer.Result r) {
        super(r);
    }
}
