package com.bytedance.sdk.account.info.callback;

import com.bytedance.sdk.account.info.model.LoginInfo;

// Stand-in for the passport SDK: the callback of one call.
public abstract class LoginInfoCallback {
    public abstract void onSuccess(LoginInfo result);
    public abstract void onError(int errorCode, String errorTips);
}
