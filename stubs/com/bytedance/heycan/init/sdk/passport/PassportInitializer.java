// Stand-in for the app's passport SDK set-up (package without files of the project): init gives the
// sign-in SDK and the login UI the application context and an event monitor, the carriers' one-click
// login, the apps whose shared sessions the login offers and the host's part (avatars, protocol pages);
// setDeviceInfo hands the SDK the device and install ids that its requests carry.
package com.bytedance.heycan.init.sdk.passport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.model.AppRegistry;
import com.bytedance.account.sdk.login.model.HostCallback;
import com.bytedance.heycan.delegate.AnalyticsReporter;
import com.bytedance.heycan.webview.api.WebViewIntent;
import com.bytedance.sdk.account.monitor.IMonitor;
import com.bytedance.sdk.account.platform.onekey.OneKeyBuilder;
import com.ss.android.account.AccountCore;

import java.util.Collections;
import java.util.Map;

public final class PassportInitializer {
    private static volatile String deviceId = "";
    private static volatile String installId = "";

    private PassportInitializer() {
    }

    public static void init(Application application) {
        AccountCore.init(application);
        LoginManager manager = LoginManager.getInstance();
        manager.contextProvider = new LoginManager.ContextProvider() {
            @Override
            public Context getContext() {
                return application;
            }

            @Override
            public IMonitor getMonitor() {
                return AnalyticsReporter.INSTANCE::reportEvent;
            }
        };
        // the carriers know the app by its package name
        String appId = application.getPackageName();
        manager.oneKeyBuilder = new OneKeyBuilder(AnalyticsReporter.INSTANCE::reportEvent)
                .setMobileConfig(appId, "").setUnicomConfig(appId, "").setTelecomConfig(appId, "");
        AppRegistry registry = new AppRegistry();
        registry.apps = Collections.singletonList(AppRegistry.DEFAULT_APP);
        manager.appRegistry = registry;
        manager.externalDepend = new HostCallback() {
            // the login pages' own loading dialog and toasts serve: close, openLogin, isLoggedIn and
            // isInstalled (their loading and toast calls) leave them to it
            @Override
            public void close() {
            }

            @Override
            public void loadImage(String url, ImageView view) {
                Glide.with(view).load(url).into(view);
            }

            @Override
            public boolean openLogin(Activity activity, String message) {
                return false;
            }

            // a protocol link of the login pages opens its page in the app's web screen
            @Override
            public void trackEvent(String url, Map<String, ?> params) {
                if (url != null) {
                    application.startActivity(WebViewIntent.Companion.builder(application).withUrl(url).build()
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            @Override
            public boolean isLoggedIn() {
                return false;
            }

            @Override
            public boolean isInstalled(String message) {
                return false;
            }
        };
    }

    public static void setDeviceInfo(String did, String iid) {
        deviceId = did;
        installId = iid;
    }
}
