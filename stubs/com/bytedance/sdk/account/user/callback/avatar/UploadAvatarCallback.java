package com.bytedance.sdk.account.user.callback.avatar;

// Stand-in for the sign-in SDK's avatar upload callback.
public interface UploadAvatarCallback {
    void onSuccess(UploadAvatarResponse response);

    void onError(UploadAvatarResponse response, int error);
}
