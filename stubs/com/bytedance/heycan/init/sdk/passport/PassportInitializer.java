// Stand-in for the app's passport SDK set-up (package without files of the project): init gives the
// sign-in SDK and the login UI the application context and an event monitor; setDeviceInfo hands the
// SDK the device and install ids that its requests carry.
package com.bytedance.heycan.init.sdk.passport;

import android.app.Application;
import android.content.Context;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.heycan.delegate.AnalyticsReporter;
import com.bytedance.sdk.account.monitor.IMonitor;
import com.ss.android.account.AccountCore;

public final class PassportInitializer {
    private static volatile String deviceId = "";
    private static volatile String installId = "";

    private PassportInitializer() {
    }

    public static void init(Application application) {
        AccountCore.init(application);
        LoginManager.getInstance().contextProvider = new LoginManager.ContextProvider() {
            @Override
            public Context getContext() {
                return application;
            }

            @Override
            public IMonitor getMonitor() {
                return AnalyticsReporter.INSTANCE::reportEvent;
            }
        };
    }

    public static void setDeviceInfo(String did, String iid) {
        deviceId = did;
        installId = iid;
    }
}
