/*
 * Backs the account security page. On creation it publishes the stored mobile number and starts
 * loading the bound state of the two apps. The videocut row is filled from queryBindings, then the
 * douyin binding service is asked. boundApps is posted only after that second lookup answers, with
 * the same items whether it succeeded or failed. If the first query reports an error, the message
 * goes to errorMessage, no douyin lookup follows and boundApps stays unset. Binding and unbinding
 * are handed straight to the inherited bindApp and unbindAppById.
 */
package com.bytedance.heycan.account.setting.security

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.service.BindingServiceFactory
import com.bytedance.heycan.account.setting.bind.BindViewModel
import com.bytedance.heycan.account.setting.security.model.SecurityAccountItem
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.sdk.account.impl.AccountApiProvider

/**
 * The account security page: the bound mobile and the bindable apps (videocut 1775, douyin 1128)
 * with the account of each bound to this user.
 */
class ProfileSecurityViewModel : BindViewModel() {
    val mobileNumber = MutableLiveData<String?>()
    val boundApps = MutableLiveData<List<SecurityAccountItem>>()
    val errorMessage = MutableLiveData<String?>()

    init {
        mobileNumber.value = AccountApiProvider.getInstance().mobile
        // The load starts together with the ViewModel, so the page never has to request it.
        loadBoundApps()
    }

    fun initPvParams(activity: Activity) {
        ReportManager.putParam("page", activity.toString(), activity as? LifecycleOwner)
    }

    private fun loadBoundApps() {
        val app = AccountDependencies.application
        val items = listOf(
            SecurityAccountItem(VIDEOCUT, app.getString(R.string.account_app_videocut)),
            SecurityAccountItem(DOUYIN, app.getString(R.string.account_app_douyin))
        )
        // Rows are matched by position: index 0 is videocut and index 1 is douyin, in the order of
        // the list above.
        queryBindings(listOf(VIDEOCUT), { bound ->
            bound[VIDEOCUT]?.takeIf { it.isNotEmpty() }?.let { items[0].bound = true; items[0].boundName = it }
            BindingServiceFactory.getService(DOUYIN).fetchBindInfo({ douyin ->
                items[1].bound = true
                // The douyin row shows the platform nickname from the user info JSON, or the uid
                // when that nickname is missing or empty.
                items[1].boundName = douyin.userInfoJson?.optString("platformNickName")?.takeIf { it.isNotEmpty() } ?: douyin.uid
                // postValue lets the result arrive from whatever thread the service calls back on.
                boundApps.postValue(items)
            }, { boundApps.postValue(items) })
        }, { errorMessage.postValue(it) })
    }

    fun bindAccount(activity: Activity, appId: Int, fromPage: String, success: (String) -> Unit, fail: (String?) -> Unit) =
        bindApp(activity, appId, fromPage, success, fail)

    fun unbindApp(appId: Int, fromPage: String, success: () -> Unit, fail: (String?) -> Unit) =
        unbindAppById(appId, fromPage, success, fail)

    /** Drops the loading state a flow left behind. */
    fun clearPending() {
        loading.postDispatchValue(false)
    }

    companion object {
        private const val VIDEOCUT = 1775
        private const val DOUYIN = 1128
    }
}
