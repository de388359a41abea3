package com.bytedance.sdk.account.model;

import org.json.JSONObject;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: the data of one call's result.
public class SendCodeData {
    public final JSONObject rawJson;

    public SendCodeData(PassportServer.Result r) {
        rawJson = r.json();
    }
}
