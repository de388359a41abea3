/*
 * A single shared instance holds the login UI's settings as public fields, which the login flow
 * reads back. The page config is cached in memory and also persisted through CommonUtils, so
 * getUiConfig can restore it after a restart. startLogin passes a request to LoginTask with the
 * host's context. Listener registration goes to the LoginFlowManager singleton, so listeners are
 * kept there and not here.
 */
package com.bytedance.account.sdk.login;

import android.content.Context;

import com.bytedance.account.sdk.login.callback.Interceptors;
import com.bytedance.account.sdk.login.callback.SessionListener;
import com.bytedance.account.sdk.login.config.LoginPageConfig;
import com.bytedance.account.sdk.login.flow.ActiveHolder;
import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.task.LoginTask;
import com.bytedance.account.sdk.login.model.AppRegistry;
import com.bytedance.account.sdk.login.model.AuthRequest;
import com.bytedance.account.sdk.login.model.ConfigBundle;
import com.bytedance.account.sdk.login.model.HostCallback;
import com.bytedance.account.sdk.login.model.StatusCallback;
import com.bytedance.account.sdk.login.model.ViewFactory;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.sdk.account.monitor.IMonitor;
import com.bytedance.sdk.account.platform.onekey.OneKeyBuilder;

/**
 * The login UI's settings, set once by the host app, and its entry for starting a login.
 */
public class LoginManager {

    /**
     * What the login UI needs from the host: its application context and the event monitor.
     */
    public interface ContextProvider {
        Context getContext();

        IMonitor getMonitor();
    }

    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must be set before startLogin is called, and before getUiConfig can load a saved config.
     */
    public ContextProvider contextProvider;
    public StatusCallback statusCallback;
    public Interceptors.Interceptor defaultInterceptor;
    public OneKeyBuilder oneKeyBuilder;
    public ConfigBundle config;
    public ViewFactory viewFactory;
    public HostCallback externalDepend;
    public String areaCodeJson;
    public AppRegistry appRegistry;
    public boolean smsLoginOnly;
    public boolean useSandbox;
    /**
     * The logo shown on the login pages; 0 shows none.
     */
    public int logoResId;

    private LoginPageConfig loginPageConfig;

    /**
     * The config set last, else the one saved by the last setLoginConfig.
     */
    public LoginPageConfig getUiConfig() {
        // With no provider set, a null field is returned as is. If loadUiConfig gives null, the
        // field stays null and the next call loads again.
        if (loginPageConfig == null && contextProvider != null) {
            loginPageConfig = CommonUtils.loadUiConfig();
        }
        return loginPageConfig;
    }

    /**
     * Same result as getUiConfig, including its lazy load.
     */
    public LoginPageConfig getLoginPageConfig() {
        return getUiConfig();
    }

    /**
     * Stores in memory first, then persists. With null, the in-memory field is cleared, so the
     * next getUiConfig reads storage again.
     */
    public void setLoginConfig(LoginPageConfig config) {
        loginPageConfig = config;
        CommonUtils.saveUiConfig(config);
    }

    public Interceptors.Interceptor getDefaultInterceptor() {
        return defaultInterceptor;
    }

    public ActiveHolder startLogin(AuthRequest request) {
        // Throws NullPointerException when contextProvider has not been set.
        return LoginTask.start(contextProvider.getContext(), request);
    }

    public void addLoginListener(SessionListener listener) {
        LoginFlowManager.getInstance().addLoginListener(listener);
    }

    public void removeLoginListener(SessionListener listener) {
        LoginFlowManager.getInstance().removeLoginListener(listener);
    }
}
