/*
 * Builds the Intent that opens CoverSelectActivity with type "material" already set. Each setter
 * adds one extra under a fixed key and returns the builder for chaining, and callers then read the
 * finished intent property.
 */
package com.bytedance.heycan.vcselector.config

import android.content.Context
import android.content.Intent
import com.bytedance.heycan.vcselector.CoverSelectActivity

class CoverSelectIntentBuilder(context: Context) {

    var intent = Intent(context, CoverSelectActivity::class.java).apply {
        putExtra("type", "material")
    }

    fun setVideoPath(videopath: String): CoverSelectIntentBuilder {
        intent.putExtra("videoPath", videopath)
        return this
    }

    fun setCoverPosition(coverPosition: Int): CoverSelectIntentBuilder {
        intent.putExtra("coverPosition", coverPosition)
        return this
    }

    fun setEditorParam(editorParam: String): CoverSelectIntentBuilder {
        intent.putExtra("editorParam", editorParam)
        return this
    }
}
