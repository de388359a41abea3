/*
 * Declares the account contract that HomepageConfig.account holds: login state, user id, logout,
 * change listeners and a function that launches login.
 */
package com.bytedance.heycan.homepage.api

import android.content.Context

interface AccountApi {
    fun isLoggedIn(): Boolean

    fun logout()

    fun getUserId(): String

    fun addListener(listener: AccountListener)

    fun removeListener(listener: AccountListener)

    fun getLoginLauncher(): (context: Context, callback: (Boolean) -> Unit) -> Unit

    abstract class AccountListener {
        abstract fun onChanged()

        var tag: Any? = null
    }

}
