package com.bytedance.sdk.account.user;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.user.callback.avatar.UploadAvatarCallback;
import com.bytedance.sdk.account.user.callback.avatar.UploadAvatarResponse;
import com.bytedance.sdk.account.user.callback.info.UpdateUserInfoCallback;
import com.bytedance.sdk.account.user.callback.info.UpdateUserInfoResponse;

import org.json.JSONObject;

import java.util.Map;

// Stand-in for the sign-in SDK's user API: uploads an avatar image to the passport service and
// updates the signed-in account's user info there.
public class UserApi {
    private static final UserApi INSTANCE = new UserApi();

    public static UserApi instance() {
        return INSTANCE;
    }

    public void uploadAvatar(String path, UploadAvatarCallback callback) {
        PassportServer server = PassportServer.get();
        PassportServer.Result r = server.uploadAvatar(path);
        UploadAvatarResponse response = new UploadAvatarResponse();
        if (r.success()) {
            response.webUri = r.message;
        } else {
            response.errorMessage = r.message;
        }
        server.post(() -> {
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void updateUserInfo(Map<String, String> fields, JSONObject extra, UpdateUserInfoCallback callback) {
        PassportServer server = PassportServer.get();
        PassportServer.Result r = server.updateUserInfo(fields);
        UpdateUserInfoResponse response = new UpdateUserInfoResponse();
        response.errorMessage = r.message;
        server.post(() -> {
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }
}
