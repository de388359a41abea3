package com.bytedance.sdk.account.user.callback.avatar;

// Stand-in for the sign-in SDK's avatar upload response: the stored image's url, or the error.
public class UploadAvatarResponse {
    public String webUri;
    public String errorMessage;
}
