package com.bytedance.sdk.account.sms;

import org.json.JSONObject;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: the data of one call's result.
public class SendCodeResponse {
    public final JSONObject rawJson;

    public SendCodeResponse(PassportServer.Result r) {
        rawJson = r.json();
    }
}
