package com.bytedance.heycan.homepage

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.homepage.log.HomepageLogger
import com.bytedance.heycan.homepage.response.ResponseParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The unread message badge of the home tabs: the count comes from the backend, is cached in the
 * home preferences and handed on to the template pages.
 */
class MsgCenterViewModel : ViewModel() {

    val hasUnread = MutableLiveData<Boolean>()

    /** Whether the badge may show at all; the home screen turns it off while logged out. */
    val notifyVisible = MutableLiveData<Boolean>()

    fun updateNotifyVisible(visible: Boolean) {
        notifyVisible.postValue(visible)
    }

    fun fetchUnreadCount(owner: LifecycleOwner) {
        owner.lifecycleScope.launch {
            val count = withContext(Dispatchers.IO) { requestUnreadCount() } ?: return@launch
            HomepageConfig.HomepagePreferences.unreadCountCache = count
            hasUnread.value = count > 0
            HomepageConfig.notifyUnreadCountUpdate(UNREAD_COUNT_EVENT, JSONObject().put("count", count))
        }
    }

    /** The count, or null when the request fails; the cached count then stays. */
    private fun requestUnreadCount(): Int? {
        val response = try {
            HomepageConfig.network.request(UNREAD_COUNT_PATH, JSONObject(), false, emptyMap())
        } catch (e: IOException) {
            HomepageLogger.error(TAG, "unread count request failed", e)
            return null
        }
        val body = response.body
        if (!response.isSuccess || body == null) {
            return null
        }
        val json = JSONObject(body)
        if (ResponseParser.parse<Int>(json).ret != "0") {
            return null
        }
        return json.optJSONObject("data")?.optInt("count")
    }

    companion object {
        private const val TAG = "MsgCenterViewModel"
        const val UNREAD_COUNT_PATH = "/artist/v1/message/unread_count"
        const val UNREAD_COUNT_EVENT = "unreadCountUpdate"
    }
}
