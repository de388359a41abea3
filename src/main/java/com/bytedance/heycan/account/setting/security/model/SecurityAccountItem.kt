package com.bytedance.heycan.account.setting.security.model

/**
 * One app row of the account security page: the app, and the account of it bound to this user.
 */
class SecurityAccountItem(
    val appId: Int,
    private val title: String,
    @JvmField var bound: Boolean = false,
    @JvmField var boundName: String? = null,
    @JvmField var unboundName: String? = null
) {
    fun getTitle(): String = title

    fun isUserNameVisible(): Boolean = !(if (bound) boundName else unboundName).isNullOrEmpty()
}
