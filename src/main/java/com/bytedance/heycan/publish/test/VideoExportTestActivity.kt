/*
 * A test screen that places a video layer inside a container and applies the layer transform
 * stored in the intent's EditorParam. The layer view is added first, with a size taken from the
 * param's crop and scale relative to the video's native size. After layout, a posted block loads
 * the media centred in the container and then sets scale, rotation and translation on the same
 * layer controller. The controller is released in onDestroy.
 */
package com.bytedance.heycan.publish.test

import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.widget.FrameLayout
import com.bytedance.heycan.publish.ExportEditor
import com.bytedance.heycan.publish.R
import com.bytedance.heycan.publish.provider.EditorProvider
import com.bytedance.heycan.publish.data.EditorParam
import com.bytedance.heycan.ui.base.BaseActivity
import com.bytedance.heycan.util.media.VideoUtils

class VideoExportTestActivity : BaseActivity() {

    /**
     * Built from the provider's factory when the activity is constructed, so every call on the
     * layer controller in this class goes to this one editor.
     */
    private val editor = EditorProvider.getEditorFactory().invoke() as ExportEditor

    private val layerController = editor.getLayerController()

    private lateinit var editorParam: EditorParam

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_export_test_layout)

        // With no param extra the method returns early, leaving the layout empty with no layer
        // view added.
        editorParam = intent.getParcelableExtra(KEY_PARAM) ?: return

        val container = findViewById<FrameLayout>(R.id.container)

        val videoSize = VideoUtils.getVideoSize(editorParam.filePath)
        val videoWidth = videoSize.width.toFloat()
        val videoHeight = videoSize.height.toFloat()

        val layerParam = editorParam.layerParam ?: return

        // Half the video size, so the rect below is centred on the video's centre point.
        val frameWidth = videoWidth / 2
        val frameHeight = videoHeight / 2

        // The crop fraction of the media is mapped onto the video's pixel width, then scaled; for
        // example a crop of 500 out of 1000, a 1080 video and a scaleX of 2 give 0.5 * 1080 * 2 =
        // 1080.
        val layerWidth = layerParam.cropWidth / layerParam.mediaWidth * videoWidth * layerParam.scaleX
        val layerHeight = layerParam.cropHeight / layerParam.mediaHeight * videoHeight * layerParam.scaleY

        val layerPosRect = Rect(
            (frameWidth - layerWidth / 2).toInt(),
            (frameHeight - layerHeight / 2).toInt(),
            (frameWidth + layerWidth / 2).toInt(),
            (frameHeight + layerHeight / 2).toInt()
        )
        // Only the rect's width and height reach the layout params, so the view's size follows the
        // scaled crop.
        container.addView(
            editor.getLayerController().createView(this),
            FrameLayout.LayoutParams(layerPosRect.width(), layerPosRect.height())
        )
        // Posted so the container has been measured and its measured size is non-zero when the
        // centre is computed.
        container.post {
            val centerX = container.measuredWidth / 2
            val centerY = container.measuredHeight / 2

            // A rect of the video's native size, centred in the container.
            val mediaPosRect = RectF(
                centerX - videoSize.width.toFloat() / 2.0f,
                centerY - videoSize.height.toFloat() / 2.0f,
                centerX + videoSize.width.toFloat() / 2.0f,
                centerY + videoSize.height.toFloat() / 2.0f
            )
            // The media gets bounds starting at the origin with the video's size, the centred
            // rect's top-left as its offset, and the video's duration.
            editor.getLayerController().loadMedia(
                editorParam.filePath, RectF(
                    0f,
                    0f,
                    mediaPosRect.width(),
                    mediaPosRect.height()
                ), mediaPosRect.left, mediaPosRect.top,
                VideoUtils.getVideoDuration(editorParam.filePath)
            )
            val currentLayerParam = editorParam.layerParam
            if (currentLayerParam != null) {
                layerController.setScale(currentLayerParam.scaleX, currentLayerParam.scaleY)
                layerController.setRotation(currentLayerParam.rotation)
                // Translation is converted from media units to scaled video pixels; with a 1080
                // video, scaleX 2, mediaWidth 1000 and translateX 100 the x shift is 1080 * 2 /
                // 1000 * 100 = 216.
                layerController.setTranslation(
                    videoSize.width * currentLayerParam.scaleX / currentLayerParam.mediaWidth * currentLayerParam.translateX,
                    videoSize.height * currentLayerParam.scaleY / currentLayerParam.mediaHeight * currentLayerParam.translateY
                )
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        editor.getLayerController().release()
    }

    companion object {
        private const val KEY_PARAM = "param"
    }
}
