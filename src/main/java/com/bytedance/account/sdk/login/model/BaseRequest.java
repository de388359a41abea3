/*
 * Base of the request types. A self-typed builder collects listener, source, interceptor and an
 * optional page config, and the constructor copies these into final fields.
 */
package com.bytedance.account.sdk.login.model;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.callback.Interceptors;
import com.bytedance.account.sdk.login.callback.LoginListener;
import com.bytedance.account.sdk.login.config.LoginPageConfig;

public class BaseRequest {
    /**
     * Construction has a side effect: a page config set on the builder is handed to the shared
     * LoginManager instance. A null interceptor is replaced by the manager's defaultInterceptor as
     * read at this moment.
     */
    protected <T extends Builder<T>> BaseRequest(T builder) {
        this.source = builder.source;
        this.listener = builder.listener;
        if (builder.loginConfig != null) {
            LoginManager.getInstance().setLoginConfig(builder.loginConfig);
        }
        if (builder.interceptor == null) {
            this.interceptor = LoginManager.getInstance().defaultInterceptor;
        } else {
            this.interceptor = builder.interceptor;
        }
    }

    /**
     * T is the concrete builder type, so each setter returns T through an unchecked cast and
     * subclass builders can chain their own setters after inherited ones.
     */
    public static class Builder<T extends Builder<T>> {
        LoginListener listener;
        String source;
        Interceptors.Interceptor interceptor;
        LoginPageConfig loginConfig;

        public T setListener(LoginListener listener) {
            this.listener = listener;
            return (T) this;
        }

        public T setInterceptor(Interceptors.Interceptor interceptor) {
            this.interceptor = interceptor;
            return (T) this;
        }

        public T setSource(String source) {
            this.source = source;
            return (T) this;
        }

        public T setLoginConfig(LoginPageConfig loginConfig) {
            this.loginConfig = loginConfig;
            return (T) this;
        }
    }

    public final LoginListener listener;
    public final String source;
    public final Interceptors.Interceptor interceptor;
}
