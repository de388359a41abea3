/*
 * Starts the Timon privacy SDK from settings kept in the timon_storage preferences. flushSettings
 * stores the enable flag and two JSON configs from app settings. A later init reads them,
 * registers a fetcher that hands those configs to the SDK and registers a fixed consent answer,
 * and only then calls TimonSdk.init. flushSettings resets a running SDK but does not start it
 * again.
 */
package com.bytedance.heycan.init.timon

import android.app.Application
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.util.preference.preferenceDelegate
import com.bytedance.timonlibrary.TimonSdk
import com.google.gson.JsonParser
import com.lm.components.log.Logger2
import com.lm.components.report.ReportManager as ReportClient
import com.lm.components.settings.SettingsValues

object TimonInitializer {

    /**
     * Defaults to false, so init does nothing until flushSettings has stored true.
     * AppInfo.application is read for all three delegates when this object is first accessed.
     */
    private var enableTimon by preferenceDelegate(
        AppInfo.application,
        "timon_storage",
        "enableTimon",
        false
    )

    var timonConfig by preferenceDelegate(
        AppInfo.application,
        "timon_storage",
        "timonConfig",
        ""
    )

    var ruleConfig by preferenceDelegate(
        AppInfo.application,
        "timon_storage",
        "ruleConfig",
        ""
    )

    fun init(application: Application, hasUserAgreedPrivacyPolicy: Boolean) {
        Logger2.info("PrivacyModuleInit", "initTimon: $enableTimon")
        if (enableTimon) {
            Logger2.info("PrivacyModuleInit", "initTimon init: $enableTimon")
            registerSettingsFetcher()
            agreePrivacyPolicy(hasUserAgreedPrivacyPolicy)
            val appChannel = AppInfo.appChannel
            val device = ReportClient.getDeviceInfoSecondary().getDeviceId() ?: ""
            // A null device id is passed as an empty string.
            TimonSdk.init(appChannel, 5032, device, application)
        }
    }

    /**
     * 注册 setting 拉取回调
     */
    private fun registerSettingsFetcher() {
        Logger2.info("PrivacyModuleInit", "registerSettingsFetcher")
        // The key rule_engine_strategy_sets_v2 gets ruleConfig, and any other key gets
        // timonConfig. An empty stored string, unparsable text or JSON that is not an object all
        // end in null, because runCatching swallows the exception and control falls through.
        TimonSdk.setFetter { fetchKey: String ->
            Logger2.info("PrivacyModuleInit", "invoke 拉取 setting：$fetchKey")
            //如果拉取 RuleEngine，返回 RuleConfig，否则返回 TimonConfig
            if (fetchKey == "rule_engine_strategy_sets_v2") {
                Logger2.info("PrivacyModuleInit", "$fetchKey 解析后 json：$ruleConfig")
                if (ruleConfig.length > 0) {
                    runCatching {
                        return@setFetter JsonParser().parse(ruleConfig)
                            .asJsonObject
                    }
                }
            } else {
                Logger2.info("PrivacyModuleInit", "$fetchKey 解析后 json：$timonConfig")
                if (timonConfig.length > 0) {
                    runCatching {
                        return@setFetter JsonParser().parse(timonConfig)
                            .asJsonObject
                    }
                }
            }
            null
        }
    }

    /**
     * 向 Timon 提供是否已同意隐私政策
     */
    private fun agreePrivacyPolicy(hasUserAgreed: Boolean) {
        Logger2.info("PrivacyModuleInit", "agreePrivacyPolicy: $hasUserAgreed")
        // The lambda captures the value passed now, so the SDK gets the same answer until this is
        // called again.
        TimonSdk.setPrivacyReferee { hasUserAgreed }
    }

    /**
     * 刷新配置
     */
    fun flushSettings(settingsData: SettingsValues) {
        Logger2.info("PrivacyModuleInit", "flushSettings")
        // Checks the stored flag before it is overwritten, so a running SDK is reset even when the
        // new settings disable it.
        if (enableTimon) {
            TimonSdk.reset()
        }
        val settings = settingsData.appSettings
        // 是否开启 Timon
        val hyEnableTimon = settings.optJSONObject("hy_enable_timon")
        // A missing hy_enable_timon means false; if it exists without a boolean enableTimon,
        // getBoolean throws JSONException and nothing below runs.
        enableTimon = hyEnableTimon != null && hyEnableTimon.getBoolean("enableTimon")
        Logger2.debug("PrivacyModuleInit", "onSettingsUpdate enableTimon: $enableTimon")

        // 设置 TimonConfig
        val timonConfigJson = settings.optJSONObject("timon_config")
        // If timon_config is absent, null plus an empty string stores the text null, not an empty
        // string; the fetcher then parses a JSON null, asJsonObject throws, and the fetcher
        // returns null.
        timonConfig = timonConfigJson?.toString() + ""
        // 设置 RuleConfig
        val ruleConfigJson = settings.optJSONObject("rule_engine_strategy_sets_v2")
        ruleConfig = ruleConfigJson?.toString() + ""
        Logger2.info("PrivacyModuleInit", "拉取 setting timonConfig = $timonConfig，ruleConfig = $ruleConfig")
    }
}
