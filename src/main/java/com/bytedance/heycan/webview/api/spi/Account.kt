/*
 * Login check supplied by the host, reporting its result through a Boolean callback.
 */
package com.bytedance.heycan.webview.api.spi

interface Account {

    fun checkLogin(callback: (Boolean) -> Unit)
}
