/*
 * Works on the thread that builds it: the constructor makes its EGL context current there, and
 * updateTexImage and drawFrame make it current again before their GL calls. To read a frame, call
 * waitFrame, then updateTexImage, then getBitmap; the texture holds the new image only after
 * updateTexImage. The frame flag is the one piece of state shared with the SurfaceTexture callback
 * thread, and frameLock guards it. release frees the Surface, SurfaceTexture, pbuffer and context.
 */
package com.bytedance.heycan.graphics.frame

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.view.Surface
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads back the frames a decoder renders into [surface]: the frame lands in an external texture
 * behind [surfaceTexture], is drawn into an offscreen EGL pbuffer of width x height and read into a
 * Bitmap.
 */
class FrameHolder(private val width: Int, private val height: Int) : SurfaceTexture.OnFrameAvailableListener {

    private val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    /**
     * Only the first matching config is requested and used.
     */
    private val config: EGLConfig?
    private val context: android.opengl.EGLContext
    private val eglSurface: android.opengl.EGLSurface
    private val program: Int
    private val textureId: Int
    val surfaceTexture: SurfaceTexture
    val surface: Surface
    private val frameLock = Object()
    /**
     * Set by the listener and cleared by waitFrame, so a frame that arrives before waitFrame is
     * not missed.
     */
    private var frameAvailable = false

    /**
     * x, y, u, v per corner. The first row of the decoded image (v = 0) is drawn at the bottom,
     * where glReadPixels starts, so the bitmap comes out upright.
     */
    private val quad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        .put(floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f))

    init {
        val version = IntArray(2)
        // The major and minor versions land in slots 0 and 1.
        EGL14.eglInitialize(display, version, 0, version, 1)
        val configs = arrayOfNulls<EGLConfig>(1)
        EGL14.eglChooseConfig(display, intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE), 0, configs, 0, 1, IntArray(1), 0)
        config = configs[0]
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        // The pbuffer is the size of the bitmap that getBitmap returns.
        eglSurface = EGL14.eglCreatePbufferSurface(display, config,
            intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE), 0)
        // The GL calls below need this context current.
        makeCurrent()
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
        GLES20.glLinkProgram(program)
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        // The decoder writes into surface, and its images reach textureId through this
        // SurfaceTexture.
        surfaceTexture = SurfaceTexture(textureId)
        surfaceTexture.setOnFrameAvailableListener(this)
        surface = Surface(surfaceTexture)
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        synchronized(frameLock) {
            frameAvailable = true
            // Wakes a thread blocked in waitFrame.
            frameLock.notifyAll()
        }
    }

    /**
     * Waits for the next frame, at most FRAME_TIMEOUT_MS, then reads whatever the texture holds.
     */
    fun waitFrame() {
        synchronized(frameLock) {
            // A timeout or an early wake-up falls through as well, and the flag is cleared either
            // way.
            if (!frameAvailable) frameLock.wait(FRAME_TIMEOUT_MS)
            frameAvailable = false
        }
    }

    fun updateTexImage() {
        makeCurrent()
        // Latches the newest image into the external texture, which needs the context current.
        surfaceTexture.updateTexImage()
    }

    fun drawFrame() {
        makeCurrent()
        GLES20.glViewport(0, 0, width, height)
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val coord = GLES20.glGetAttribLocation(program, "aTexCoord")
        // Position reads floats 0–1 of each 16-byte vertex; the texture coordinate then reads from
        // float 2.
        quad.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        quad.position(2)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(coord)
        // Four strip vertices make two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    /**
     * Draws the current texture and returns it as a new ARGB bitmap of width x height.
     */
    fun getBitmap(): Bitmap? {
        drawFrame()
        // Four bytes per pixel, so 720 × 1280 needs 3,686,400 bytes.
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN)
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        // Resets the buffer to the start so the copy reads from the first pixel.
        pixels.rewind()
        // The RGBA bytes read back match the in-memory byte order of ARGB_8888, so they are copied
        // without conversion.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(pixels) }
    }

    fun release() {
        surface.release()
        surfaceTexture.release()
        // The context is unbound before its surface and context are destroyed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, eglSurface)
        EGL14.eglDestroyContext(display, context)
    }

    private fun makeCurrent() {
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)
    }

    private fun shader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    companion object {
        /**
         * The longest waitFrame blocks for a frame, in milliseconds.
         */
        private const val FRAME_TIMEOUT_MS = 500L

        private const val VERTEX_SHADER = "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\nvoid main() {\n  gl_Position = aPosition;\n  vTexCoord = aTexCoord;\n}\n"

        private const val FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\nvarying vec2 vTexCoord;\nuniform samplerExternalOES sTexture;\n" +
            "void main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n"
    }
}
