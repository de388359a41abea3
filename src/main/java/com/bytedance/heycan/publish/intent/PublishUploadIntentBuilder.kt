/*
 * Builds the Intent that opens PublishUploadActivity, with a go-home-on-finish flag and optional
 * circle clip parameters. create is the only way in. enableFinishGoHome chains, but setClipCircle
 * returns Unit, so it must be called as its own statement before build.
 */
package com.bytedance.heycan.publish.intent

import android.content.Context
import android.content.Intent
import com.bytedance.heycan.publish.upload.PublishUploadActivity

class PublishUploadIntentBuilder private constructor(private val context: Context) {

    private var finishGoHome = false
    private var useClipAnimation = false

    private var circleX = 0F
    private var circleY = 0F
    private var circleRadius = 0

    fun enableFinishGoHome(): PublishUploadIntentBuilder {
        this.finishGoHome = true
        return this
    }

    /**
     * Once called, the clip animation stays on for this builder; nothing turns it off.
     */
    fun setClipCircle(x: Float, y: Float, radius: Int) {
        useClipAnimation = true
        circleX = x
        circleY = y
        circleRadius = radius
    }

    fun build(): Intent {
        val intent = Intent(context, PublishUploadActivity::class.java)
        intent.putExtra("finish_go_home", finishGoHome)
        // Without setClipCircle, none of use_clip_animation, circle_x, circle_y or circle_radius
        // are put, so the receiver falls back to its own defaults.
        if (useClipAnimation) {
            intent.putExtra("use_clip_animation", true)
            intent.putExtra("circle_x", circleX)
            intent.putExtra("circle_y", circleY)
            intent.putExtra("circle_radius", circleRadius)
        }
        return intent
    }

    companion object {
        fun create(context: Context) = PublishUploadIntentBuilder(context)
    }
}
