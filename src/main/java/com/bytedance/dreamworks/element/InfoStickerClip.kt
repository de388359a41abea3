package com.bytedance.dreamworks.element

import com.bytedance.dreamworks.SceneRenderer

// No native clip is created here; the handle stays 0.
class InfoStickerClip protected constructor(scene: SceneRenderer) : VisibleClip(scene) {

    override var nativeHandle: Long = 0


    companion object {

        /**
         * Returns a native clip handle for an fx string and an editor handle.
         */
        @JvmStatic
        external fun nativeCreateClip(fx: String, editorHandle: Long): Long
    }
}
