/*
 * Defines a scene editor that exposes a native editor handle, a player, an exporter and a window
 * size, and notifies listeners when that size changes. SceneFrameExtractor drives it in this
 * order: prepare, pause, seek through player, getDrawingBitmap, then stop and release.
 */
package com.bytedance.dreamworks

import android.graphics.Bitmap
import android.util.Size
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.element.ClipLifecycle

interface SceneRenderer {

    val nativeEditorPtr: Long

    val exporter: Exporter

    val player: IPlayer

    val windowSize: Size

    val hasRelease: Boolean

    fun forEachClip(block: (ClipLifecycle) -> Unit)

    fun addSizeListener(listener: SizeListener)

    fun removeSizeListener(listener: SizeListener)

    fun prepare()

    fun importSceneFromWidget(sceneWidget: Timeline, useDecodePlayer: Boolean, resetBounds: Boolean = true)

    fun render(drawFrame: Boolean = true, ensureSwap: Boolean = false, asyncRun: Boolean = true);

    fun pause()

    fun stop()

    fun release()

    /**
     * readPixels defaults to false. Only captureFrameAt passes true.
     */
    fun getDrawingBitmap(readPixels: Boolean = false): Bitmap?

    interface SizeListener {
        fun onSizeChanged(size: Size)
    }
}
