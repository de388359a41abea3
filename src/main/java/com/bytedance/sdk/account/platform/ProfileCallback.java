/*
 * Platform callback that receives a ProfileResponse on success or an AuthError on failure.
 */
package com.bytedance.sdk.account.platform;

import com.bytedance.sdk.account.api.profile.ProfileResponse;
import com.bytedance.sdk.account.platform.base.AuthError;
import com.bytedance.sdk.account.platform.base.PlatformCallback;

public interface ProfileCallback extends PlatformCallback {
    void onFail(AuthError error);

    void onSuccess(ProfileResponse profile);
}
