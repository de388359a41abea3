/*
 * Host login contract: user id, login prompt, and running work after login.
 */
package com.bytedance.heycan.publish.api

import android.content.Context

interface Account {

    fun runAfterLogin(run: () -> Unit)

    fun getUserId(): Long

    fun login(activity: Context, callback: (Boolean) -> Unit)
}
