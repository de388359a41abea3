/*
 * Turns platform failures into LoginError values. fillErrorInfo normalizes the codes on an error
 * that has already been received, while buildFromProfile and buildFromResult wrap a failed profile
 * or account API response. Both builders set error type 4 and copy the response's codes and
 * messages, and they add pending-account or conflict details only for specific error codes.
 */
package com.bytedance.sdk.account.platform;

import android.text.TextUtils;

import com.bytedance.sdk.account.api.profile.ProfileResponse;
import com.bytedance.sdk.account.api.response.ApiResponse;
import com.bytedance.sdk.account.model.entity.AccountUserInfo;
import com.bytedance.sdk.account.platform.base.AuthError;
import com.bytedance.sdk.account.platform.base.LoginError;

import java.util.Map;

public abstract class PlatformErrorMapper {
    public Map<String, String> extras;

    // Maps the error type to a generic code; a numeric platform code, if present, becomes the detail code.
    protected void fillErrorInfo(AuthError authError) {
        // AuthError instances that are not LoginError pass through untouched.
        if (authError instanceof LoginError) {
            LoginError error = (LoginError) authError;
            int type = error.errorType;
            int code = -1006;
            // Type 1 gives -1002, types 2 and 3 give -1003, and any other type, including the 4
            // set by the builders below, keeps -1006.
            if (type != 1) {
                if (type == 2 || type == 3) {
                    code = -1003;
                }
            } else {
                code = -1002;
            }
            error.errorCode = code;
            error.detailErrorCode = error.errorCode;
            // A non-numeric platform code throws, is printed, and leaves the detail code equal to
            // errorCode.
            try {
                if (!TextUtils.isEmpty(error.platformErrorCode)) {
                    error.detailErrorCode = Integer.parseInt(error.platformErrorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tip is taken only from the detail text, never from the platform message.
            error.errorTip = authError.platformErrorDetail;
        }
    }

    public LoginError buildFromProfile(ProfileResponse profile, String platform) {
        LoginError error = new LoginError();
        error.platform = platform;
        error.errorType = 4;
        // The numeric error is stored here as text and again as errorCode below, so both forms
        // carry the same value.
        error.platformErrorCode = String.valueOf(profile.error);
        error.platformErrorMsg = profile.errorMsg;
        error.extraData = profile.extraData;
        error.detailErrorCode = profile.detailErrorCode;
        error.errorTip = profile.errorTip;
        error.errorCode = profile.error;
        error.errorMsg = profile.errorMsg;
        // When rawResult is null, data is left unset.
        if (profile.rawResult != null) {
            error.data = profile.rawResult.optJSONObject("data");
        }
        // Pending-account fields are copied only for error 1075; for other codes they stay unset.
        if (profile.error == 1075) {
            error.pendingUserName = profile.pendingUserName;
            error.pendingToken = profile.pendingToken;
            error.pendingTime = profile.pendingTime;
            error.pendingAvatarUrl = profile.pendingAvatarUrl;
            error.pendingTicket = profile.pendingTicket;
        }
        return error;
    }

    public LoginError buildFromResult(ApiResponse<AccountUserInfo> result, String platform) {
        LoginError error = new LoginError();
        error.platform = platform;
        error.errorType = 4;
        error.platformErrorCode = String.valueOf(result.error);
        error.platformErrorMsg = result.errorMsg;
        error.detailErrorCode = result.detailErrorCode;
        error.errorTip = result.errorTip;
        error.errorCode = result.error;
        error.errorMsg = result.errorMsg;
        // Without data, neither the raw JSON nor the conflict details can be read, so both steps
        // are skipped.
        if (result.data != null) {
            if (result.data.rawJson != null) {
                error.data = result.data.rawJson.optJSONObject("data");
            }
            // Conflict details are copied only for error 1057.
            if (result.error == 1057) {
                error.conflictInfo = result.data.conflictInfo;
                error.conflictExtra = result.data.conflictExtra;
            }
        }
        return error;
    }
}
