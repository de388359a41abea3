/*
 * Declares a hook that receives an API result wrapped in an ApiResponse and decides whether to
 * stop it there.
 */
package com.bytedance.account.sdk.login.callback;

import com.bytedance.account.sdk.login.api.ApiResponse;

public interface Interceptors {

    interface Interceptor {
        /**
         * 返回true，代表拦截
         *
         * @param response 回调的数据
         */
        boolean intercept(ApiResponse response);
    }
}
