/*
 * Host settings for the web environment: a host list, an enabled flag and a host suffix.
 */
package com.bytedance.heycan.webview.api.spi

interface WebEnv {

    fun hosts(): List<String>

    fun isEnabled(): Boolean

    fun hostSuffix(): String
}
