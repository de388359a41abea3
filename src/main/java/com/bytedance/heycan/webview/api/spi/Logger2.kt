/*
 * Logging sink supplied by the host, taking a tag and a message.
 */
package com.bytedance.heycan.webview.api.spi

interface Logger2 {

    fun info(tag: String, message: String)
}
