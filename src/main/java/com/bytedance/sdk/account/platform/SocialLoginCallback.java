/*
 * Platform callback for a login that yields an ApiResponse carrying AccountUserInfo on success, or
 * an AuthError on failure.
 */
package com.bytedance.sdk.account.platform;

import com.bytedance.sdk.account.api.response.ApiResponse;
import com.bytedance.sdk.account.model.entity.AccountUserInfo;
import com.bytedance.sdk.account.platform.base.AuthError;
import com.bytedance.sdk.account.platform.base.PlatformCallback;

public interface SocialLoginCallback extends PlatformCallback {
    void onFail(AuthError error);

    void onSuccess(ApiResponse<AccountUserInfo> result);
}
