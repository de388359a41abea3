/*
 * Starts the Helios SDK and passes its callbacks on to this library. init builds a config with b_2
 * from the application, the channel, a false flag and the environment id, then hands it to the SDK
 * together with a HeliosConfigProvider. The provider stores the settings it receives in
 * SettingsHolder and returns that holder's model. It also sends SDK log models to TimonLogger
 * through handleLogModel, and registers ApiStatisticsListener when d() is called. That listener
 * forwards each statistics map to ApiCallMonitor.
 */
package com.bytedance.timonlibrary.monitor

import android.app.Application
import com.bytedance.helios.api.config.AbstractSettingsModel
import com.bytedance.helios.api.config.b_2
import com.bytedance.helios.api.config.c_2
import com.bytedance.helios.api.config.e
import com.bytedance.timonlibrary.core.TimonLogger
import com.bytedance.timonlibrary.monitor.api.call.ApiCallMonitor
import com.bytedance.timonlibrary.monitor.settings.SettingsHolder
import com.bytedance.timonlibrary.monitor.settings.SettingsInitializer

object HeliosMonitor {

    /**
     * 初始化Helios监控SDK
     *
     * @param channel 渠道名
     * @param heliosEnvId 环境id
     */
    fun init(context: Application, channel: String, heliosEnvId: Int) {

        val config = b_2(
            context, channel, false, heliosEnvId
        )
        com.bytedance.helios.api.a_2.a().init(HeliosConfigProvider(), config)
        // Only reads the instance and discards it, after the SDK init call.
        SettingsInitializer.instance
    }

    /**
     * 注册API统计
     */
    fun registerApiStatistics() {
        com.bytedance.helios.api.a_2.a().onApiStatisticsChangedNotify(ApiStatisticsListener(), true)
    }

    /**
     * 实现SDK日志处理
     */
    fun handleLogModel(logModel: com.bytedance.helios.api.c.a_2) {
        // The string in c picks the TimonLogger level, and a null b becomes an empty message. Only
        // the "e" branch passes d as the throwable, and any other c value drops the message.
        when (logModel.c) {
            "d" -> {
                TimonLogger.debug(logModel.a, logModel.b ?: "")
            }

            "i" -> {
                TimonLogger.info(logModel.a, logModel.b ?: "")
            }

            "w" -> {
                TimonLogger.warn(logModel.a, logModel.b ?: "")
            }

            "e" -> {
                TimonLogger.errorWithThrowable(logModel.a, logModel.b ?: "", logModel.d)
            }

            else -> {
                // IGNORE
            }
        }
    }

    /**
     * 用于处理API统计数据
     */
    private class ApiStatisticsListener : com.bytedance.helios.api.c.b_2 {
        override fun a(map: Map<String, Any>) {
            ApiCallMonitor.getInstance().reportApiEvent(map)
        }
    }

    private class HeliosConfigProvider : c_2() {
        override fun a(settings: e?): AbstractSettingsModel {

            /**
             * 更新settings属性到SettingsHolder中
             */
            SettingsHolder.instance.settings = settings
            // The settings are written before the model is read, in the same call.
            return SettingsHolder.instance.model
        }

        override fun a(logModel: com.bytedance.helios.api.c.a_2) {
            handleLogModel(logModel)
        }

        /**
         * The statistics listener is registered when the SDK calls d(), not in init.
         */
        override fun d() {
            registerApiStatistics()
        }

        override fun c(): String {
            return ""
        }
    }
}
