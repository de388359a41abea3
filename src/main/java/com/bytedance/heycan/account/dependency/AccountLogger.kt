/*
 * Logging hook the host supplies; it receives a tag and a message.
 */
package com.bytedance.heycan.account.dependency

interface AccountLogger {
    fun log(tag: String, text: String)
}
