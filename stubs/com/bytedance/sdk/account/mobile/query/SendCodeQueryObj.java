package com.bytedance.sdk.account.mobile.query;

import org.json.JSONObject;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: the data of one call's result.
public class SendCodeQueryObj {
    public final JSONObject rawJson;

    public SendCodeQueryObj(PassportServer.Result r) {
        rawJson = r.json();
    }
}
