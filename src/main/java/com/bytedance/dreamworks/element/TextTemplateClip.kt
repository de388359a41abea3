/*
 * Wraps a text template as a native clip built from template data. The latest data is always kept
 * in textData, but it reaches native code only while the handle is non-zero; after release both
 * update methods change nothing natively.
 */
package com.bytedance.dreamworks.element

import com.bytedance.dreamworks.SceneRenderer
import com.bytedance.dreamworks.model.DWCreationTextTemplateData

class TextTemplateClip(sceneEditor: SceneRenderer, var textData: DWCreationTextTemplateData) : VisibleClip(sceneEditor) {

    override var nativeHandle: Long = createClip(textData, sceneEditor.nativeEditorPtr)

    /**
     * Never read by this class.
     */
    var tag: Any? = null

    fun updateTextData(textData: DWCreationTextTemplateData) {
        this.textData = textData
        // The data is stored even after release, when the native update is skipped.
        if (nativeHandle != 0L) updateTextData(textData, nativeHandle)
    }

    fun setPreViewMode(preViewMode: Boolean) {
        // Nothing stores this flag, so a call made while the handle is 0 is lost.
        if (nativeHandle != 0L) setPreViewMode(preViewMode, nativeHandle)
    }

    override fun release() {
        super.release()
        // With the handle at 0, updateTextData and setPreViewMode stop calling native code.
        nativeHandle = 0
    }

    companion object {
        @JvmStatic
        external fun nativeCreateClip(data: DWCreationTextTemplateData, editorHandle: Long): Long

        @JvmStatic
        external fun nativeUpdateTextTemplateData(data: DWCreationTextTemplateData, clipHandle: Long)

        @JvmStatic
        external fun nativeSetPreViewMode(preViewMode: Boolean, handle: Long)

        @JvmStatic
        external fun nativeMeasure(handle: Long)

        @JvmStatic
        fun createClip(data: DWCreationTextTemplateData, ptr: Long) = nativeCreateClip(data, ptr)

        @JvmStatic
        fun updateTextData(data: DWCreationTextTemplateData, ptr: Long) = nativeUpdateTextTemplateData(data, ptr)

        @JvmStatic
        fun setPreViewMode(preViewMode: Boolean, ptr: Long) = nativeSetPreViewMode(preViewMode, ptr)
    }
}
