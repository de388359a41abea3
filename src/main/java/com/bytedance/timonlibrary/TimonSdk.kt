/*
 * Holds the SDK's entry points. init starts Keva storage, APM monitoring, scenes, the rule engine
 * and Helios monitoring, in that order. The setters hand the host's callbacks to ScenesUtils and
 * ConfigStore.
 */
package com.bytedance.timonlibrary

import android.app.Application
import com.bytedance.timonlibrary.core.ApmMonitor
import com.bytedance.timonlibrary.core.ConfigStore
import com.bytedance.timonlibrary.core.KevaUtils
import com.bytedance.timonlibrary.core.ScenesUtils
import com.bytedance.timonlibrary.monitor.HeliosMonitor
import com.bytedance.timonlibrary.rule.RuleEngineInitializer
import com.google.gson.JsonObject

object TimonSdk {

    fun init(channel: String, host: Int, deviceId: String, context: Application) {
        KevaUtils.initKeva(context)
        ApmMonitor.start(context, channel, deviceId, host)
        ScenesUtils.init(context)
        RuleEngineInitializer.setup(context)
        HeliosMonitor.init(context, channel, host)
    }

    fun setPrivacyReferee(agreedPrivacyReferee: () -> Boolean){
        ScenesUtils.setSceneProvider(agreedPrivacyReferee)
    }

    fun setFetter(fetter: (String) -> JsonObject?) {
        ConfigStore.setConfigProvider(fetter)
    }

    /**
     * Observers such as the one that RuleEngineInitializer registers re-read their config when
     * this is called.
     */
    fun reset() {
        ConfigStore.notifyObservers()
    }

}
