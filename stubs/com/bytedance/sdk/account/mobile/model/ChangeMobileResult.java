package com.bytedance.sdk.account.mobile.model;

import org.json.JSONObject;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: the data of one call's result.
public class ChangeMobileResult {
    public final JSONObject rawJson;

    public ChangeMobileResult(PassportServer.Result r) {
        rawJson = r.json();
    }
}
