package com.bytedance.sdk.account.mobile.result;

import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: the result of binding a mobile.
public class BindMobileResult extends MobileResult {
    public BindMobileResult(PassportServer.Result r) {
        super(r);
    }
}
