package com.lm.components.core

import com.lm.components.init.InitCallback

/**
 * 初始化hooks
 */
data class CoreInitHooks(
    val coreInitHooks: InitCallback? = null,
    val aLogInitTaskHook: InitCallback? = null,
    val slardarInitTaskHook: InitCallback? = null,
    val npthInitTaskHook: InitCallback? = null,
    val reportInitTaskHook: InitCallback? = null,
    val settingsInitTaskHook: InitCallback? = null,
    val networkInitTaskHook: InitCallback? = null,
    val pushInitTaskHook: InitCallback? = null
)
