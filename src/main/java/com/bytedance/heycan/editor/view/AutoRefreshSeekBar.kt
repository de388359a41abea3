/*
 * Keeps the seek bar's progress in step with a PositionRequest by polling it on the main looper
 * while the view is attached. Polling starts from whichever of setPositionRequest and
 * onAttachedToWindow finds both a request and attachment present. The hasMessages(0) check stops a
 * second loop from starting, and onDetachedFromWindow removes the pending message, which ends the
 * loop.
 */
package com.bytedance.heycan.editor.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

class AutoRefreshSeekBar: AppCompatSeekBar {
    private var positionRequest: PositionRequest? = null
    private val refreshHandler: RefreshHandler = RefreshHandler(Looper.getMainLooper())

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    fun setPositionRequest(positionRequest: PositionRequest) {
        this.positionRequest = positionRequest
        if (isAttachedToWindow && !refreshHandler.hasMessages(0)) refreshHandler.sendEmptyMessage(0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (positionRequest != null && !refreshHandler.hasMessages(0)) refreshHandler.sendEmptyMessage(0)
    }

    override fun onDetachedFromWindow() {
        refreshHandler.removeMessages(0)
        super.onDetachedFromWindow()
    }

    private inner class RefreshHandler internal constructor(looper: Looper?) :
        Handler(
            looper!!
        ) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Without a request, progress falls to 0. The handler reposts message 0 itself, so the
            // loop runs until that message is removed on detach.
            progress = positionRequest?.getPosition() ?: 0
            // 每 16ms 刷新一次进度
            sendEmptyMessageDelayed(0, 16L)
        }
    }

    interface PositionRequest {
        fun getPosition(): Int
    }

    companion object
}
