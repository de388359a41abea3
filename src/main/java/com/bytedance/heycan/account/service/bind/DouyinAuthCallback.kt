/*
 * Turns the result passed to a into calls of the optional callbacks, first removing the "aweme"
 * and "aweme_v2" entries from a map reached through g when response.c is true.
 */
package com.bytedance.heycan.account.service.bind

import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.sdk.account.api.a.a_2
import com.bytedance.sdk.account.api.a.b_2
import com.bytedance.sdk.account.c.g

class DouyinAuthCallback(
    private val onFail: ((Int?, String?) -> Unit)?,
    private val onSuccess: (() -> Unit)?
) : a_2<b_2>() {
    override fun a(response: b_2?) {
        response?.let {
            if (response.c) {
                g.a(
                    AccountDependencies.instance.application
                )?.j()?.c?.let { map ->
                    map.remove("aweme")
                    map.remove("aweme_v2")
                }
                onSuccess?.invoke()
            } else {
                onFail?.invoke(response.e, response.g)
            }
        } ?: onFail?.invoke(-1, null)
    }
}
