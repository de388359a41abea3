package com.bytedance.sdk.account.api;

import com.bytedance.sdk.account.model.ShareLoginInfo;

// Stand-in for the passport SDK: the callback of one call.
public abstract class ShareLoginInfoCallback {
    public abstract void onResult(ShareLoginInfo info);
}
