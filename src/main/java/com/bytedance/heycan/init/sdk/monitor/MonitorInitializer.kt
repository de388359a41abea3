/*
 * Reads the build code, device and install ids, channel, version code and user id from the app
 * delegates into a config. It then initializes the shared HybridMultiMonitor with the application
 * and applies that config.
 */
package com.bytedance.heycan.init.sdk.monitor

import android.app.Application
import com.bytedance.android.monitorV2.HybridMultiMonitor
import com.bytedance.android.monitorV2.g.a.c_2
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.delegate.AppInfo

object MonitorInitializer {
    fun initMonitor(application: Application) {
        val builder = c_2.a_2()
        builder.a(AppInfo.getBuildCode().toString())
        builder.b("https://telemetry.example")
        // LiveData.value is null until a value has been set, so ids that are not loaded yet go to
        // the builder as null.
        builder.d(AppInfo.deviceIdLiveData.value)
        builder.c(AppInfo.installIdLiveData.value)
        builder.e(AppInfo.appChannel)
        builder.f(AppInfo.getVersionCode().toString())
        builder.g(AccountDelegate.getUserId().toString())
        val config = builder.a()
        HybridMultiMonitor.getInstance().init(application)
        HybridMultiMonitor.getInstance().setConfig(config)
    }
}
