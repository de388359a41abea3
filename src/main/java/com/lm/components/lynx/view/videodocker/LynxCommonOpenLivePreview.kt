/*
 * Wraps a CommonOpenLivePreviewView as a Lynx UI element, using the view returned by the provider
 * in VideoDockerConfigHolder's localGUIConfig. The element's lifecycle drives the view: initialize
 * calls onPrepare, each props update calls onDetach, and destroy calls onRelease. The "room" prop
 * is passed to setRoom, and play and stop are exposed as UI methods. Player events come back
 * through the reporter lambda and are re-emitted to the Lynx page under this element's sign.
 */
package com.lm.components.lynx.view.videodocker

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.lm.components.lynx.behavior.LynxLog
import com.zenlafen.tasm.b.c_2
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.LynxProp
import com.zenlafen.tasm.behavior.LynxUIMethod
import com.zenlafen.tasm.behavior.ui.view.UISimpleView

class LynxCommonOpenLivePreview(context: LynxContext) : UISimpleView<CommonOpenLivePreviewView>(context), VideoPlayable {
    companion object {
        private const val TAG = "LynxCommonOpenLivePreview"
    }

    override fun createView(context: Context): CommonOpenLivePreviewView {
        return createPlayer(context)
    }

    override fun onLayoutUpdated() {
        super.onLayoutUpdated()

        LynxLog.instance.info(TAG, "onLayoutUpdated")
    }

    override fun initialize() {
        super.initialize()
        LynxLog.instance.info(TAG, "initialize")
        mView.onPrepare()
    }

    override fun onPropsUpdated() {
        super.onPropsUpdated()
        LynxLog.instance.info(TAG, "onPropsUpdated")
        mView.onDetach()
    }

    override fun destroy() {
        super.destroy()

        LynxLog.instance.info(TAG, "destroy")
        mView.onRelease()
    }

    protected fun createPlayer(context: Context): CommonOpenLivePreviewView {
        LynxLog.instance.info(TAG, "createView")
        return VideoDockerConfigHolder.getInstance().localGUIConfig.commonOpenLivePreviewProvider(context).apply {
            // The safe cast leaves lifecycleOwner null when the Lynx context's Android context is
            // not a LifecycleOwner.
            lifecycleOwner = mContext.context as? LifecycleOwner
            // forwards player events to the Lynx page
            reporter = { event, data ->
                LynxLog.instance.info(TAG, "eventEmitter: $event  $data")
                mContext?.eventEmitter?.apply {
                    // The event is built from this element's sign and the reported event name, and
                    // each data entry is added before it is handed to the emitter; nothing is sent
                    // when mContext or its eventEmitter is null.
                    val lynxEvent = c_2(sign, event)
                    data.forEach { (key, value) -> lynxEvent.a(key, value) }
                    a(lynxEvent)
                }
            }
        }
    }

    @LynxProp(name = "room")
    override fun setRoom(roomStr: String) {
        LynxLog.instance.info(TAG, "setRoomInfo = $roomStr")
        mView.setRoom(roomStr)
    }

    @LynxUIMethod
    override fun play() {
        LynxLog.instance.info(TAG,"LynxUIMethod: play")
        mView.play()
    }

    @LynxUIMethod
    override fun stop() {
        LynxLog.instance.info(TAG, "LynxUIMethod: stop")
        mView.stop()
    }
}
