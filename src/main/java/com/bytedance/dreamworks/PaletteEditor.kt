/*
 * Wraps a native palette editor whose handle is created during construction. The companion's init
 * loads both native libraries before any external call can run. The editor implements
 * IRenderCallback and relays each onRender to its own registered callbacks in order. The RGB/HSB
 * conversion functions are static and need no handle.
 */
package com.bytedance.dreamworks

import android.graphics.Bitmap
import android.util.Size
import android.view.Surface
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PaletteEditor private constructor(nativeHandle: Long) : IRenderCallback {

    /**
     * The native editor is created first, and its handle is then passed to the private
     * constructor.
     */
    constructor() : this(create())

    var nativeHandle: Long = 0L

    private val renderCallbacks = ArrayList<IRenderCallback>()
    private val pendingListeners = ArrayList<SceneRenderer.SizeListener>()
    private val pendingActions = ArrayList<() -> Unit>()

    /**
     * A single-thread executor runs the tasks submitted to it one at a time, in the order they
     * were submitted.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var surfaceSize = Size(0, 0)

    /**
     * Initializers run in textual order, so the 0L assigned at the property declaration is
     * replaced here by the real handle.
     */
    init {
        this.nativeHandle = nativeHandle
    }

    /**
     * If a callback adds to or removes from renderCallbacks during this loop, the ArrayList
     * iterator throws ConcurrentModificationException.
     */
    override fun onRender() {
        for (renderCallback in renderCallbacks) {
            renderCallback.onRender()
        }
    }

    companion object {
        @JvmStatic
        external fun nativeCreatePaletteEditor(): Long

        @JvmStatic
        external fun nativeRelease(nativeHandle: Long)

        @JvmStatic
        external fun nativeSetRefreshRate(nativeHandle: Long, refreshRate: Int)

        @JvmStatic
        external fun nativeInitGraphicEngineWithSize(
            nativeHandle: Long,
            width: Int,
            height: Int
        )

        @JvmStatic
        external fun nativeInitGraphicEngine(
            nativeHandle: Long,
            surface: Surface
        )

        @JvmStatic
        external fun nativeUpdateWindow(nativeHandle: Long, surface: Surface)

        @JvmStatic
        external fun nativeDrawPalette(nativeHandle: Long, height: Float)

        @JvmStatic
        external fun nativeAddRenderCallback(
            nativeHandle: Long,
            callback: IRenderCallback
        )

        @JvmStatic
        external fun nativeConvertRgbToHsb(
            red: Float,
            green: Float,
            blue: Float
        ): FloatArray

        @JvmStatic
        external fun nativeConvertHueToRgb(
            hue: Float,
            saturation: Float,
            brightness: Float
        ): FloatArray

        @JvmStatic
        external fun nativeExportToImage(
            nativeHandle: Long,
            width: Int,
            height: Int
        ): Bitmap

        @JvmStatic
        fun create(): Long {
            return nativeCreatePaletteEditor()
        }

        /**
         * This block runs when the class is first initialized, which happens before create() is
         * called, so the libraries are loaded before any native call. dreamworks-jni is loaded
         * before dreamworks.
         */
        init {
            System.loadLibrary("dreamworks-jni")
            System.loadLibrary("dreamworks")
        }

    }

}
