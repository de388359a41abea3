/*
 * Stores label data in a private shared-preferences file, getting the application context lazily
 * from PublishConfig. Recently used label ids are kept per account and media type, and the
 * recommended-tag string is exposed through a preference delegate.
 */
package com.bytedance.heycan.publish.label

import android.content.Context
import androidx.core.content.edit
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.util.preference.preferenceDelegate

internal object LabelStorage {
    private val contextLazy = lazy {
        PublishConfig.application
    }
    private val context: Context
        get() = contextLazy.value

    private val sp = context.getSharedPreferences("label_dev", Context.MODE_PRIVATE)

    private val recommendIdPref = preferenceDelegate(context, "label_dev", "recommend_id", "")
    var recommendData by recommendIdPref

    /**
     * Joins the current account's user id with the type, so each user keeps a separate used-id
     * entry for each type.
     */
    private fun getSPKey(type: Int): String {
        return "${PublishConfig.account.getUserId()}-used_id-$type"
    }

    fun getUsedId(type: Int): String {
        return sp.getString(getSPKey(type), "") ?: ""
    }

    fun saveUsedId(type: Int, value: String) {
        sp.edit {
            putString(getSPKey(type), value)
        }
    }
}
