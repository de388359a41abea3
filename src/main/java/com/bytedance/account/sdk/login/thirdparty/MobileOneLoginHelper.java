/*
 * Wraps the OneKeyApi service found through ServiceLocator for one-tap phone login. The
 * constructor looks the service up and, when it is absent, first initializes it from
 * LoginManager's OneKeyBuilder. If there is neither a service nor a builder, onekeyService stays
 * null and each request fails at once with an empty AccountError. Results come back through the
 * caller's AccountCallback. After cancel, any result still in flight is dropped without a call,
 * and nothing in the helper clears the flag again.
 */
package com.bytedance.account.sdk.login.thirdparty;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.sdk.account.platform.api.OneKeyApi;
import com.bytedance.sdk.account.platform.base.AccountCallback;
import com.bytedance.sdk.account.platform.base.AccountError;
import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.onekey.OneKeyBuilder;
import com.bytedance.sdk.account.platform.onekey.OneKeyInitializer;
import com.ss.android.account.AccountCore;

import java.util.HashMap;
import java.util.Map;

public class MobileOneLoginHelper {

    /**
     * 为 true 时忽略之后的回调
     */
    public boolean cancelled;

    private final OneKeyApi onekeyService;

    public MobileOneLoginHelper() {
        // The initializer below gets its context from AccountCore.
        Context context = AccountCore.getInstance().getContext();
        OneKeyApi onekeyService = ServiceLocator.getService(OneKeyApi.class);
        if (onekeyService == null) {
            // lazy initialization of the onekey service
            OneKeyBuilder oneKeyBuilder = LoginManager.getInstance().oneKeyBuilder;
            if (oneKeyBuilder == null) {
                AccountLogger.debug("MobileOneLoginHelper", "mobile one login config == null");
                this.onekeyService = null;
                return;
            } else {
                new OneKeyInitializer(oneKeyBuilder).init(context);
            }
        }
        // The service is looked up again after initialization; if none was registered it stays
        // null and requests fail fast.
        this.onekeyService = ServiceLocator.getService(OneKeyApi.class);

    }

    public void getPhoneInfo() {
        // Without a callback, the outcome is only logged.
        requestPhoneInfo(null);
    }

    public void getPhoneInfo(AccountCallback callback) {
        requestPhoneInfo(callback);
    }

    private void requestPhoneInfo(final AccountCallback callback) {
        if (onekeyService == null) {
            if (callback != null) {
                // The error is delivered synchronously, before this method returns.
                callback.onError(new AccountError());
            }
            AccountLogger.warn("MobileOneLoginHelper", "onekey service not init");
            return;
        }

        onekeyService.requestNumber(new AccountCallback() {

            @Override
            public void onSuccess(Bundle resp) {
                // Checked inside each callback, so a cancel made after the request still
                // suppresses both success and error.
                if (cancelled) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(resp);
                } else {
                    AccountLogger.warn("MobileOneLoginHelper", "getPhoneInfo: success");
                }
            }

            @Override
            public void onError(AccountError error) {
                if (cancelled) {
                    return;
                }
                // Errors are logged with code and message before being forwarded.
                AccountLogger.warn("MobileOneLoginHelper", "getPhoneInfo: errorCode:" + error.errorCode + ", errorMsg: " + error.errorMsg);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Asks for the auth token the same way getPhoneInfo asks for the number, but logs nothing when
     * the service answers.
     */
    public void getAuthToken(final AccountCallback callback) {
        if (onekeyService == null) {
            if (callback != null) {
                callback.onError(new AccountError());
            }
            AccountLogger.warn("MobileOneLoginHelper", "onekey service not init");
            return;
        }

        onekeyService.requestAuth(new AccountCallback() {

            @Override
            public void onSuccess(Bundle resp) {
                if (cancelled) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(resp);
                }
            }

            @Override
            public void onError(AccountError error) {
                if (cancelled) {
                    return;
                }
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Static and independent of any helper: if no service is registered it returns an empty map,
     * otherwise "mobile" and "carrier" come straight from the service.
     */
    public static Map<String, String> getCarrierInfo() {
        Map<String, String> result = new HashMap<String, String>();
        OneKeyApi onekeyService = ServiceLocator.getService(OneKeyApi.class);
        if (onekeyService != null) {
            result.put("mobile", onekeyService.getMobile());
            result.put("carrier", onekeyService.getOperator());
        }
        return result;
    }

}
