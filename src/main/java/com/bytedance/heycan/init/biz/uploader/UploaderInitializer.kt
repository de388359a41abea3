/*
 * Configures the uploader SDK during app startup with debug mode taken from DevConfig, a logger
 * bridged to AppLogger and a network client that posts JSON through the app's network delegate.
 */
package com.bytedance.heycan.init.biz.uploader

import android.app.Application
import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.delegate.NetworkClient as NetworkDelegate
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.uploader.api.NetworkClient
import com.bytedance.heycan.uploader.api.UploadLogger
import com.bytedance.heycan.uploader.api.UploaderSdk
import org.json.JSONObject
import java.io.IOException

object UploaderInitializer {
    /**
     * Every setting is chained before build(), so new settings belong before that call.
     */
    fun init(application: Application) {
        UploaderSdk.init(application)
            .debugMode(DevConfig.isOpenBoe)
            .boeDomain("")
            .logger(object : UploadLogger {
                // Info and warn lines both go to logWarning.
                override fun info(tag: String, msg: String) {
                    AppLogger.logWarning(tag, msg)
                }

                override fun warn(tag: String, msg: String) {
                    AppLogger.logWarning(tag, msg)
                }
            }) // 记录日志
            .network(object : NetworkClient {
                @Throws(IOException::class)
                override fun request(url: String, params: JSONObject, header: HashMap<String, String>): String? {
                    // Returns the response's b field, or null when postJson returns null;
                    // exceptions from postJson reach the SDK unchanged.
                    return NetworkDelegate.postJson(url, params, true, header)?.b
                }
            }) // 网络请求
            .build()
    }
}
