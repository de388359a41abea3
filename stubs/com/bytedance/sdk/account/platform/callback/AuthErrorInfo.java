package com.bytedance.sdk.account.platform.callback;

import com.bytedance.sdk.account.platform.base.AccountError;

// Stand-in for the carrier one-click SDK: the error of a carrier request.
public class AuthErrorInfo extends AccountError {
    public AuthErrorInfo(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}
