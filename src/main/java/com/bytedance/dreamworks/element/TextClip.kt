/*
 * Positions a text clip through its native handle: reads of x and y always come from native code,
 * while writes also keep the value in posX and posY. The y property converts between a top-down
 * value and the native one, using the window height and the height of the clip's bounds.
 */
package com.bytedance.dreamworks.element

import android.util.Size
import com.bytedance.dreamworks.SceneRenderer
import com.bytedance.dreamworks.model.DWCreationTextData
import com.bytedance.dreamworks.model.DWTextAnimationData

class TextClip protected constructor(scene: SceneRenderer) : VisibleClip(scene) {

    override var nativeHandle: Long = 0

    private var posX: Float = 0f

    private var posY: Float = 0f

    override var x: Float
        get() = nativeGetX(nativeHandle)
        set(value) {
            // The getter does not read posX back; it asks native code.
            posX = value
            nativeSetX(nativeHandle, value)
        }

    // The native y axis points up, so it is flipped against the window height.
    override var y: Float
        get() = windowSize.height - nativeGetY(nativeHandle) - bounds.height()
        set(value) {
            posY = value
            // For a window height of 1000 and bounds height of 100, setting 200 stores 700
            // natively, and the getter turns 700 back into 1000 - 700 - 100 = 200.
            nativeSetY(nativeHandle, windowSize.height - value - bounds.height())
        }

    companion object {
        @JvmStatic
        external fun nativeSetText(handle: Long, text: String)

        @JvmStatic
        external fun nativeCreateClip(text: DWCreationTextData, editorHandle: Long): Long

        @JvmStatic
        external fun nativeGetTextRawSize(handle: Long): Size?

        @JvmStatic
        external fun nativeRemoveAnimation(handle: Long)

        @JvmStatic
        external fun nativeSetAnimation(handle: Long, texAnimData: DWTextAnimationData)
    }
}
