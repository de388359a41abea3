package com.bytedance.dreamworks.element

import android.graphics.Bitmap
import com.bytedance.dreamworks.SceneRenderer
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.api.IGifDecoder

class GifClip(
    sceneEditor: SceneRenderer,
    val path: String,
    index: Int,
    frameRate: Int = 10,
    progressCallback: ((Int) -> Unit)? = null,
) : VisibleClip(sceneEditor) {

    /**
     * Guards the two below. Declared before the decoder, whose thread may report while the later
     * initializers still run.
     */
    private val progressLock = Any()

    /**
     * The progress the decoder reported last.
     */
    private var reportedProgress: Int? = null

    /**
     * A callback set after the decoder has reported gets that progress at once. Under the lock
     * either the decoder or the setter sees both, so a report reaches the callback once.
     */
    var progressCallback: ((Int) -> Unit)? = progressCallback
        set(value) {
            val reported = synchronized(progressLock) {
                field = value
                reportedProgress
            }
            reported?.let { value?.invoke(it) }
        }

    /**
     * Property initializers run in order, so this handle must exist before the decoder below
     * registers callbacks that read it.
     */
    override var nativeHandle: Long =
        createGifClip(
            index,
            frameRate,
            sceneEditor.nativeEditorPtr
        )

    private val decoder: IGifDecoder =
        Dreamworks.createGifDecoder(path) { needUpdate, progress ->
            if (needUpdate) {
                invalidate()
            }
            // The property, not the constructor parameter of the same name: a callback set later counts.
            val callback = synchronized(progressLock) {
                reportedProgress = progress
                this@GifClip.progressCallback
            }
            callback?.invoke(progress)
        }.apply {
            setOnExtractCallback {
                // Reads nativeHandle at the time the callback fires, so a frame arriving after
                // release passes 0.
                updateImage(nativeHandle, it.bitmap)
            }
            prepare()
            // Runs after prepare(), so the native clip receives a decoder that is already
            // prepared.
            setGifDecoder(nativeHandle, this)
        }

    override fun release() {
        super.release()
        // Zeroed after super.release() so later calls never see the old handle.
        nativeHandle = 0
        decoder.setOnExtractCallback(null)
        decoder.release()
    }

    companion object {

        @JvmStatic
        external fun nativeCreateGifClip(
            index: Int,
            frameRate: Int,
            editorHandle: Long
        ): Long

        @JvmStatic
        external fun nativeSetGifDecoder(clipHandle: Long, decoder: IGifDecoder)

        @JvmStatic
        external fun nativeUpdateImage(clipHandle: Long, bitmap: Bitmap)

        @JvmStatic
        fun createGifClip(index: Int, frameRate: Int, editorHandle: Long) =
            nativeCreateGifClip(index, frameRate, editorHandle)

        @JvmStatic
        fun setGifDecoder(clipHandle: Long, decoder: IGifDecoder) =
            nativeSetGifDecoder(clipHandle, decoder)

        @JvmStatic
        fun updateImage(clipHandle: Long, bitmap: Bitmap) =
            nativeUpdateImage(clipHandle, bitmap)
    }
}
