package com.bytedance.sdk.account.platform.base;

import android.os.Bundle;

// Stand-in for the platform sign-in SDK: the callback of an authorization or a carrier request.
public abstract class AccountCallback {
    public abstract void onSuccess(Bundle result);

    public abstract void onError(AccountError error);
}
