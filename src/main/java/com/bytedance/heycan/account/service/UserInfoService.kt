/*
 * Asks the backend which uids are bound, for each given app id, to one user id obtained from the
 * account SDK, and turns the reply into per-app results. fetchBindUsers runs the request on an IO
 * coroutine and returns its Job. It posts the app ids, hands the raw response to parseBindMap, and
 * then calls either onSuccess with the bound entries or onError with a message that
 * getErrorMessage looks up from the response's ret code.
 */
package com.bytedance.heycan.account.service

import com.bytedance.heycan.account.AccountConfig
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.service.bind.PlatformBindService
import com.bytedance.heycan.util.CoroutineUtils
import com.bytedance.sdk.account.c.BDAccountDelegateInner
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONObject

object UserInfoService {

    fun fetchBindUsers(
        appIds: List<Int>,
        onSuccess: ((Map<Int, PlatformBindService.BindResult>) -> Unit)?,
        onError: ((String?) -> Unit)?
    ): Job = CoroutineUtils.launchInScopeOnIo {
        val bindAppIds = JSONArray()
        appIds.forEach { bindAppId ->
            bindAppIds.put(bindAppId)
        }

        val userIds = JSONArray()
        // user_ids always carries exactly one entry, sent as a string.
        userIds.put(BDAccountDelegateInner.a(AccountDependencies.application).b().toString())

        val content = JSONObject()
        content.put("bind_app_ids", bindAppIds)
        content.put("user_ids", userIds)
        val response = AccountDependencies.network.post("/artist/v1/account/mget_user_info", content)

        val bindMap = parseBindMap(response, appIds)
        // Null here means there was no response, or the JSON lacks data, a non-empty
        // user_info_list, or a bind_map in the first list item. Malformed JSON throws
        // JSONException inside the coroutine instead.
        if (bindMap == null) {
            onError?.invoke(getErrorMessage(response))
        } else {
            // parseBindMap fills every requested id, using "" when unbound, so only ids with a
            // non-empty uid get a BindResult here.
            val nonEmptyMap = mutableMapOf<Int, PlatformBindService.BindResult>()
            bindMap.keys.forEach { key ->
                bindMap[key]?.takeIf { it.isNotEmpty() }?.let { value ->
                    nonEmptyMap[key] = PlatformBindService.BindResult(value)
                }
            }
            onSuccess?.invoke(nonEmptyMap)
        }
    }

    // Maps each requested app id to the uid bound to it, or "" when none is bound.
    fun parseBindMap(response: String?, appIds: List<Int>): Map<Int, String>? {
        response ?: return null

        return JSONObject(response)
            .optJSONObject("data")
            ?.optJSONArray("user_info_list")
            ?.takeIf { array ->
                array.length() > 0
            }
            ?.optJSONObject(0)
            ?.optJSONObject("bind_map")
            ?.let { bindMap ->
                val tempMap = mutableMapOf<Int, String>()
                // For example, appIds [5, 7] and bind_map {"5":{"uid":"42"}} give {5:"42", 7:""}.
                // An entry that is present but has no uid also yields "", because optString
                // returns "" for a missing key.
                appIds.forEach { appId ->
                    tempMap[appId] = getBoundUid(appId, bindMap) ?: ""
                }
                tempMap
            }
    }

    private fun getBoundUid(appId: Int, bindMap: JSONObject): String? {
        return bindMap.optJSONObject(appId.toString())
            ?.optString("uid")
    }


    fun getErrorMessage(response: String?): String? {
        response ?: return null

        // A missing ret falls back to -1. A code absent from errorMessages gives null, which
        // fetchBindUsers passes straight to onError.
        val retCode = JSONObject(response).optInt("ret", -1)
        return AccountConfig.errorMessages[retCode]
    }
}
