/*
 * Shows a video cover picker and returns the chosen frame as a JPEG file. onCreate reads the video
 * path, optional timeline JSON and starting cover position from the intent. setupViews then hands
 * these to the VideoCoverSelector. Pressing confirm captures a bitmap, saveCover writes it on an
 * IO coroutine, and returnResult sends back the file path and position before finishing.
 */
package com.bytedance.heycan.vcselector

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.setLightNavigationBar
import com.bytedance.heycan.ui.util.setLightStatusBar
import com.bytedance.heycan.ui.util.setNavigationBarColor
import com.bytedance.heycan.ui.util.setStatusBarColor
import com.bytedance.heycan.util.FileNameHelper
import com.bytedance.heycan.util.launchCoroutine
import com.bytedance.heycan.util.bitmap.saveToFile
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.vcselector.widget.VideoCoverSelector
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File

/**
 * 封面选择页
 */
class CoverSelectActivity : BaseActivity() {

    companion object {
        private const val TAG = "CoverSelectActivity"
    }

    private lateinit var selectorView: VideoCoverSelector

    /**
     * Set when confirm is pressed. reportSelectCost measures the elapsed time from here until
     * after the file is saved.
     */
    private var startTime:Long = 0

    private lateinit var videoPath: String
    private lateinit var editorParam: String
    private var coverPosition: Int = 0

    override fun toString(): String {
        return "material_cover_page"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isDarkTheme = resources.getBoolean(R.bool.dark_theme)
        setLightStatusBar(!isDarkTheme)
        setLightNavigationBar(!isDarkTheme)
        setStatusBarColor(resources.getColor(R.color.activity_background))
        setNavigationBarColor(resources.getColor(R.color.activity_background))
        setContentView(R.layout.activity_cover_selector)

        // The video path is required, and the activity fails at creation without it.
        videoPath = intent.getStringExtra("videoPath")
            ?: throw RuntimeException("CoverSelector getExtra videoPath is null ")

        // An empty string means no editing timeline is passed to the selector.
        editorParam = intent.getStringExtra("editorParam") ?: ""

        coverPosition = intent.getIntExtra("coverPosition", 0)

        Log.d(TAG, "videoPath: $videoPath, coverPos: $coverPosition")
        setupViews()
    }

    private fun setupViews() {
        selectorView = findViewById(R.id.cover_selector)!!

        // Parses the editor JSON into a Timeline. Malformed JSON makes JSONObject throw at this
        // point.
        var timeline = if (editorParam.isEmpty()) null else Timeline().apply {
            fromJson(JSONObject(editorParam))
        }

        selectorView.loadVideo(videoPath, coverPosition,timeline)

        findViewById<View>(R.id.btn_select)!!.setOnClickListener {
            startTime = System.currentTimeMillis()
            selectorView.exportCover(object : CoverCallbacks.CaptureCallback {
                override fun onCaptured(bitmap: Bitmap?, pos: Int) {
                    saveCover(bitmap, pos)
                }
            })
            ReportManager.reportEvent("confirm_button_click", this)
        }

        findViewById<View>(R.id.btn_close)!!.setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.btn_reset)!!.setOnClickListener {
            // Reset returns the selector to 0, not to the coverPosition the page was opened with.
            selectorView.seekTo(0)
            ReportManager.reportEvent("reset_button_click", this)
        }
    }

    fun saveCover(bitmap: Bitmap?, position: Int) {
        // Covers go to an upload_temp folder under the app's private files directory, which is
        // created on first use.
        val dir = File("${application.filesDir.absolutePath}/upload_temp")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The name is generated from the video path plus the current time in milliseconds.
        // Repeated saves of one video therefore feed different input to the generator.
        val path = "${dir.absolutePath}/${FileNameHelper.generateFileName("$videoPath${System.currentTimeMillis()}")}.jpg"
        GlobalScope.launch(Dispatchers.IO) {
            // With a null bitmap no file is written and no result is returned, so the page stays open.
            if (bitmap == null) {
                Log.e(TAG, "cover capture returned null bitmap")
                return@launch
            }
            bitmap.saveToFile(path, recycle = true)
            // The result is set before the cost report is launched.
            returnResult(path, position)
            launchCoroutine {
                reportSelectCost()
            }
        }
    }

    fun reportSelectCost(){
        // Elapsed milliseconds since the confirm click. Pixel is width times height, for example
        // 1920 by 1080 gives 2073600.
        val costTime = System.currentTimeMillis() - startTime
        val size = VideoUtil.getVideoSize(videoPath)
        val params = mapOf(
            //封面选择耗时
            "cost_time" to costTime,
            //视频大小
            "pixel" to size.width*size.height
        )
        ReportManager.reportEventWithData("tech_cover_select_cost",params,this)
    }

    fun returnResult(coverPath: String, position: Int) {
        val intent = Intent()
        // The result stores the cover image path under the videoPath key, not the source video's
        // path.
        intent.putExtra("videoPath", coverPath)
        intent.putExtra("coverPosition", position)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
