package com.bytedance.heycan.webview.api.spi

/**
 * Host environment settings. initialize() does not check that it is set.
 */
interface WebEnv {

    fun getAllowedHosts(): List<String>

    fun isDebug(): Boolean

    fun getUserAgent(): String
}
