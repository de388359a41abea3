/*
 * Trims an audio file. It reads the file path, the result key and an optional earlier range from
 * the launching intent, then builds a player for the file. Once the waveform has been extracted
 * asynchronously, it sets up TrimmingView with that player and range and starts playback. The
 * selected begin and end go back to the caller as JSON under the result key, either from the
 * finish button or by confirming the exit dialog that the close button and the back key open. The
 * play state is mirrored in three places: the icon or Lottie view, trimmingView.isPlaying and the
 * trimming view's cursor callbacks.
 */
package com.bytedance.heycan.editor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieAnimationView
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.export.ExportCounter
import com.bytedance.heycan.editor.export.TrimmingParam
import com.bytedance.heycan.editor.h.MediaPlayerController
import com.bytedance.heycan.editor.trimming.ui.TrimmingView
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.getStatusBarHeight
import com.bytedance.heycan.ui.util.setLightStatusBar
import com.bytedance.heycan.ui.util.setStatusBarColor
import com.bytedance.heycan.ui.util.transparentStatusBar
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.util.thread.MainThreadUtils
import com.google.android.material.button.MaterialButton
import java.io.File
import org.json.JSONObject

class AudioEditorActivity : BaseActivity() {

    companion object

    /**
     * Stays null when the file is missing, because initData returns before creating it; every
     * later use is null-safe.
     */
    var player: MediaPlayerController? = null
    private lateinit var filePath: String
    private lateinit var resultKey: String
    /**
     * Raw JSON holding an earlier "begin" and "end"; an empty string means there is no earlier
     * range.
     */
    var importParam: String = ""

    private lateinit var trimmingView: TrimmingView

    private lateinit var editFinishBtn: View
    private lateinit var close: MaterialButton

    private lateinit var audioPlayLottie: LottieAnimationView
    private lateinit var audioPlayCover: ImageView
    private lateinit var audioPlayIcon: ImageView

    /**
     * initViews must run before initData, because initData's waveform callback uses trimmingView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.editor.AudioEditorActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_editor)
        setStatusBarColor(this, ResourcesCompat.getColor(resources, R.color.media_editor_bg_color, null))
        setLightStatusBar(this, false)
        transparentStatusBar(this)
        initViews()
        initData()
        ActivityAgent.onTrace("com.bytedance.heycan.editor.AudioEditorActivity", "onCreate", false)
    }

    private fun initData() {
        // A missing extra becomes an empty string, so a missing path fails the exists check below.
        filePath = intent.getStringExtra("path") ?: ""
        resultKey = intent.getStringExtra("result_key") ?: ""
        importParam = intent.getStringExtra("import_param") ?: ""
        ExportCounter.count = 2

        val file = File(filePath)
        if (!file.exists()) {
            EditorConfig.toast(this, "音频文件为空！")
            MainThreadUtils.postDelayedOnMainThread(1000) {
                finish()
            }
            // Returning here also skips the edit_page_show report at the end of this method.
            return
        }
        player = MediaPlayerController(filePath)
        // The isFinishing check stops an activity that is already closing from configuring its
        // views or starting playback.
        EditorConfig.extractWaveAsync(filePath, 0) { waves ->
            if (!isFinishing) {
                val duration = player?.getRemainingTime() ?: 0
                var initParam: TrimmingParam? = null
                // A missing "begin" gives 0, and a missing "end" gives the smaller of duration and
                // 60000. For example, a 90000 clip gets 60000 and a 30000 clip gets 30000.
                if (!importParam.isNullOrEmpty()) {
                    val json = JSONObject(importParam)
                    val start = json.optLong("begin")
                    // end 缺省时取 duration 和 60秒 中的最小值
                    val end = json.optLong("end", duration.coerceAtMost(60000L))
                    initParam = TrimmingParam(start, end)
                }

                trimmingView.setSliderRange(100L, 60000L)
                trimmingView.initWaveList()

                trimmingView.loadWaves(waves, duration.toInt())
                trimmingView.player = player
                trimmingView.setupWithParam(initParam)

                // An imported range sets begin and end on the player. Otherwise only clips longer
                // than 60000 are cut: a 90000 clip plays 0 to 60000, and a shorter clip plays in
                // full.
                if (initParam != null && player != null) {
                    // 如果有初始状态 一开始先设置开始和结束时间点
                    player!!.suppressResume = true
                    player!!.setBeginPosition(initParam.start.toInt())
                    player!!.setEndPosition(initParam.end.toInt())

                } else if (duration > 60000L) {
                    // 时长大于60秒 默认选择前60秒
                    player?.setEndPosition(60000)
                }

                // Starts only after the range is set, so playback begins inside the selection.
                player?.start()
            }
        }

        // 上报编辑页展示
        ReportManager.putParam("from_page", "material_info_page")
        ReportManager.putParam("category", "audio")
        // This runs right after the wave extraction is requested and does not wait for it. The
        // duration is read from the player, or 0 if there is none.
        ReportManager.putParam("material_duration", player?.getRemainingTime() ?: 0)
        // Keeps the text after the last dot, so "a.mp3" gives "mp3". A path with no dot gives the
        // whole path, because lastIndexOf returns -1.
        ReportManager.putParam("material_format", filePath.substring(filePath.lastIndexOf(".") + 1))
        // Size in units of 1000 bytes, so 2500000 bytes reports "2500".
        ReportManager.putParam("material_size", (File(filePath).length() / 1000).toString())
        ReportManager.putParam("resolution_width", "")
        ReportManager.putParam("resolution_height", "")
        ReportManager.reportEvent("edit_page_show", this)
    }

    private fun initViews() {
        trimmingView = findViewById(R.id.trimming_view)!!

        close = findViewById(R.id.close)!!
        // The status bar is transparent, so the close button is pushed down by its height.
        val lp = close.layoutParams as? ViewGroup.MarginLayoutParams
        lp?.topMargin = getStatusBarHeight(this)
        close.setOnClickListener {
            showExitDialog()
            ReportManager.reportEvent("return_button_click", this)
        }

        editFinishBtn = findViewById(R.id.edit_finish_button)!!
        editFinishBtn.setOnClickListener {
            val intent = Intent()
            // Uses the same "begin"/"end" keys that initData reads from import_param, so passing
            // this string back restores the range.
            intent.putExtra(resultKey, "{\"begin\":${trimmingView.getResult().start},\"end\":${trimmingView.getResult().end}}")
            setResult(Activity.RESULT_OK, intent)
            // The report calls after finish still run, because finish only schedules the close.
            finish()
            ReportManager.putParam("display_size_edit", "")
            ReportManager.putParam("is_rotated", 0)
            ReportManager.putParam("is_time_tailor", if (trimmingView.isRangeChanged()) 1 else 0)
            ReportManager.reportEvent("edit_finish_button_click", this)
        }
        audioPlayLottie = findViewById(R.id.lottie_audio_play)!!
        audioPlayCover = findViewById(R.id.iv_audio_cover)!!
        audioPlayIcon = findViewById(R.id.iv_audio_play)!!
        showPlayIcon()

        // Pausing uses stop rather than pause. Each branch keeps the icon and
        // trimmingView.isPlaying in step, and nothing is reported when there is no player.
        audioPlayCover.setOnClickListener {
            player?.let {
                if (it.isPlaying()) {
                    it.stop()
                    showPlayIcon()
                    trimmingView.isPlaying = false
                    ReportManager.putParam("action", "pause")
                } else {
                    it.start()
                    showPlayLottie()
                    trimmingView.isPlaying = true
                    ReportManager.putParam("action", "play")
                }
                ReportManager.reportEvent("edit_play_click", this)
            }
        }
        // These keep the icon in step when playback starts or stops from inside the trimming view.
        trimmingView.cursorOnPlayCallback = {
            showPlayLottie()
        }
        trimmingView.cursorOnStopCallback = {
            showPlayIcon()
        }

        // The callback's two arguments are ignored; each trim only sends a report.
        trimmingView.onTrimmingCallback = { _, _ ->
            ReportManager.putParam("function", "time_tailor")
            ReportManager.reportEvent("time_tailor_click", this)
        }
    }

    fun showPlayIcon() {
        audioPlayIcon.visibility = View.VISIBLE
        audioPlayLottie.visibility = View.GONE
    }

    fun showPlayLottie() {
        audioPlayIcon.visibility = View.GONE
        audioPlayLottie.visibility = View.VISIBLE
    }

    /**
     * Cancel leaves the screen open. Confirm returns RESULT_OK with the current range, so leaving
     * this way still delivers a selection.
     */
    fun showExitDialog() {
        EditorConfig.showConfirmDialog(
            this,
            this.resources.getString(R.string.editor_back_tips),
            null,
            R.string.editor_cancel_exit,
            R.string.editor_confirm_exit,
            {
                // just do nothing
            },
            {
                setResultData("{\"begin\":${trimmingView.getResult().start},\"end\":${trimmingView.getResult().end}}")
                finish()
            }
        )
    }

    fun setResultData(value: String) {
        val intent = Intent()
        intent.putExtra(resultKey, value)
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            // Returning true consumes the back key, so the default finish does not happen and the
            // dialog decides instead.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        HeliosActivityUtils.onActivityPause(this)
        super.onPause()
        // Stops playback and resets the icon and trimming state, so the screen shows as paused
        // when it returns.
        player?.stop()
        showPlayIcon()
        trimmingView.isPlaying = false
    }

    override fun onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this)
        super.onDestroy()
        player?.pause()
    }

    override fun onResume() {
        HeliosActivityUtils.onActivityResume(this)
        ActivityAgent.onTrace("com.bytedance.heycan.editor.AudioEditorActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.editor.AudioEditorActivity", "onResume", false)
    }

    override fun onStart() {
        HeliosActivityUtils.onActivityStart(this)
        ActivityAgent.onTrace("com.bytedance.heycan.editor.AudioEditorActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.editor.AudioEditorActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStop(this)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace("com.bytedance.heycan.editor.AudioEditorActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Gives a fixed page name instead of the default class and hash text; this activity is passed
     * to every reportEvent call here.
     */
    override fun toString(): String {
        return "material_edit_page"
    }
}
