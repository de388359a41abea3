/*
 * Holds the media selector's process-wide settings as lateinit fields of a singleton. init stores
 * the application and returns a Builder. Each setter on that Builder writes straight into one
 * field and returns the builder for chaining, so a value is live as soon as its setter runs.
 * Reading any field before its setter has run throws UninitializedPropertyAccessException.
 */
package com.bytedance.heycan.mediaselector.config

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import com.bytedance.heycan.util.report.ReportManager

/**
 * 配置 MediaSelector
 */
object SelectorConfig {

    /**
     * Application
     */
    lateinit var application: Context

    /**
     * toast 提示
     */
    lateinit var toast: (Context, String) -> Unit

    /**
     * loggerInterface
     */
    lateinit var logger: Logger2

    /**
     * provider key
     */
    lateinit var providerKey: String

    /**
     * 禁用文本
     */
    lateinit var disableTagText: String

    /**
     * 加载对话框
     */
    lateinit var createLoadingDialog: (Activity, String?) -> Dialog

    /**
     * 确认对话框
     */
    lateinit var showConfirmDialog: (Activity, String, String?, Int, Int, () -> Unit, () -> Unit) -> Unit

    /**
     * 初始化
     */
    fun init(application: Application): Builder {
        // The Builder constructor is internal, so outside this module init is the only way to
        // obtain a Builder, and it always sets application first.
        SelectorConfig.application = application
        return Builder()
    }

    /**
     * 构建者模式
     */
    class Builder internal constructor() {

        /**
         * toast 提示
         */
        fun setToast(toast: (Context, String) -> Unit) = apply {
            // Calling a setter again replaces the earlier value, and no setter checks what it is
            // given.
            SelectorConfig.toast = toast
        }

        /**
         * logger
         */
        fun setLogger(logger: Logger2) = apply {
            SelectorConfig.logger = logger
        }

        /**
         * provider key
         */
        fun setProviderKey(providerKey: String) = apply {
            SelectorConfig.providerKey = providerKey
        }

        /**
         * 禁用文本
         */
        fun setDisableTagText(disableTagText: String) = apply {
            SelectorConfig.disableTagText = disableTagText
        }

        /**
         * 加载对话框
         */
        fun setCreateLoadingDialog(createLoadingDialog: (Activity, String?) -> Dialog) = apply {
            SelectorConfig.createLoadingDialog = createLoadingDialog
        }

        /**
         * 确认对话框
         */
        fun setShowConfirmDialog(showConfirmDialog: (Activity, String, String?, Int, Int, () -> Unit, () -> Unit) -> Unit) = apply {
            SelectorConfig.showConfirmDialog = showConfirmDialog
        }

        /**
         * 埋点
         */
        fun reportCosts() {
            // Registers three events with ReportManager, each as an event name followed by its
            // field names. This returns Unit, so it has to be the last call in a setter chain.
            ReportManager.registerEvent("tech_query_audio_list_cost", "count", "cost_time", "media_store_count")
            ReportManager.registerEvent("tech_extract_video_cost", "count", "cost_time")
            ReportManager.registerEvent("tech_query_album_cost", "count", "cost_time", "material_type")
        }
    }
}
