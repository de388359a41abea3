package com.bytedance.sdk.account.platform.base;

// Stand-in for the platform sign-in SDK: the error of an authorization or a carrier request.
public class AccountError {
    public String errorCode;
    public String errorMsg;

    public AccountError() {
    }

    public AccountError(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
