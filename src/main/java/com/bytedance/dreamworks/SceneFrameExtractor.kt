/*
 * Captures bitmaps of a Timeline by building a separate SceneEditor at the requested size inside
 * an IO coroutine, drawing it to a bitmap and passing the result to the callback on the main
 * thread. Each editor is released on the main thread right after its callback runs. The gif and
 * video variants first search the scene for a matching clip. If there is none, the editor is
 * released at once and the callback is not invoked.
 */
package com.bytedance.dreamworks

import android.graphics.Bitmap
import android.util.Size
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.element.GifClip
import com.bytedance.dreamworks.element.VideoClip
import com.bytedance.heycan.util.launchInScopeOnIo
import com.bytedance.heycan.util.thread.runOnMainThread
import kotlinx.coroutines.Job

object SceneFrameExtractor {

    fun captureFrame(
        sceneWidget: Timeline,
        size: Size,
        callback: ((Bitmap?) -> Unit)?
    ): Job {
        return launchInScopeOnIo {
            val frameScene = SceneEditor.create(sceneWidget, size, false)
            val bitmap = frameScene.getDrawingBitmap()
            runOnMainThread {
                // The editor is released only after the callback returns, so the callback runs
                // while the scene is still live.
                callback?.invoke(bitmap)
                frameScene.release()
            }
        }
    }

    fun captureGifFrames(
        sceneWidget: Timeline,
        size: Size,
        timeMsList: Array<Int>,
        callback: ((List<Bitmap>) -> Unit)?
    ): Job {
        return launchInScopeOnIo {
            val frameScene = SceneEditor.create(sceneWidget, size, false)
            var gifClip: GifClip? = null
            // If the scene holds several gif clips, the last one visited is kept.
            frameScene.forEachClip {
                if (it is GifClip) {
                    gifClip = it
                }
            }
            if (gifClip != null) {
                // Frames are captured once the gif clip reports its progress
                gifClip?.progressCallback = {
                    val bitmapList = ArrayList<Bitmap>()
                    timeMsList.forEach { timeMs ->
                        frameScene.player.seekTo(timeMs)
                        val bitmap = frameScene.getDrawingBitmap()
                        // A null draw is replaced by a blank bitmap of the requested size, so the
                        // list always has one entry per requested time.
                        bitmapList.add(bitmap ?: Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888))
                    }
                    runOnMainThread {
                        callback?.invoke(bitmapList)
                        frameScene.release()
                    }
                }
            } else {
                frameScene.release()
            }
        }
    }

    fun captureVideoFrames(
        sceneWidget: Timeline,
        size: Size,
        timeMsList: Array<Int>,
        callback: ((List<Bitmap?>) -> Unit)?
    ): Job {
        return launchInScopeOnIo {
            val frameScene = SceneEditor.create(sceneWidget, size, false)
            // The editor is prepared and paused before any seek happens.
            frameScene.prepare()
            frameScene.pause()
            var videoClip: VideoClip? = null
            frameScene.forEachClip {
                if (it is VideoClip) {
                    videoClip = it
                }
            }
            if (videoClip != null) {
                val bitmapList = ArrayList<Bitmap?>()
                timeMsList.forEach {
                    // Null bitmaps are kept here, unlike the gif path, so each index still matches
                    // timeMsList.
                    bitmapList.add(captureFrameAt(frameScene, it))
                }
                runOnMainThread {
                    callback?.invoke(bitmapList)
                    // The editor is stopped before it is released.
                    frameScene.stop()
                    frameScene.release()
                }
            } else {
                frameScene.release()
            }
        }
    }

    fun captureFrameAt(sceneEditor: SceneRenderer, timeMs: Int): Bitmap? {
        // A time of 0 skips the seek and draws the current position. For [0, 500], the first frame
        // is taken where the player already stands, then it seeks to 500.
        if (timeMs != 0) {
            sceneEditor.player.seekTo(timeMs)
        }
        // readPixels is true here, while captureFrame uses the default false.
        return sceneEditor.getDrawingBitmap(true)
    }
}
