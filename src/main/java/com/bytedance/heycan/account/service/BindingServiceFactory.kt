/*
 * Hands out a new PlatformBindService on every lookup, keyed by implementation class or by integer
 * app id. Both maps hold factory lambdas registered once in init, so callers never share an
 * instance. An unregistered key makes error() throw IllegalStateException.
 */
package com.bytedance.heycan.account.service

import com.bytedance.heycan.account.service.bind.AccountBinder
import com.bytedance.heycan.account.service.bind.DouyinBindService
import com.bytedance.heycan.account.service.bind.PlatformBindService

object BindingServiceFactory {

    private val serviceByClass = mutableMapOf<Class<out PlatformBindService>, (() -> PlatformBindService)>()
    private val serviceById = mutableMapOf<Int, (() -> PlatformBindService)>()

    init {
        serviceByClass[AccountBinder::class.java] = { AccountBinder() }
        serviceByClass[DouyinBindService::class.java] = { DouyinBindService() }
        // Id keys resolve to the same two implementations as the class keys.
        serviceById[1775] = { AccountBinder() }
        serviceById[1128] = { DouyinBindService() }
    }

    fun getService(bindingServiceCls: Class<out PlatformBindService>): PlatformBindService {
        return serviceByClass[bindingServiceCls]?.invoke() ?: error("service empty")
    }

    fun getService(appId: Int): PlatformBindService {
        return serviceById[appId]?.invoke() ?: error("service empty")
    }
}
