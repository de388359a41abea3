/*
 * Wraps a still image at the given path as a native clip in the scene editor's native editor and
 * zeroes the handle on release.
 */
package com.bytedance.dreamworks.element

import com.bytedance.dreamworks.SceneRenderer

class ImageClip(
    sceneEditor: SceneRenderer, val path: String,
) : VisibleClip(sceneEditor) {

    /**
     * Set once during construction from the path and the editor pointer.
     */
    override var nativeHandle: Long = createClip(path, sceneEditor.nativeEditorPtr)

    override fun release() {
        super.release()
        nativeHandle = 0
    }
    companion object {
        @JvmStatic
        external fun nativeCreateClip(path: String, editorHandle: Long): Long

        @JvmStatic
        fun createClip(path: String,editorHandle: Long) = nativeCreateClip(path, editorHandle)
    }

}
