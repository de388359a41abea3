/*
 * Wraps one native scene editor, held as a raw pointer, and pairs it with Kotlin-side lists of
 * tracks, render callbacks, size listeners and actions waiting for a surface. The companion loads
 * the native libraries, installs the bitmap decoder and forwards each call to a JNI function
 * together with the pointer. startRendering opens the engine on a surface or a fixed size,
 * registers the editor as the native render callback, records the window size and runs the queued
 * actions. prepare and stop attach or detach every track's clips. release pauses, releases the
 * tracks, destroys the native editor and sets the pointer to 0, after which nativeEditorPtr throws
 * and the guarded methods do nothing.
 */
package com.bytedance.dreamworks

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Size
import android.view.Surface
import com.bytedance.dreamworks.converter.SceneWidgetConverter
import com.bytedance.dreamworks.utils.isInstanceOf
import com.bytedance.dreamworks.codec.IImageDecoder
import com.bytedance.dreamworks.codec.ImageDecoder
import com.bytedance.dreamworks.codec.SampledBitmapDecoder
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.element.ClipLifecycle
import com.bytedance.dreamworks.log.HeycanNativeLogger
import com.bytedance.dreamworks.log.INativeLogger
import com.bytedance.heycan.logging.LogFacade

/**
 * 创建SceneEditor
 *
 * 1. 向编辑器中添加轨道，并为编辑器绑定surface [startRendering]
 * 2. 调用编辑器[prepare]方法，将所有轨道中的片段推入编辑器中进行绘制
 * 3. 使用编辑器的播放器 [player]驱动编辑器运行
 * 4. 使用完毕后请调用[release]释放资源
 */

class SceneEditor private constructor(private var editorPtr: Long) :
    IRenderCallback,
    SceneRenderer {

    /**
     * The no-argument constructor creates the native editor through the companion, so the
     * companion's init block, which loads the libraries, runs before nativeCreateSceneEditor is
     * called.
     */
    constructor() : this(createEditor())

    companion object {

        @JvmStatic
        external fun nativeCreateSceneEditor(): Long

        @JvmStatic
        external fun nativeExportToImage(ptr: Long, currentTimeline: Boolean): Bitmap?

        @JvmStatic
        external fun nativeDestroyEditor(ptr: Long)

        @JvmStatic
        external fun nativeSetExportRect(
            ptr: Long,
            left: Float,
            top: Float,
            right: Float,
            bottom: Float
        )

        @JvmStatic
        external fun nativeSetRefreshRate(ptr: Long, fps: Int)

        @JvmStatic
        external fun nativeInitGraphicEngineWithSize(ptr: Long, width: Int, height: Int)

        @JvmStatic
        external fun nativeAddTrace(ptr: Long, trackPtr: Long)

        @JvmStatic
        external fun nativeRemoveTrace(ptr: Long, trackPtr: Long, removeClipLifecycle: Boolean)

        @JvmStatic
        external fun nativeInitGraphicEngine(ptr: Long, surface: Surface)

        @JvmStatic
        external fun nativeAddRenderCallback(ptr: Long, renderCallback: IRenderCallback)

        @JvmStatic
        external fun nativeRender(ptr: Long, withRegion: Boolean, withDuration: Boolean, updateSurface: Boolean)

        @JvmStatic
        external fun nativeSetLogImpl(log: INativeLogger)

        @JvmStatic
        external fun nativeBeginTransaction(ptr: Long)

        @JvmStatic
        external fun nativeEnableWindowPreviewRegion(
            ptr: Long,
            left: Float,
            top: Float,
            right: Float,
            bottom: Float
        )

        @JvmStatic
        external fun nativeUpdateWindow(ptr: Long, surface: Surface)

        @JvmStatic
        external fun nativeActive(ptr: Long, active: Boolean)

        @JvmStatic
        external fun nativeEndTransaction(ptr: Long)

        @JvmStatic
        external fun nativeGetExportPtr(ptr: Long): Long

        @JvmStatic
        external fun nativeDisableWindowPreviewRegion(ptr: Long)

        @JvmStatic
        external fun nativeRequestRender(ptr: Long)

        // The JNI bridge library is loaded before the core library, and both are loaded once when
        // the class is first used.
        init {
            System.loadLibrary("dreamworks-jni")
            System.loadLibrary("dreamworks")

            // The decoder is installed globally, so it applies to every image decoded through
            // ImageDecoder, not only this editor's.
            ImageDecoder.setImageDecoder(SampledBitmapDecoder())
        }

        @JvmStatic
        fun createEditor() = nativeCreateSceneEditor()

        @JvmStatic
        fun exportImage(ptr: Long, currentTimeline: Boolean) = nativeExportToImage(ptr, currentTimeline)

        @JvmStatic
        fun destroyEditor(ptr: Long) {
            nativeDestroyEditor(ptr)
        }

        @JvmStatic
        fun setExportRect(ptr: Long, left: Float, top: Float, right: Float, bottom: Float) {
            nativeSetExportRect(ptr, left, top, right, bottom)
        }

        @JvmStatic
        fun setRefreshRate(ptr: Long, fps: Int) {
            nativeSetRefreshRate(ptr, fps)
        }

        @JvmStatic
        fun initGraphicEngineWithSize(ptr: Long, width: Int, height: Int) {
            nativeInitGraphicEngineWithSize(ptr, width, height)
        }

        @JvmStatic
        fun addTrace(ptr: Long, trackPtr: Long) {
            nativeAddTrace(ptr, trackPtr)
        }

        @JvmStatic
        fun removeTrace(ptr: Long, trackPtr: Long, removeClipLifecycle: Boolean) {
            nativeRemoveTrace(ptr, trackPtr, removeClipLifecycle)
        }

        @JvmStatic
        fun initGraphicEngine(ptr: Long, surface: Surface) {
            nativeInitGraphicEngine(ptr, surface)
        }

        @JvmStatic
        fun addRenderCallback(ptr: Long, renderCallback: IRenderCallback) {
            nativeAddRenderCallback(ptr, renderCallback)
        }

        @JvmStatic
        fun render(ptr: Long, withRegion: Boolean, withDuration: Boolean, updateSurface: Boolean) {
            nativeRender(ptr, withRegion, withDuration, updateSurface)
        }

        @JvmStatic
        fun setLogImpl(log: INativeLogger) {
            nativeSetLogImpl(log)
        }

        @JvmStatic
        fun beginTransaction(ptr: Long) {
            nativeBeginTransaction(ptr)
        }

        @JvmStatic
        fun enableWindowPreviewRegion(ptr: Long, left: Float, top: Float, right: Float, bottom: Float) {
            nativeEnableWindowPreviewRegion(ptr, left, top, right, bottom)
        }

        @JvmStatic
        fun updateWindow(ptr: Long, surface: Surface) {
            nativeUpdateWindow(ptr, surface)
        }

        @JvmStatic
        fun setActive(ptr: Long, active: Boolean) {
            nativeActive(ptr, active)
        }

        @JvmStatic
        fun endTransaction(ptr: Long) {
            nativeEndTransaction(ptr)
        }

        @JvmStatic
        fun getExportPtr(ptr: Long): Long {
            return nativeGetExportPtr(ptr)
        }

        @JvmStatic
        fun disableWindowPreviewRegion(ptr: Long) {
            nativeDisableWindowPreviewRegion(ptr)
        }

        @JvmStatic
        fun requestRender(ptr: Long) {
            nativeRequestRender(ptr)
        }

        /**
         * 快速构建一个SceneEditor
         *
         * @param widget Timeline model
         * @param windowSize 窗口大小
         * @return 渲染对象
         */
        fun create(widget: Timeline, windowSize: Size, useDecodePlayer: Boolean, resetBounds: Boolean = true): SceneRenderer {
            // Passing a null surface makes startRendering open an offscreen engine sized to
            // windowSize.
            return SceneEditor().apply {
                startRendering(null, windowSize.width, windowSize.height)
                // The import runs after startRendering has set windowSize, so size-dependent steps
                // such as the editBounds setter with null see the real window rather than 0x0.
                importSceneFromWidget(widget, useDecodePlayer, resetBounds)
            }
        }
    }

    /**
     * native editor handle
     */
    override val nativeEditorPtr: Long
        get() = if (editorPtr == 0L) throw IllegalStateException("Editor has released") else editorPtr

    /**
     * editor 是否已被销毁
     */
    override val hasRelease: Boolean
        get() = editorPtr == 0L

    /**
     * 导出区域
     */
    var exportRect: RectF? = null
        private set

    /**
     * The area of the window the scene is laid out in: the export rect, which the editor's crop
     * frame sets. SceneWidgetConverter sets it from the timeline's ratio and reads the ratio and
     * clip positions against it; null means the whole window.
     */
    var editBounds: RectF?
        get() = exportRect
        set(value) {
            // A null value still sends a full-window rect to the engine. For example, a 1080x1920
            // window sends RectF(0, 0, 1080, 1920), which setExportRect also stores in exportRect.
            setExportRect(value ?: RectF(0f, 0f, windowSize.width.toFloat(), windowSize.height.toFloat()))
            // exportRect is reset afterwards so that the getter reports null ("whole window")
            // while the engine keeps the full-window rect.
            if (value == null) exportRect = null
        }

    /**
     * 是否准备完毕
     */
    var isPrepared: Boolean = false
        /**
         * Only prepare sets this to true, and only stop sets it back to false.
         */
        private set

    /**
     * surface是否可用
     */
    private var surfaceAvailable: Boolean = false

    /**
     * surface可用前等待执行的任务队列
     */
    private val pendingActions: ArrayList<() -> Unit> = ArrayList()

    /**
     * timeline轨道
     */
    val tracks: ArrayList<Track> = ArrayList()

    /**
     * 渲染回调，自定义渲染生命周期的地方
     */
    private val renderCallbacks: ArrayList<IRenderCallback> = ArrayList()

    /**
     * 窗口大小变化监听
     */
    private val sizeListeners = ArrayList<SceneRenderer.SizeListener>()

    /**
     * 播放器
     */
    final override val player: IPlayer = Player(this)

    /**
     * 导出器
     */
    final override val exporter: Exporter = Exporter(this, getExportPtr(this.nativeEditorPtr))

    /**
     * 窗口区域
     */
    override var windowSize: Size = Size(0, 0)
        /**
         * Changed only through updateWindowSize, which also notifies the size listeners.
         */
        private set

    init {
        // An existing logger instance is reused, and one is created only if none exists yet; the
        // native setter is static, so the logger applies to the whole library.
        setLogImpl(HeycanNativeLogger.instance ?: HeycanNativeLogger.create())
    }

    /**
     * Before startRendering has run, actions are queued and later run in the order they were
     * added; afterwards they run at once on the caller's thread.
     */
    fun runWhenReady(run: () -> Unit) {
        if (surfaceAvailable) {
            run()
        } else {
            pendingActions.add(run)
        }
    }

    /**
     * 将当前的scene转换为json string
     */
    fun toSceneJson(): String {
        return SceneWidgetConverter.toSceneJson(this)
    }

    /**
     * 根据json store来恢复scene
     */
    fun applySceneJson(json: String, useDecodePlayer: Boolean, resetBounds: Boolean) {
        SceneWidgetConverter.applySceneJson(this, json, useDecodePlayer, resetBounds)
    }

    /**
     * 将scene设置为新的[sceneWidget]
     */
    override fun importSceneFromWidget(sceneWidget: Timeline, useDecodePlayer: Boolean, resetBounds: Boolean) {
        SceneWidgetConverter.applySceneWidget(this, sceneWidget, useDecodePlayer, resetBounds)
    }

    fun requestRender() {
        if (!hasRelease) {
            // Guarded by hasRelease, so unlike most calls here it is a no-op after release instead
            // of throwing.
            requestRender(nativeEditorPtr)
        }
    }

    /**
     * 启动渲染器
     */
    override fun prepare() {
        // There is no guard against repeat calls, so every call runs onAttach on all clips again.
        this.isPrepared = true
        tracks.forEach {
            it.attach()
        }
    }

    /**
     * 停止渲染器
     */
    override fun stop() {
        // Detaches the clips but keeps the tracks and the native editor, so prepare can attach
        // them again.
        this.isPrepared = false
        tracks.forEach {
            it.detach()
        }
    }

    /**
     * 更新窗口大小，并通知监听者
     */
    private fun updateWindowSize(size: Size) {
        this.windowSize = size
        // Listeners are called synchronously, in the order they were added.
        sizeListeners.forEach { it.onSizeChanged(size) }
    }

    override fun addSizeListener(listener: SceneRenderer.SizeListener) {
        sizeListeners.add(listener)
    }

    override fun removeSizeListener(listener: SceneRenderer.SizeListener) {
        sizeListeners.remove(listener)
    }

    /**
     * 释放资源
     */
    override fun release() {
        // The pointer check makes a second release a no-op. pause must come before the pointer is
        // zeroed because it reads nativeEditorPtr, which throws once the pointer is 0.
        if (this.editorPtr != 0L) {
            LogFacade.debug("SceneEditor", "release: $editorPtr")
            pause()
            player.pause()
            // Tracks release their clips before the native editor is destroyed.
            tracks.forEach { it.release() }
            destroyEditor(this.editorPtr)
            this.editorPtr = 0L
            tracks.clear()
            renderCallbacks.clear()
        }
    }

    /**
     * 暂停绘制引擎
     */
    override fun pause() {
        // Pausing opens a native transaction, and endTransaction closes it; both throw after
        // release.
        beginTransaction(this.nativeEditorPtr)
    }

    /**
     * 恢复绘制引擎
     */
    fun endTransaction() {
        endTransaction(this.nativeEditorPtr)
    }

    /**
     * 导出区域设置
     */
    fun setExportRect(rect: RectF) {
        this.exportRect = rect
        if (!hasRelease) {
            // The y axis is flipped against the window height. For a 1920-high window, a rect with
            // top 100 and bottom 500 reaches the engine as top 1820 and bottom 1420. The rect is
            // stored even when the editor has been released.
            setExportRect(this.nativeEditorPtr, rect.left, windowSize.height - rect.top, rect.right, windowSize.height - rect.bottom)
        }
    }

    /**
     * 预览区域设置
     */
    fun enablePreviewRegion(rect: RectF) {
        if (!hasRelease) {
            // The same y flip as setExportRect, but nothing is stored on the Kotlin side.
            enableWindowPreviewRegion(this.nativeEditorPtr, rect.left, windowSize.height - rect.top, rect.right, windowSize.height - rect.bottom)
        }
    }

    fun disablePreviewRegion() {
        // Unlike enablePreviewRegion, this has no release check, so it throws
        // IllegalStateException once the editor is released.
        disableWindowPreviewRegion(this.nativeEditorPtr)
    }

    /**
     * 同时设置导出区域与预览区域
     */
    fun applyPreviewRect(rect: RectF) {
        // Both calls receive the same rect, so the stored export rect and the preview region stay
        // aligned after the y flip.
        setExportRect(rect)
        enablePreviewRegion(rect)
    }

    /**
     * 遍历所有Clip并执行[consumer]
     */
    override fun forEachClip(consumer: (ClipLifecycle) -> Unit) {
        // Visits tracks in the order they were added, and each track's clips in its own order.
        tracks.forEach { it.clips.forEach(consumer) }
    }

    /**
     * 查找Clip
     */
    fun <T> findClips(clazz: Class<T>): List<T> {
        val list = ArrayList<T>()
        forEachClip {
            // The cast below is unchecked, but it is reached only after isInstanceOf has matched
            // the class, and the result keeps forEachClip's order.
            if (it.isInstanceOf(clazz)) {
                list.add(it as T)
            }
        }
        return list
    }

    /**
     * 创建打开一个GraphicEngine
     */
    fun startRendering(surface: Surface?, winWidth: Int, winHeight: Int) {
        // 初始化引擎窗口
        if (surface != null) {
            // With a surface, the engine draws to it. Without one, it is created at winWidth x
            // winHeight, and in both cases those numbers become windowSize.
            initGraphicEngine(this.nativeEditorPtr, surface)
        } else {
            initGraphicEngineWithSize(this.nativeEditorPtr, winWidth, winHeight)
        }
        // Registers this editor with the native side, so native frames arrive in onRender and are
        // passed on to renderCallbacks.
        addRenderCallback(this.nativeEditorPtr, this)

        updateWindowSize(Size(winWidth, winHeight))
        // The flag is set before the queue is drained, so an action that calls runWhenReady runs
        // at once instead of adding to the list being iterated.
        this.surfaceAvailable = true
        pendingActions.forEach {
            it()
        }
        // Cleared after the loop, so each queued action runs exactly once.
        pendingActions.clear()
    }

    /**
     * 更新窗口
     */
    fun updateWindow(surface: Surface, width: Int, height: Int) {
        // Swaps the native window first; later rect conversions then use the new height that
        // updateWindowSize stores.
        updateWindow(this.nativeEditorPtr, surface)
        updateWindowSize(Size(width, height))
    }

    /**
     * 添加轨道
     */
    fun addTrack(track: Track) {
        // The track is registered natively before being listed, and list order decides the order
        // in which prepare attaches tracks.
        addTrace(this.nativeEditorPtr, track.handle)
        tracks.add(track)
    }

    /**
     * 移除轨道
     */
    fun removeTrack(track: Track) {
        // true asks the native side to remove the clip lifecycle too; the Kotlin track then
        // releases its clips.
        removeTrace(this.nativeEditorPtr, track.handle, true)
        tracks.remove(track)
        track.release()
    }

    /**
     * 清空轨道
     */
    fun clearTracks() {
        // Each track is removed natively and released inside the loop, and the list is cleared
        // only afterwards so the iteration is not disturbed.
        tracks.forEach {
            removeTrace(this.nativeEditorPtr, it.handle, true)
            it.release()
        }
        tracks.clear()
    }

    /**
     * 添加渲染监听
     */
    fun addRenderCallback(callback: IRenderCallback) {
        // Kotlin-side only: these callbacks are reached through onRender, not registered with the
        // native engine.
        renderCallbacks.add(callback)
    }

    /**
     * 移除渲染监听
     */
    fun removeRenderCallback(callback: IRenderCallback) {
        renderCallbacks.remove(callback)
    }

    /**
     * 设置fps
     */
    fun setRefreshRate(fps: Int) {
        // Checks the raw pointer so that a released editor skips the call instead of throwing.
        if (this.editorPtr != 0L) setRefreshRate(this.nativeEditorPtr, fps)
    }

    /**
     * Returns null after release, and also when the native export returns null.
     */
    override fun getDrawingBitmap(currentTimeline: Boolean) = if (hasRelease) {
        null
    } else {
        exportImage(this.nativeEditorPtr, currentTimeline)
    }

    /**
     * 手动触发绘制
     */
    override fun render(withRegion: Boolean, withDuration: Boolean, updateSurface: Boolean) {
        // No release check, so this throws through nativeEditorPtr once the editor is released.
        render(this.nativeEditorPtr, withRegion, withDuration, updateSurface)
    }

    /**
     * 收到绘制回调
     */
    override fun onRender() {
        // Called from the native side because startRendering registered this editor; it forwards
        // to each callback in the order added.
        renderCallbacks.forEach { it.onRender() }
    }
}
