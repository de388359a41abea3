package com.bytedance.sdk.account.api.response;

import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: the response of one call.
public class MobileVerifyResponse extends BaseApiResponse {
    public boolean needVerify;

    public MobileVerifyResponse(PassportServer.Result r) {
        super(r);
    }
}
