/*
 * Binds, reads and unbinds a Douyin account for the PlatformBindService flow. startBind first
 * checks douyinAuth.a(activity); when that is false it opens the app market and fails. Otherwise
 * it registers an observer that calls douyinAuth.a() when a LifecycleOwner activity is destroyed,
 * then starts an authorization request whose listener maps each outcome onto the callbacks.
 * fetchBindInfo and the bind success path both go through parseUserInfo, which turns the account
 * data into a uid and a JSON profile. startUnbind hands its callbacks to DouyinAuthCallback.
 */
package com.bytedance.heycan.account.service.bind

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.util.MarketUtil
import com.bytedance.sdk.account.api.a.e
import com.bytedance.sdk.account.c.g
import com.bytedance.sdk.account.c.j
import com.bytedance.sdk.account.m.b_2
import com.bytedance.sdk.account.platform.a.d_2
import com.bytedance.sdk.account.platform.b.i
import com.bytedance.sdk.account.platform.h
import com.bytedance.sdk.account.platform.o
import org.json.JSONObject

class DouyinBindService : PlatformBindService() {
    companion object {
        private const val APP_ID = "YOUR_PLATFORM_APP_ID"
        /**
         * Both names are accepted when parsing bind data, but only this one is passed to the auth
         * listener and to the unbind call.
         */
        private const val DOUYIN_PLATFORM_NAME = "aweme"
        private const val DOUYIN_PLATFORM_NAME_V2 = "aweme_v2"
    }

    /**
     * PlatformBindService uses this as the key into AccountConfig.appNames when reporting.
     */
    override val platformId: Int
        get() = 1128

    override fun fetchBindInfo(
        onSuccess: ((BindResult) -> Unit)?,
        onFail: ((String?) -> Unit)?
    ) {
        val accountApi: com.bytedance.sdk.account.api.e =
            g.a(AccountDependencies.instance.application)

        // The result of j() is parsed at once, so onSuccess or onFail, with a null message, runs
        // before this method returns.
        val bindInfo = parseUserInfo(accountApi.j())
        if (bindInfo != null) {
            onSuccess?.invoke(BindResult(bindInfo.first, bindInfo.second))
        } else {
            onFail?.invoke(null)
        }
    }

    override fun startBind(
        activity: Activity,
        onSuccess: ((BindResult) -> Unit)?,
        onFail: ((Int?, String?) -> Unit)?
    ) {
        val douyinAuth = com.bytedance.sdk.account.platform.b.d_2.a(d_2::class.java)
        // When this check fails, the bind ends at once with a null code and a localized message,
        // after the market is opened at the Douyin package.
        if (!douyinAuth.a(activity)) {
            MarketUtil.openAppMarket(activity, "com.ss.android.ugc.aweme")
            onFail?.invoke(null, activity.getString(R.string.douyin_not_install))
            return
        }

        // Only LifecycleOwner activities get the observer; for any other activity, douyinAuth.a()
        // is not called from here.
        val activityLifecycle = if (activity is LifecycleOwner) {
            activity.lifecycle
        } else {
            null
        }
        activityLifecycle?.let { lifecycle ->
            lifecycle.addObserver(
                LifecycleUnbindObserver(
                    douyinAuth,
                    lifecycle
                )
            )
        }

        // The request is built from the user_info scope set, the "dy_authorize" string and the
        // entry activity's class name.
        douyinAuth.a(
            activity,
            i().run { a_2() }
                .a(setOf("user_info"))
                .a("dy_authorize")
                .b("com.bytedance.heycan.account.service.DouyinEntryActivity")
                .a(),
            object : o(activity, APP_ID, DOUYIN_PLATFORM_NAME) {
                override fun a(
                    result: e?,
                    errorCode: String?,
                    errorMsg: String?,
                    originData: String?,
                    callback: h.a_2?
                ) {
                    // Only a non-null errorCode is shown as a toast and reported with code -1;
                    // with a null errorCode, no callback runs from this override.
                    errorCode?.let {
                        AccountDependencies.instance.toast(
                            AccountDependencies.instance.application,
                            it
                        )
                        onFail?.invoke(-1, it)
                    }
                }

                // The response's e and g go straight to onFail; both are null when the response is
                // null.
                override fun a(response: e?) {
                    onFail?.invoke(response?.e, response?.g)
                }

                override fun b(response: e?) {
                    // A response with no matching Douyin entry or with an empty uid becomes a
                    // failure with no code and no message.
                    val bindInfo = parseUserInfo(response?.k)
                    if (bindInfo != null) {
                        onSuccess?.invoke(BindResult(bindInfo.first, bindInfo.second))
                    } else {
                        onFail?.invoke(null, null)
                    }
                }
            }
        )
    }

    override fun startUnbind(
        onSuccess: (() -> Unit)?,
        onFail: ((Int?, String?) -> Unit)?
    ) {
        // Unbinds by the first platform name only; on success DouyinAuthCallback clears both names
        // from the account map.
        j.a().a(
            DOUYIN_PLATFORM_NAME,
            DouyinAuthCallback(
                onFail,
                onSuccess
            )
        )
    }

    // Picks the bound Douyin account and packs its uid and profile into JSON.
    fun parseUserInfo(userInfo: b_2?): Pair<String, JSONObject>? {
        userInfo ?: return null
        userInfo.c?.let { map ->
            val currentUserInfo = map.keys.firstNotNullOfOrNull {
                val info = map[it]
                if (info?.b == DOUYIN_PLATFORM_NAME || info?.b == DOUYIN_PLATFORM_NAME_V2) {
                    info
                } else {
                    null
                }
            } ?: return null
            // A null or empty uid makes the whole result null, so such an entry is treated as not
            // bound.
            val uid = currentUserInfo.f
            if (uid.isNullOrEmpty()) {
                return null
            }

            // JSONObject.put drops the key when the value is null, so a missing sec uid, nickname
            // or avatar leaves its key out.
            val uidJson = JSONObject()
            uidJson.put("platformUid", uid)
            uidJson.put("platformSecUid", currentUserInfo.g)
            uidJson.put("platformName", currentUserInfo.b)
            uidJson.put("platformNickName", currentUserInfo.d)
            uidJson.put("platformAvatar", currentUserInfo.e)
            // The uid is returned both on its own and inside the JSON, so callers see it as
            // BindResult.uid as well.
            return uid to uidJson
        } ?: return null
    }
}
