/*
 * Builds the Intent that opens PublishActivity, carrying a type (1 by default), the add/delete
 * flag and a media list as extras under fixed keys. Callers reach the builder only through create,
 * and setType and enableAddAndDelete return it for chaining.
 */
package com.bytedance.heycan.publish.intent

import android.content.Context
import android.content.Intent
import com.bytedance.heycan.publish.PublishActivity
import com.bytedance.heycan.publish.data.Media

class PublishIntentBuilder private constructor(private val context: Context) {

    private var type: Int = 1
    private var allowAddAndDelete = false
    private val medias = ArrayList<Media>()

    fun setType(type: Int): PublishIntentBuilder {
        this.type = type
        return this
    }

    fun enableAddAndDelete(): PublishIntentBuilder {
        this.allowAddAndDelete = true
        return this
    }

    fun build(): Intent {
        val intent = Intent(context, PublishActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("enable_add_and_delete", allowAddAndDelete)
        // The list is put even when empty, so the receiver always finds the medias key.
        intent.putParcelableArrayListExtra("medias", medias)
        return intent
    }

    companion object {
        fun create(context: Context) = PublishIntentBuilder(context)
    }
}
