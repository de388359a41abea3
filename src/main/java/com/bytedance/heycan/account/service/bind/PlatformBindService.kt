/*
 * Sets out the shared shape of a third-party account binding. Subclasses supply platformId,
 * fetchBindInfo and the protected startBind and startUnbind. The public bind and unbind wrap those
 * start methods so that each outcome also sends a bind_finish report. That report tags the action,
 * the status, the app name looked up by platformId and the page the flow started from. In every
 * wrapper the caller's callback runs first and the report runs after it.
 */
package com.bytedance.heycan.account.service.bind

import android.app.Activity
import com.bytedance.heycan.account.AccountConfig
import com.bytedance.heycan.account.dependency.AccountDependencies
import org.json.JSONObject

abstract class PlatformBindService {
    /**
     * uid is required; the JSON profile is optional and defaults to null.
     */
    data class BindResult(
        val uid: String,
        val userInfoJson: JSONObject? = null
    )

    abstract val platformId: Int

    abstract fun fetchBindInfo(
        onSuccess: ((BindResult) -> Unit)?,
        onFail: ((String?) -> Unit)?
    )

    protected abstract fun startBind(
        activity: Activity,
        onSuccess: ((BindResult) -> Unit)?,
        onFail: ((Int?, String?) -> Unit)?
    )

    protected abstract fun startUnbind(
        onSuccess: (() -> Unit)?,
        onFail: ((Int?, String?) -> Unit)?
    )

    fun bind(
        activity: Activity,
        fromPage: String,
        onSuccess: ((BindResult) -> Unit)?,
        onFail: ((Int?, String?) -> Unit)?
    ) {
        // The report follows the caller's callback, so an exception thrown inside that callback
        // skips the report.
        startBind(
            activity,
            onSuccess = {
                onSuccess?.invoke(it)
                reportBindSuccess("bind", platformId, fromPage)
            },
            onFail = { errorCode: Int?, message: String? ->
                onFail?.invoke(errorCode, message)
                reportBindFailure("bind", platformId, fromPage, message)
            }
        )
    }

    fun unbind(
        fromPage: String,
        onSuccess: (() -> Unit)?,
        onFail: ((Int?, String?) -> Unit)?
    ) {
        // Unbind success carries no payload, but the same callback-then-report order applies.
        startUnbind(
            onSuccess = {
                onSuccess?.invoke()
                reportBindSuccess("unbind", platformId, fromPage)
            },
            onFail = { errorCode: Int?, message: String? ->
                onFail?.invoke(errorCode, message)
                reportBindFailure("unbind", platformId, fromPage, message)
            }
        )
    }

    fun reportBindSuccess(action: String, platformId: Int, fromPage: String) {
        // An id with no entry in AccountConfig.appNames is reported with an empty app name.
        AccountDependencies.instance.reporter(
            "bind_finish",
            mapOf(
                "action" to action,
                "status" to "success",
                "app" to AccountConfig.appNames.get(platformId).orEmpty(),
                "from_page" to fromPage
            )
        )
    }

    fun reportBindFailure(
        action: String,
        platformId: Int,
        fromPage: String,
        failReason: String?
    ) {
        // Unlike the success report, this one adds fail_reason, which is sent as an empty string
        // when no message was given.
        AccountDependencies.instance.reporter(
            "bind_finish",
            mapOf(
                "action" to action,
                "status" to "fail",
                "app" to AccountConfig.appNames.get(platformId).orEmpty(),
                "from_page" to fromPage,
                "fail_reason" to (failReason ?: "")
            )
        )
    }
}
