/*
 * Hosts a media editor screen: a preview fragment for the loaded media sits in one container, and
 * a pager below it holds three tool fragments (trimming, frame adjust, text). Tabs with an
 * animated indicator choose between the tools. onCreate reads the intent, builds the fragments and
 * wires the adjust fragment's listeners and crop exporter into the preview fragment, then opens
 * the first tool. A shared EditorViewModel carries events both ways: its LiveData flags decide
 * when the reset button shows, and they forward text, effect, copy and delete actions to the
 * preview fragment. Tool flags reach the view model only after mediaLoaded triggers
 * confirmTrimming, and pressing done puts the exported project into the result intent.
 */
package com.bytedance.heycan.editor

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.hideGone
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.editor.adjust.AdjustFragment
import com.bytedance.heycan.editor.binding.ActivityMediaEditorBinding
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.export.ExportCounter
import com.bytedance.heycan.editor.mediaedit.MediaEditFragment
import com.bytedance.heycan.editor.text.TextEditorFragment
import com.bytedance.heycan.editor.trimming.ui.TrimmingFragment
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.initStatusBarHeight
import com.bytedance.heycan.ui.util.setLightStatusBar
import com.bytedance.heycan.ui.util.setStatusBarColor
import com.bytedance.heycan.ui.util.statusBarHeight
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.report.ReportManager

/**
 * 素材剪辑编辑
 */
class MediaEditorActivity : BaseActivity() {

    lateinit var dataBinding: ActivityMediaEditorBinding

    /**
     * Created on first use. LazyThreadSafetyMode.NONE skips locking, so it must be read from a
     * single thread. The lifecycle callbacks and observers here meet that need.
     */
    val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(EditorViewModel::class.java)
    }

    /**
     * True for video or GIF input. It decides the opening tool, whether the trimming tab stays
     * visible, and whether the player and frame provider are handed to the trimming fragment.
     */
    private var isVideo = false

    /**
     * The tool currently shown in the pager. It stays null until the first switchFragment call,
     * which skips the tab animation in that case.
     */
    var currentFragment: Fragment? = null

    lateinit var mediaFragment: MediaEditFragment

    lateinit var trimmingFragment: TrimmingFragment

    lateinit var frameAdjustFragment: AdjustFragment

    lateinit var textEditFragment: TextEditorFragment

    private lateinit var filePath: String

    /**
     * Extra name under which returnResult stores the exported project.
     */
    private lateinit var resultKey: String

    /**
     * Handed to TrimmingFragment; it is 0 when the intent has no max_duration.
     */
    private var maxDuration = 0

    private lateinit var adapter: PagerFragmentAdapter

    /**
     * Set in initFromIntent. On done, the elapsed time is reported in whole seconds, so 95400 ms
     * becomes 95.
     */
    var startTime: Long = 0

    /**
     * Stays false until confirmTrimming runs. Before that, switching tools leaves the view-model
     * flags alone.
     */
    private var trimmingConfirmed = false

    fun isTrimmingSelected(): Boolean = currentFragment == trimmingFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The onTrace calls with true at the start and false at the end bracket the whole of
        // onCreate. Later lifecycle overrides use the same pattern around super.
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.editor.MediaEditorActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        setStatusBarColor(this, ResourcesCompat.getColor(resources, R.color.media_editor_bg_color, null))
        setLightStatusBar(this, false)
        initStatusBarHeight()
        dataBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_media_editor
        )
        // Places the indicator fully on the duration tab before any switch. switchFragment moves
        // it later.
        dataBinding.tabIndicator.updateScroll(dataBinding.durationClip, dataBinding.durationClip, 1f)
        dataBinding.setLifecycleOwner(this)
        dataBinding.setViewModel(viewModel)
        // Order matters. initFromIntent fills filePath, maxDuration, isVideo and importParam,
        // which initFragments passes on. showInitialFragment needs the fragments and listeners
        // already in place.
        initFromIntent()
        initFragments()
        bindClickListeners()
        ReportManager.putParam("enter_page", "material_info_page")
        showInitialFragment()
        ActivityAgent.onTrace("com.bytedance.heycan.editor.MediaEditorActivity", "onCreate", false)
    }

    private fun bindClickListeners() {
        dataBinding.editorReset.setOnClickListener(View.OnClickListener {
            viewModel.requestReset()
            ReportManager.putParam("function", "fallback")
            ReportManager.putParam("action", "fallback")
            ReportManager.reportEvent("display_editor_click", this)
        })

        // Pushes the close button below the status bar, using the height set by
        // initStatusBarHeight in onCreate. This applies only when the layout params are margin
        // params.
        dataBinding.close.layoutParams.let {
            (it as? ViewGroup.MarginLayoutParams)?.apply {
                topMargin = statusBarHeight
            }
        }
        dataBinding.close.setOnClickListener {
            handleBackPress()
            ReportManager.reportEvent("return_button_click", this)
        }

        // Reset is visible only when there are edits and the adjust tool is current. In every
        // other case it is removed from layout.
        viewModel.edited.observe(this) { edited ->
            if (edited && currentFragment == frameAdjustFragment) {
                dataBinding.editorReset.show()
            } else {
                dataBinding.editorReset.hideGone()
            }
        }

        // trimmingSelected is true on the trimming tool, so reset is hidden there and restored
        // elsewhere if edits exist.
        viewModel.trimmingSelected.observe(this) { enabled ->
            if (enabled) {
                dataBinding.editorReset.hideGone()
            } else if (viewModel.edited.value == true) {
                dataBinding.editorReset.show()
            }
        }

        viewModel.textEditSelected.observe(this) { enabled ->
            if (enabled) {
                dataBinding.editorReset.hideGone()
            }
        }

        // Only true values act; confirmTrimming runs each time mediaLoaded becomes true.
        viewModel.mediaLoaded.observe(this) {
            if (it) confirmTrimming()
        }

        viewModel.newTextClicked.observe(this) {
            if (it) mediaFragment.onNewTextClick()
        }

        viewModel.typedText.observe(this) {
            mediaFragment.addText(it)
        }

        viewModel.selectedEffect.observe(this) {
            mediaFragment.addEffect(it)
        }

        viewModel.copyClicked.observe(this) {
            if (it) mediaFragment.onCopyClick()
        }

        viewModel.deleteClicked.observe(this) {
            if (it) mediaFragment.onDeleteClick()
        }

        dataBinding.done.setOnClickListener {
            // The result is set before finish so the caller receives it. The report code after
            // finish still runs, because finish only schedules the teardown.
            returnResult(mediaFragment.exportProject())
            finish()
            ReportManager.putParam(
                "edit_duration",
                (System.currentTimeMillis() - startTime) / 1000
            )
            ReportManager.putParam(
                "is_time_tailor",
                if (trimmingFragment.trimmingView.isRangeChanged()) 1 else 0
            )
            ReportManager.reportEvent(
                "edit_finish_button_click",
                this
            )
        }

        dataBinding.durationClip.setOnClickListener {
            switchFragment(trimmingFragment)
        }

        dataBinding.frameAdjust.setOnClickListener {
            switchFragment(frameAdjustFragment)
        }

        dataBinding.textEdit.setOnClickListener {
            switchFragment(textEditFragment)
        }
    }

    private fun initFromIntent() {
        // publish_type defaults to 0. showInitialFragment hides the text tab whenever
        // ExportCounter.isZero() returns false.
        ExportCounter.count =
            intent.getIntExtra(
                "publish_type", 0
            )
        filePath = intent.getStringExtra("path").orEmpty()
        resultKey = intent.getStringExtra("result_key") ?: ""
        // With an empty path, a toast is shown and isVideo, maxDuration, importParam and startTime
        // keep their defaults. onCreate still goes on to build the fragments.
        if (filePath.isEmpty()) {
            EditorConfig.toast(applicationContext, getString(R.string.editor_init_error))
            return
        }
        // GIFs count as video here, so they get the trimming tool too.
        isVideo = MimeTypes.isVideo(filePath) || MimeTypes.isGif(filePath)
        maxDuration = intent.getIntExtra("max_duration", 0)
        viewModel.importParam = intent?.getStringExtra("import_param") ?: ""
        startTime = System.currentTimeMillis()
    }

    private fun initFragments() {
        mediaFragment = MediaEditFragment.create(filePath, viewModel.importParam)
        trimmingFragment =
            TrimmingFragment.newInstance(
                filePath, maxDuration, viewModel.importParam
            )
        frameAdjustFragment = AdjustFragment.newInstance(this, viewModel.importParam)
        textEditFragment = TextEditorFragment.create(isVideo)

        // Changes in the adjust tool go straight to the preview fragment through these listeners.
        // The crop exporter lets the preview fragment pull parameters from the adjust fragment.
        frameAdjustFragment.setAngleListener(mediaFragment.cropRatioListener)
        frameAdjustFragment.setRatioListener(mediaFragment.cropFrameListener)
        if (isVideo) {
            // Only video or GIF input receives the trimming fragment's range-changed check.
            mediaFragment.timeTailor = trimmingFragment.rangeChangedCheck
        }
        mediaFragment.setCropExporter(frameAdjustFragment.exportParamProvider)

        adapter = PagerFragmentAdapter(supportFragmentManager)
        // The page order (0 trimming, 1 adjust, 2 text) must match the indices set in
        // switchFragment.
        adapter.setFragments(
            arrayListOf(
                trimmingFragment, frameAdjustFragment, textEditFragment
            )
        )
        dataBinding.editFragment.adapter = adapter
        // With three pages, a limit of 2 keeps every page within reach of the current one. All
        // tool fragments therefore stay attached across switches.
        dataBinding.editFragment.offscreenPageLimit = 2

        supportFragmentManager.beginTransaction()
            .replace(R.id.texture_fragment, mediaFragment).commit()
    }

    private fun showInitialFragment() {
        // Video opens on trimming. Images open on adjust and lose the duration tab. The true
        // argument marks the report type as auto.
        if (isVideo) {
            switchFragment(trimmingFragment, true)
        } else {
            switchFragment(frameAdjustFragment, true)
            dataBinding.durationClip.hideGone()
        }
        if (!ExportCounter.isZero()) {
            dataBinding.textEdit.hideGone()
        }
    }

    /**
     * Any fragment other than trimming or adjust maps to the text tab.
     */
    private fun getTabView(fragment: Fragment): TextView = when (fragment) {
        trimmingFragment -> dataBinding.durationClip
        frameAdjustFragment -> dataBinding.frameAdjust
        else -> dataBinding.textEdit
    }

    private fun switchFragment(fragment: Fragment, silently: Boolean = false) {
        // Re-selecting the current tool does nothing, including no report event.
        if (fragment == currentFragment) return
        val newTab = getTabView(fragment)
        // When a tool was already shown, the indicator animates from the old tab to the new one
        // over 200 ms as the value runs from 0 to 1. On the first call it jumps straight to the
        // new tab.
        currentFragment?.let {
            val oldTab = getTabView(it)
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    dataBinding.tabIndicator.updateScroll(oldTab, newTab, animatedValue as Float)
                }
                duration = 200
            }.start()
            oldTab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        } ?: dataBinding.tabIndicator.updateScroll(newTab, newTab, 1f)
        newTab.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // The same indices as the adapter's page list.
        dataBinding.editFragment.currentItem = when (fragment) {
            trimmingFragment -> 0
            frameAdjustFragment -> 1
            else -> 2
        }
        currentFragment = fragment
        // Uses the default edited=true, so every switch after confirmation passes true to
        // setRatioState.
        if (trimmingConfirmed) updateViewModelState()

        if (silently) {
            ReportManager.putParam("type", "auto")
        } else {
            ReportManager.putParam("type", "click")
        }
        // The report names the tool by its toString value.
        ReportManager.putParam("edit_tool", currentFragment.toString())
        ReportManager.reportEvent("edit_tools_click", this)
    }

    /**
     * Triggered when mediaLoaded turns true. Passing false here keeps the confirmation itself
     * from counting as an edit in setRatioState. Player and GIF provider are handed over only for
     * video or GIF input.
     */
    fun confirmTrimming() {
        trimmingConfirmed = true
        updateViewModelState(false)
        if (isVideo) {
            trimmingFragment.setPlayer(mediaFragment.player)
            trimmingFragment.setGifProvider(mediaFragment.frameProvider)
        }
    }

    /**
     * The flags follow the current tool: ratio state for adjust, trimmingSelected for trimming,
     * textEditSelected for text.
     */
    private fun updateViewModelState(edited: Boolean = true) {
        viewModel.setRatioState(currentFragment == frameAdjustFragment, edited)
        viewModel.setTrimmingSelected(currentFragment == trimmingFragment)
        viewModel.setTextEditSelected(currentFragment == textEditFragment)
    }

    /** Playback of the preview is paused. */
    fun isPaused(): Boolean = !mediaFragment.player.isPlaying()

    fun returnResult(result: String) {
        val intent = Intent().apply {
            putExtra(resultKey, result)
        }
        setResult(Activity.RESULT_OK, intent)
    }

    fun handleBackPress() {
        // With edits, a confirm dialog appears: cancelling does nothing, and confirming sets
        // RESULT_CANCELED and finishes. Without edits, the activity finishes directly and no
        // result is set here.
        if (viewModel.isEdited()) {
            EditorConfig.showConfirmDialog(
                this,
                resources.getString(R.string.editor_back_tips),
                null,
                R.string.editor_cancel_exit,
                R.string.editor_confirm_exit,
                {},
                {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            )
        } else {
            finish()
        }
    }

    /**
     * Returns a fixed page name instead of the default class-and-hash string.
     */
    override fun toString(): String {
        return "material_edit_page"
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed and routed through the same confirmation as the close button.
        // Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Each lifecycle override here notifies the activity utility before calling super.
        HeliosActivityUtils.onActivityDestroy(this)
        super.onDestroy()
    }

    override fun onPause() {
        HeliosActivityUtils.onActivityPause(this)
        super.onPause()
    }

    override fun onResume() {
        HeliosActivityUtils.onActivityResume(this)
        ActivityAgent.onTrace("com.bytedance.heycan.editor.MediaEditorActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.editor.MediaEditorActivity", "onResume", false)
    }

    override fun onStart() {
        HeliosActivityUtils.onActivityStart(this)
        ActivityAgent.onTrace("com.bytedance.heycan.editor.MediaEditorActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.editor.MediaEditorActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStop(this)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace(
            "com.bytedance.heycan.editor.MediaEditorActivity",
            "onWindowFocusChanged",
            true
        )
        super.onWindowFocusChanged(hasFocus)
    }

    companion object
}
