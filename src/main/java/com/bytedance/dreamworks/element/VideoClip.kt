/*
 * Feeds decoded video frames into a native clip. Properties initialize in order: the native clip
 * first, then the decoder, then the input slot, and the init block links decoder and clip. Each
 * frame from the decoder's extract callback is posted to the native render thread, which updates
 * the texture, passes its transform matrix to native code, and then flushes queued callbacks on
 * the main thread. prepareDecoder uses that queue, so onPrepared and invalidate run only after a
 * frame has been uploaded. The released flag stops tasks that are already in flight.
 */
package com.bytedance.dreamworks.element

import android.graphics.SurfaceTexture
import android.util.Size
import com.bytedance.dreamworks.SceneRenderer
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.api.IVideoDecodePlayer
import com.bytedance.dreamworks.api.IVideoDecoder
import com.bytedance.heycan.util.thread.runOnMainThread
import com.bytedance.heycan.util.thread.postOnMainThread
import java.util.ArrayList

class VideoClip(
    sceneEditor: SceneRenderer,
    val path: String,
    index: Int,
    size: Size,
    useDecodePlayer: Boolean = true,
    frameRate: Int = 30,
    private val onPrepared: ((VideoClip) -> Unit)? = null,
) : VisibleClip(sceneEditor) {

    override var nativeHandle: Long =
        createVideoClip(
            frameRate,
            sceneEditor.nativeEditorPtr
        )

    /**
     * This choice decides whether setMute has any effect.
     */
    private val decoder: IVideoDecoder =
        if (useDecodePlayer) Dreamworks.createVideoDecodePlayer(path, true) else Dreamworks.createVideoDecoder(path)

    /**
     * Volatile because the extract callback and the render-thread task read it on threads other
     * than the one calling release.
     */
    @Volatile
    var released = false

    /**
     * This class touches the list only inside runOnMainThread blocks, so adding, iterating and
     * clearing share one thread.
     */
    val pendingCallbacks: ArrayList<() -> Unit> = arrayListOf()

    /**
     * Declared after nativeHandle so the clip exists; prepareDecoder passes the returned id to the
     * decoder.
     */
    private val inputId = setInput(nativeHandle, index, size.width, size.height)

    init {
        decoder.setOnExtractCallback { texture: SurfaceTexture ->
            if (released || nativeHandle == 0L) return@setOnExtractCallback
            postOnRenderThread(nativeHandle) {
                // Checked again because release can run between posting and running.
                if (released) return@postOnRenderThread
                try {
                    texture.updateTexImage()
                    val textureMatrix = FloatArray(16)
                    texture.getTransformMatrix(textureMatrix)
                    // The handle is read again because release clears it.
                    if (nativeHandle != 0L) updateYuv(
                        nativeHandle,
                        textureMatrix
                    )
                    // Each callback is posted again rather than run here, and the list is cleared
                    // in the same block, so a flush runs each queued callback once.
                    runOnMainThread {
                        pendingCallbacks.forEach {
                            postOnMainThread { it.invoke() }
                        }
                        pendingCallbacks.clear()
                    }
                } catch (e: RuntimeException) {
                    // Frame update failures are ignored.
                }
            }
        }
        setVideoDecoder(
            nativeHandle,
            decoder
        )
    }

    fun prepareDecoder() {
        // The ready callback only queues onPrepared and invalidate; they run after the next frame
        // has passed through the extract path.
        decoder.prepare(path, inputId) {
            addPendingCallback {
                onPrepared?.invoke(this)
                invalidate()
            }
        }
    }

    fun addPendingCallback(callback: () -> Unit) {
        runOnMainThread {
            pendingCallbacks.add(callback)
        }
    }

    fun setMute(mute: Boolean) {
        // A plain decoder has no mute control, so the call is ignored.
        if (decoder is IVideoDecodePlayer) {
            decoder.setMute(mute)
        }
    }

    override fun onAttach() {
        super.onAttach()
        decoder.active()
    }

    override fun onDetach() {
        super.onDetach()
        decoder.suspend()
    }

    override fun release() {
        // Set before the native clip is freed and the handle is cleared. Tasks already posted check
        // this flag and exit.
        released = true
        super.release()
        // The extract callback is removed before the decoder is released, and the handle is zeroed
        // only after both.
        decoder.setOnExtractCallback(null)
        decoder.release()
        nativeHandle = 0
    }

    companion object {

        @JvmStatic
        external fun nativeUpdateYuv(clipHandle: Long, textureMatrix: FloatArray)

        @JvmStatic
        external fun nativeSetVideoDecoder(clipHandle: Long, decoder: IVideoDecoder)

        @JvmStatic
        external fun nativePostOnRenderThread(clipHandle: Long, runnable: Runnable)

        @JvmStatic
        external fun nativeCreateVideoClip(frameRate: Int, editorHandle: Long): Long

        @JvmStatic
        external fun nativeSetInput(clipHandle: Long, index: Int, width: Int, height: Int): Int

        @JvmStatic
        fun setInput(clipHandle: Long, index: Int, width: Int, height: Int) =
            nativeSetInput(clipHandle, index, width, height)

        @JvmStatic
        fun createVideoClip(frameRate: Int, editorHandle: Long) =
            nativeCreateVideoClip(frameRate, editorHandle)

        @JvmStatic
        fun setVideoDecoder(clipHandle: Long, decoder: IVideoDecoder) =
            nativeSetVideoDecoder(clipHandle, decoder)

        @JvmStatic
        fun updateYuv(clipHandle: Long, textureMatrix: FloatArray) =
            nativeUpdateYuv(clipHandle, textureMatrix)

        @JvmStatic
        fun postOnRenderThread(clipHandle: Long, runnable: Runnable) =
            nativePostOnRenderThread(clipHandle, runnable)
    }
}
