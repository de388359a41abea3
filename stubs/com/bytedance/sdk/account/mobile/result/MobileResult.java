package com.bytedance.sdk.account.mobile.result;

import org.json.JSONObject;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: the result of a mobile call.
public class MobileResult {
    public final JSONObject jsonResult;

    public MobileResult(PassportServer.Result r) {
        jsonResult = r.json();
    }
}
