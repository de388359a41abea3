package com.bytedance.sdk.account.user.callback.info;

// Stand-in for the sign-in SDK's user-info update response: the error message of a failure.
public class UpdateUserInfoResponse {
    public String errorMessage;
}
