/*
 * Hosts a TextureView that the scene editor renders into, with a small label over it, and hands
 * almost every SceneRenderer call straight to one SceneEditor it owns. The texture listener passes
 * surfaces to the editor. The first available surface starts rendering and later ones only update
 * the window. Rendering is switched on when a surface becomes available and off when it is
 * destroyed. This view also acts as its own render callback to count frames, and as a Runnable
 * that a main-thread Handler runs once a second to turn that count into a frames-per-second
 * figure; both are started on attach and stopped on detach.
 */
package com.bytedance.dreamworks

import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.bytedance.dreamworks.element.ClipLifecycle
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.heycan.logging.LogFacade
import kotlin.math.round

class SceneEditView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs), SceneRenderer, IRenderCallback, Runnable {

    /**
     * Uptime in milliseconds of the previous fps run; the next run measures its interval from this
     * value.
     */
    private var lastTime = 0L
    private var currentTime = 0L
    /**
     * Frames rendered since the last fps run; onRender adds one per frame and run sets it back to
     * zero.
     */
    private var frameCount = 0
    /**
     * Read on each fps run, so a change shows on the label within about a second; when false, the
     * label is emptied but fps is still logged.
     */
    var showFps: Boolean = false
    private val editor = SceneEditor()
    private val textureView =
        TextureView(context, attrs)
    private val fpsLabel = AppCompatTextView(context, attrs)
    /**
     * Bound to the main looper, so run, which sets the label text, executes on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onRender() {
        frameCount++
    }

    /**
     * For example, 59 frames over 1016 ms give 59000 / 1016 ≈ 58.07, which rounds to 58.
     */
    override fun run() {
        currentTime = SystemClock.uptimeMillis()
        val diff = (currentTime - lastTime)
        val fps = round(frameCount * 1000f / diff).toInt()
        LogFacade.error(TAG, "gl fps = $fps")
        if (showFps) {
            fpsLabel.text = "gl fps: $fps"
        } else fpsLabel.text = ""
        frameCount = 0
        lastTime = currentTime
        // Clears anything still queued on this view's private handler before reposting, so at most
        // one run is pending at a time.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(this, 1000)
    }

    /**
     * Starts the one-second fps loop and registers this view for render callbacks;
     * onDetachedFromWindow undoes both.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(this, 1000)
        this.addRenderCallback(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacksAndMessages(null)
        this.removeRenderCallback(this)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // The context must be an Activity, or this cast throws; the display's refresh rate is
        // truncated, so 59.94 becomes 59.
        val display = (context as Activity).windowManager.defaultDisplay
        setRefreshRate(display.refreshRate.toInt())
    }

    init {
        setWillNotDraw(false)
        // Non-opaque, so transparent pixels in the rendered frames show whatever lies behind the
        // view.
        textureView.isOpaque = false
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // Stays false until the first surface is destroyed; it selects attachSurface for the
            // first available surface and updateSurface for any later one.
            var destroyed = false

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int,
                                                   height: Int) {
                if (!destroyed)
                    attachSurface(Surface(surface), width, height)
                else
                    updateSurface(Surface(surface), width, height)
                LogFacade.debug(TAG, "onSurfaceTextureAvailable: ${nativeEditorPtr}")
                // Rendering is enabled only after the surface has been handed to the editor.
                setRenderingEnabled(true)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int,
                                                     height: Int) {
                updateSurface(Surface(surface), width, height)
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                destroyed = true
                setRenderingEnabled(false)
                LogFacade.debug(TAG, "onSurfaceTextureDestroyed: ${nativeEditorPtr}")
                // Returning true lets the TextureView release the SurfaceTexture itself after this
                // callback returns.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

        }
        // Added before the label, so the label is drawn on top of the rendered frames.
        addView(textureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Offsets the label from the top-left corner by its own text size in pixels.
        params.leftMargin = fpsLabel.textSize.toInt()
        params.topMargin = fpsLabel.textSize.toInt()
        addView(fpsLabel, params)
    }

    fun setRenderingEnabled(enable: Boolean) {
        // After release nothing changes here, so activated keeps the last value that was set while
        // the editor was live.
        if (!hasRelease) {
            activated = enable
            SceneEditor.setActive(nativeEditorPtr, enable)
        }
    }

    override fun getDrawingBitmap(hasWaterMark: Boolean) =
        editor.getDrawingBitmap(hasWaterMark)

    fun <T> findElements(cls: Class<T>) = editor.findClips(cls)

    override fun release() = editor.release()

    fun attachSurface(surface: Surface?, width: Int, height: Int) =
        editor.startRendering(surface, width, height)

    fun addRenderCallback(callback: IRenderCallback) =
        editor.addRenderCallback(callback)

    fun addTrack(track: Track) = editor.addTrack(track)

    override fun addSizeListener(listener: SceneRenderer.SizeListener) =
        editor.addSizeListener(listener)

    override fun importSceneFromWidget(sceneWidget: Timeline, useDecodePlayer: Boolean, resetBounds: Boolean) =
        editor.importSceneFromWidget(sceneWidget, useDecodePlayer, resetBounds)

    fun loadScene(json: String, useDecodePlayer: Boolean, resetBounds: Boolean) =
        editor.applySceneJson(json, useDecodePlayer, resetBounds)

    /**
     * The block is handed to the editor's runWhenReady.
     */
    fun runOnRenderThread(run: () -> Unit) = editor.runWhenReady(run)

    override fun forEachClip(action: (ClipLifecycle) -> Unit) = editor.forEachClip(action)

    override fun render(render: Boolean, waterMask: Boolean, swap: Boolean) =
        editor.render(render, waterMask, swap)

    override fun pause() = editor.pause()

    fun updateSurface(surface: Surface, width: Int, height: Int) =
        editor.updateWindow(surface, width, height)

    fun removeRenderCallback(callback: IRenderCallback) = editor.removeRenderCallback(callback)

    fun removeTrack(track: Track) = editor.removeTrack(track)

    override fun removeSizeListener(listener: SceneRenderer.SizeListener) =
        editor.removeSizeListener(listener)

    override fun prepare() = editor.prepare()

    override fun stop() = editor.stop()

    /**
     * Makes the same editor call as pause.
     */
    fun pause2() = editor.pause()

    @Throws(Throwable::class)
    fun toJson() = editor.toSceneJson()

    /** Tears the scene down (its tracks and clips); the editor stays, for the next scene. */
    fun destroy() = editor.clearTracks()

    /**
     * Only ends the editor's current transaction.
     */
    fun resume() = editor.endTransaction()

    /**
     * Makes the same editor call as destroy.
     */
    fun clearTracks() = editor.clearTracks()

    /**
     * The last value given to setRenderingEnabled.
     */
    var activated = false
        private set

    override val windowSize get() = editor.windowSize

    fun getExportRect() = editor.exportRect
    fun setExportRect(rect: RectF) {
        editor.setExportRect(rect)
    }

    override val exporter get() = editor.exporter

    override val hasRelease get() = editor.hasRelease

    override val nativeEditorPtr get() = editor.nativeEditorPtr

    /**
     * Sets the editor's export rect, the same as setExportRect.
     */
    fun setClipRect(rect: RectF) {
        editor.setExportRect(rect)
    }

    fun setPreviewRect(rect: RectF) {
        editor.enablePreviewRegion(rect)
    }

    fun setRefreshRate(refreshRate: Int) {
        editor.setRefreshRate(refreshRate)
    }

    override val player: IPlayer
        get() = editor.player

    companion object {
        private const val TAG = "SceneEditView"
    }
}
