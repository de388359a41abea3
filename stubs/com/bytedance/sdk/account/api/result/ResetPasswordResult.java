package com.bytedance.sdk.account.api.result;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.api.response.BaseApiResponse;

// Stand-in for the passport SDK: the response of one call.
public class ResetPasswordResult extends BaseApiResponse {

    public ResetPasswordResult(PassportServer.Result r) {
        super(r);
    }
}
