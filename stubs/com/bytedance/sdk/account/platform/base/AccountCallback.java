package com.bytedance.sdk.account.platform.base;

import android.os.Bundle;

// Stand-in for the platform sign-in SDK: the callback of an authorization or a carrier request.
public interface AccountCallback {
    void onSuccess(Bundle result);

    void onError(AccountError error);
}
