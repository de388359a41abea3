package com.bytedance.sdk.account.platform.callback;

import com.bytedance.sdk.account.platform.base.AccountCallback;
import com.bytedance.sdk.account.platform.base.AccountError;

// Stand-in for the carrier one-click SDK: the callback of a masked-number request.
public abstract class PhoneInfoCallback implements AccountCallback {
    @Override
    public void onError(AccountError error) {
        onError(error instanceof AuthErrorInfo ? (AuthErrorInfo) error
                : new AuthErrorInfo(error.errorCode, error.errorMsg));
    }

    public abstract void onError(AuthErrorInfo error);
}
