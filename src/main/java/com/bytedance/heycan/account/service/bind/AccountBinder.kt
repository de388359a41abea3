/*
 * Links the account to one external platform and manages that link. startBind opens
 * AppBindingActivity with a fixed deeplink, reads the "ticket" string it returns, and passes it to
 * bindAccountAsync. bindAccountAsync posts that string with platformId to the bind endpoint and
 * extracts the bound uid through parseBindUid. startUnbind posts to the cancel endpoint, and
 * fetchBindInfo reads the current link through UserInfoService. Every failure reports -1 as the
 * error number, with a message looked up by parseErrorMessage or left null.
 */
package com.bytedance.heycan.account.service.bind

import android.app.Activity
import android.content.Intent
import com.bytedance.heycan.R
import com.bytedance.heycan.account.AccountConfig
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.service.UserInfoService
import com.bytedance.heycan.account.setting.bind.AppBindingActivity
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.util.CoroutineUtils
import org.json.JSONObject

class AccountBinder : PlatformBindService() {

    companion object {
        private const val DEEPLINK_URL =
            "videocut://main/lynx?channel=image_lynx_lv_platform_oauth&bundle=pages%2Foauth%2Ftemplate.js&theme=dark&loading_bgcolor=101010&hide_status_bar=0&hide_nav_bar=1&immersive_mode=1&stay_last_page=0"
    }

    /**
     * Sent as "app_id" in every request, and used as the key into bind_map and into the map
     * returned by fetchBindUsers.
     */
    override val platformId: Int
        get() = 1775

    override fun startBind(
        activity: Activity,
        onSuccess: ((BindResult) -> Unit)?,
        onError: ((errNum: Int?, errMsg: String?) -> Unit)?
    ) {
        val intent = Intent(activity, AppBindingActivity::class.java).apply {
            putExtra("deeplink", DEEPLINK_URL)
        }
        // The launch, and so every callback, happens only when the host is a BaseActivity, because
        // launchActivityForResult comes from that class.
        if (activity is BaseActivity) {
            activity.launchActivityForResult(intent) {
                if (it.resultCode == Activity.RESULT_OK) {
                    val ticket = it.data?.getStringExtra("ticket")
                    // A RESULT_OK with no non-empty "ticket" extra is reported as the same auth
                    // failure as a cancelled screen.
                    if (ticket.isNullOrEmpty()) {
                        onError?.invoke(
                            -1,
                            activity.getString(R.string.auth_failed)
                        )
                        return@launchActivityForResult
                    }
                    bindAccountAsync(ticket, onSuccess, onError)
                } else {
                    onError?.invoke(-1, activity.getString(R.string.auth_failed))
                }
            }
        }
    }

    fun bindAccountAsync(
        ticket: String?,
        onSuccess: ((BindResult) -> Unit)?,
        onError: ((errNum: Int?, errMsg: String?) -> Unit)?
    ) = CoroutineUtils.launchJob {
        val params = JSONObject().apply {
            put("ticket", ticket)
            put("app_id", platformId)
        }
        val resultJson = AccountDependencies.instance.network.post(
            "/artist/v1/account/bind", params
        )
        val bindUid =
            parseBindUid(resultJson, platformId)
        // A uid of "0" counts as not bound. So does an empty one, which is what optString gives
        // when "uid" is missing.
        if (!bindUid.isNullOrEmpty() && bindUid != "0") {
            onSuccess?.invoke(
                BindResult(bindUid)
            )
        } else {
            onError?.invoke(
                -1,
                parseErrorMessage(resultJson)
            )
        }
    }

    override fun startUnbind(
        onSuccess: (() -> Unit)?,
        onError: ((errNum: Int?, errMsg: String?) -> Unit)?
    ) {
        CoroutineUtils.launchJob {
            val params = JSONObject().apply {
                put("app_id", platformId)
            }
            val resultJson = AccountDependencies.instance.network.post(
                "/artist/v1/account/cancel_bind", params
            )

            // Null or empty response text is reported with a null message, before any JSONObject
            // is built from it.
            if (resultJson.isNullOrEmpty()) {
                onError?.invoke(-1, null)
                return@launchJob
            }

            val jsonObject = JSONObject(resultJson)
            // Success is decided by the literal "errmsg" value, not by "ret". For any other value
            // the message is looked up from "ret".
            if (jsonObject.optString("errmsg") == "success") {
                onSuccess?.invoke()
            } else {
                onError?.invoke(
                    -1,
                    parseErrorMessage(resultJson)
                )
            }

        }
    }

    override fun fetchBindInfo(
        onSuccess: ((BindResult) -> Unit)?, onError: ((errMsg: String?) -> Unit)?
    ) {
        UserInfoService.fetchBindUsers(listOf(platformId),
            {
                // Only platformId was requested, so only that key is read; a missing entry becomes
                // an error with a null message.
                val bindResult = it[platformId]
                if (bindResult == null) {
                    onError?.invoke(null)
                } else {
                    onSuccess?.invoke(bindResult)
                }
            }, {
                onError?.invoke(it)
            }
        )
    }

    fun parseErrorMessage(resultJson: String?): String? {
        if (resultJson == null) {
            return null
        }
        // A missing "ret" falls back to -1, and a code absent from AccountConfig.errorMessages
        // yields null. For {"ret":5} the result is errorMessages[5].
        val ret = JSONObject(resultJson).optInt("ret", -1)
        return AccountConfig.errorMessages[ret]
    }

    /**
     * Walks data.bind_map.<appId>.uid. For appId 7 and {"data":{"bind_map":{"7":{"uid":"42"}}}} it
     * returns "42"; if any level is missing it returns null.
     */
    fun parseBindUid(jsonData: String?, appId: Int): String? {
        var uid: String? = null
        jsonData?.let {
            val json = JSONObject(jsonData)
            json.optJSONObject("data")?.optJSONObject("bind_map")?.let {
                uid = findUidForApp(appId, it)
            }
        }
        return uid
    }

    private fun findUidForApp(appId: Int, bindMap: JSONObject): String? {
        return bindMap.optJSONObject(appId.toString())?.optString("uid")
    }


}
