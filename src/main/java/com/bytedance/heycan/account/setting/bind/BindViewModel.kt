/*
 * Runs binding and unbinding of third-party app accounts for a screen, with a loading event set to
 * true when a request starts and back to false in both the success and the failure callback. One
 * PlatformBindService per app id is built through BindingServiceFactory on first use and cached in
 * bindings for the ViewModel's lifetime. A successful bind or unbind calls the caller's callback
 * first, then broadcasts a user-information change. queryBindings reads the bound uids without
 * touching loading.
 */
package com.bytedance.heycan.account.setting.bind

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.service.BindingServiceFactory
import com.bytedance.heycan.account.service.UserInfoService
import com.bytedance.heycan.account.service.bind.PlatformBindService
import com.bytedance.heycan.ui.event.SingleLiveEvent

open class BindViewModel : ViewModel() {
    val loading = SingleLiveEvent<Boolean>()

    /**
     * Keyed by app id, so repeated bind and unbind calls for the same app reuse one service
     * instance.
     */
    private val bindings = mutableMapOf<Int, PlatformBindService>()

    fun bindApp(
        activity: Activity,
        appId: Int,
        fromPage: String,
        onSuccess: (String) -> Unit,
        onFailed: (String?) -> Unit
    ) {
        loading.dispatchValue(true)
        val binding = bindings[appId] ?: BindingServiceFactory.getService(appId)
        bindings[appId] = binding
        // The caller receives only the bound uid. The change event is sent after the caller's
        // callback has run.
        binding.bind(activity, fromPage, onSuccess = {
            loading.postDispatchValue(false)
            onSuccess(it.uid)
            notifyUserInfoChanged()
        }, onFail = { _, msg ->
            loading.postDispatchValue(false)
            onFailed(msg)
        })
    }

    fun unbindAppById(
        appId: Int,
        fromPage: String,
        onSuccess: () -> Unit,
        onFailed: (String?) -> Unit
    ) {
        loading.dispatchValue(true)
        val binding = bindings[appId] ?: BindingServiceFactory.getService(appId)
        bindings[appId] = binding
        binding.unbind(fromPage, onSuccess = {
            loading.postDispatchValue(false)
            onSuccess()
            notifyUserInfoChanged()
        }, onFail = { _, msg ->
            loading.postDispatchValue(false)
            onFailed(msg)
        })
    }

    fun queryBindings(
        targetAppIds: List<Int>,
        onSuccess: (Map<Int, String>) -> Unit,
        onFailed: (String?) -> Unit
    ) {
        // fetchBindUsers errors are forwarded unchanged to onFailed.
        UserInfoService.fetchBindUsers(targetAppIds, onSuccess = {
            val result = mutableMapOf<Int, String>()
            for (appId in it.keys) {
                // Apps whose entry is null are left out. For example, {1: userA, 2: null} yields
                // {1: userA's uid}.
                it[appId]?.let { user -> result[appId] = user.uid }
            }
            onSuccess(result)
        }, onError = onFailed)
    }

    fun notifyUserInfoChanged() {
        // When lynxEventSender is null, no event is sent and no error is raised.
        AccountDependencies.instance.lynxEventSender?.invoke(
            "userInformationChanged",
            null
        )
    }
}
