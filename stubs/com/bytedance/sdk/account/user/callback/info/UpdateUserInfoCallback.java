package com.bytedance.sdk.account.user.callback.info;

// Stand-in for the sign-in SDK's user-info update callback.
public interface UpdateUserInfoCallback {
    void onSuccess(UpdateUserInfoResponse response);

    void onError(UpdateUserInfoResponse response, int error);
}
