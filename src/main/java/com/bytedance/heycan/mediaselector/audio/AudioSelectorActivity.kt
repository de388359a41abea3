/*
 * Lists audio entries from the view model and lets the user play, select, import and batch-delete
 * them, then hands the chosen titles and paths on. onCreate binds the layout, wires buttons and
 * the adapter in setupViews, and registers LiveData observers in observeViewModel before starting
 * the load. New audio arrives from the system picker (request 1) or from AudioExtractActivity
 * (request 2). onActivityResult passes it to the view model, and importedAudioList then feeds it
 * back into the adapter. The manageMode flag swaps the import button and the delete bar with an
 * animation. pathsEvent either launches a caller-supplied component or returns a result.
 */
package com.bytedance.heycan.mediaselector.audio

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.hide
import com.bytedance.heycan.diff.hideGone
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.mediaselector.audio.adapter.AudioAdapter
import com.bytedance.heycan.mediaselector.audio.extract.AudioExtractActivity
import com.bytedance.heycan.mediaselector.binding.ActivityAudioSelectorBinding
import com.bytedance.heycan.mediaselector.config.SelectorConfig
import com.bytedance.heycan.ui.dpToPx
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.util.report.ReportManager
import java.io.File

class AudioSelectorActivity : BaseActivity() {

    /**
     * Created on the first loadingState emission and reused afterwards; show or dismiss runs only
     * when its visibility differs from the requested state.
     */
    var loadingDialog: Dialog? = null

    /**
     * Assigned in onCreate before setupViews and observeViewModel read it; touching it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var dataBinding: ActivityAudioSelectorBinding

    /**
     * True while the delete bar is shown; only toggleManageMode flips it, and onKeyDown checks it
     * so Back leaves manage mode instead of closing.
     */
    private var manageMode = false

    /**
     * Obtained through ViewModelProvider, so the same instance is kept across configuration
     * changes of this activity.
     */
    val viewModel: AudioSelectorViewModel by lazy {
        ViewModelProvider(this).get(AudioSelectorViewModel::class.java)
    }

    /**
     * Pixel distance that pushes a bottom button out of view; toggleManageMode animates each
     * button between 0 and this value.
     */
    private val hiddenOffset = dpToPx(69)

    /**
     * Set in setupViews to the adapter given to the list, so observers can insert and remove rows
     * through it.
     */
    lateinit var adapter: AudioAdapter

    /**
     * Row taps only start playback in the view model; the playStartEvent observer reports it.
     */
    private val itemListener = object : AudioAdapter.OnItemClickListener {
        override fun onItemClick(itemView: View, audio: Audio) {
            viewModel.playAudio(audio)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.mediaselector.audio.AudioSelectorActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        // The binding needs its view model and lifecycle owner before views and observers are
        // wired, because layout expressions observe LiveData through that owner.
        dataBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_audio_selector)
        dataBinding.setViewModel(viewModel)
        dataBinding.lifecycleOwner = this

        setupViews()

        observeViewModel()

        // May be null; it is passed unchanged to loadAudios, which runs only after every observer
        // is registered.
        val selectedList = intent.getStringArrayListExtra("selected_path_key")
        viewModel.loadAudios(this, selectedList)

        ReportManager.reportEvent(
            event = "album_material_show",
            owner = this,
        )

        ReportManager.putParam(
            key = "target_page",
            value = ReportManager.getPreviousPage(),
            owner = this,
        )

        // toString is overridden to return the fixed page name, so that name is what gets stored
        // here.
        ReportManager.putParam(
            key = "from_page",
            value = toString(),
            owner = this,
        )
        ActivityAgent.onTrace("com.bytedance.heycan.mediaselector.audio.AudioSelectorActivity", "onCreate", false)
    }

    private fun setupViews() {
        // Spinner spins one full turn per second, linearly and endlessly; observers hide it once
        // the list or imports arrive.
        ObjectAnimator.ofFloat(dataBinding.ivImportingProgress, "rotation", 0f, 360f).apply {
            duration = 1000L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }

        dataBinding.audioListView.apply {
            // The same adapter is stored on the RecyclerView and in the field.
            adapter = AudioAdapter(this@AudioSelectorActivity, viewModel).also {
                this@AudioSelectorActivity.adapter = it
                it.itemClickListener = itemListener
            }
            layoutManager = LinearLayoutManager(this@AudioSelectorActivity, RecyclerView.VERTICAL, false)
            itemAnimator = DefaultItemAnimator().apply { addDuration = 300L }
        }

        dataBinding.ivClose.setOnClickListener { finish() }

        // Request code 1 opens the system picker for any audio MIME type; the chosen URI comes
        // back in onActivityResult.
        dataBinding.selectFileButton.setOnClickListener {
            val getIntent = Intent(Intent.ACTION_GET_CONTENT)
            getIntent.addCategory(Intent.CATEGORY_OPENABLE)
            getIntent.type = "audio/*"
            startActivityForResult(getIntent, 1)
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
            ReportManager.reportEvent("audio_from_doc_click", this)
        }
        // Request code 2 opens AudioExtractActivity, whose result carries an "audio" parcelable
        // list.
        dataBinding.selectVideoButton.setOnClickListener {
            val intent = Intent(this, AudioExtractActivity::class.java)
            startActivityForResult(intent, 2)
            ReportManager.reportEvent("audio_from_video_click", this)
        }
        // Stays disabled until selectedCount reports at least one selected audio.
        dataBinding.delete.isEnabled = false
        dataBinding.delete.setOnClickListener {
            // The selection is captured when the button is pressed, so the confirm callback
            // deletes that snapshot even if the selection changes while the dialog is open.
            val list = adapter.getSelectedAudios()
            ReportManager.putParam("material_cnt", list.size)
            ReportManager.putParam("action_type", "delete_batch")
            ReportManager.reportEvent("delete_audio_material_click", this)
            SelectorConfig.showConfirmDialog(
                this,
                resources.getString(R.string.audio_delete_confirm_title),
                null,
                R.string.audio_delete_confirm,
                R.string.audio_delete_cancel,
                {
                    adapter.deleteAudios(list.toMutableList())
                    ReportManager.reportEvent("delete_audio_material_confirm", this)
                },
                {}
            )
        }
        // The delete bar starts pushed down by hiddenOffset, which matches manageMode being false.
        dataBinding.btnDelete.translationY = hiddenOffset.toFloat()
    }

    private fun observeViewModel() {
        viewModel.maxSelectEvent.observe(this, Observer {
            // The emitted value is inserted into the overflow message format string.
            SelectorConfig.toast(this, resources.getString(R.string.audio_select_over_flow).format(it))
        })

        viewModel.audioListLive.observe(this, Observer {
            // The spinner goes away either way; an empty list turns the importing text into the
            // empty message and disables manage, and a non-empty one goes to the adapter.
            dataBinding.ivImportingProgress.hideGone()
            updateManageButton(it.size > 0)
            if (it.isEmpty()) {
                dataBinding.textImporting.text = resources.getString(R.string.audio_list_empty)
            } else {
                adapter.setAudioList(it)
            }
        })

        viewModel.selectedAudioList.observe(this, Observer {
            dataBinding.btnAudioImport.isEnabled = it.isNotEmpty()
            // The import button is enabled and themed only with one or more selections, and grey
            // otherwise.
            val color = if (it.isEmpty()) R.color.import_btn_grey else R.color.theme_color
            dataBinding.btnAudioImport.setBackgroundColor(ResourcesCompat.getColor(resources, color, null))
        })

        viewModel.toastEvent.observe(this, Observer {
            // A null message falls back to the generic import error text.
            SelectorConfig.toast(this, it ?: resources.getString(R.string.audio_import_error))
        })

        viewModel.importedAudioList.observe(this, Observer {
            // Empty batches are ignored; otherwise the list and import button are shown even if
            // the first load was empty, and the adapter reports the insert index so the view can
            // animate it and scroll to the top.
            if (it.isEmpty()) return@Observer
            dataBinding.textImporting.hideGone()
            dataBinding.ivImportingProgress.hideGone()
            dataBinding.audioListView.show()
            dataBinding.btnAudioImport.show()
            updateManageButton(true)
            adapter.insertAudios(it) { firstIndex ->
                adapter.notifyItemInserted(firstIndex)
                dataBinding.audioListView.scrollToPosition(0)
            }
        })

        viewModel.addedAudioList.observe(this, Observer {
            if (it.isEmpty()) return@Observer
            it.forEach { audio ->
                val index = adapter.indexOfAudio(audio)
                adapter.removeAudio(audio)
                adapter.notifyItemRemoved(index)
            }
        })

        // 选择文件结果
        viewModel.pathsEvent.observe(this, Observer {
            // The caller must name the paths extra or this throws; the titles key is optional. In
            // the emitted pair, first holds titles and second holds paths.
            val pathK = intent.getStringExtra("paths_key")
                ?: throw IllegalArgumentException("paths key is null")
            val titlesK = intent.getStringExtra("titles_key")
            val clazz: ComponentName? = intent.getParcelableExtra("class")
            // With a "class" component the lists are forwarded by starting it with all original
            // extras copied; without one they are returned through setResult and the activity
            // finishes.
            if (clazz != null) {
                val resultIntent = Intent()
                resultIntent.component = clazz
                resultIntent.putExtras(intent)
                if (titlesK != null) {
                    resultIntent.putStringArrayListExtra(titlesK, it.first)
                }
                resultIntent.putStringArrayListExtra(pathK, it.second)
                startActivity(resultIntent)
            } else {
                val resultIntent = Intent()
                if (titlesK != null) {
                    resultIntent.putStringArrayListExtra(titlesK, it.first)
                }
                resultIntent.putStringArrayListExtra(pathK, it.second)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
            ReportManager.reportEvent("audio_import_button_click", this)
        })

        viewModel.loadingState.observe(this, Observer {
            if (loadingDialog == null) {
                loadingDialog = SelectorConfig.createLoadingDialog(this, null)
            }
            // isShowing is checked so a repeated true or false emission does not show or dismiss
            // twice.
            if (it && loadingDialog?.isShowing == false) {
                loadingDialog?.show()
            } else if (!it && loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
        })

        viewModel.playStartEvent.observe(this, Observer {
            // Size is file length divided by 1000 with integer division, so 2,500,000 bytes is
            // reported as "2500".
            ReportManager.putParam("audio_size", (File(it.filePath).length() / 1000).toString())
            ReportManager.putParam("audio_duration", it.duration.toString())
            ReportManager.reportEvent("audio_play_click", this)
        })

        viewModel.resetEvent.observe(this, Observer {
            // This flips the mode rather than setting it; onKeyDown calls reset only while
            // manageMode is true, so from that path it leaves manage mode.
            toggleManageMode()
        })

        viewModel.selectedCount.observe(this, Observer {
            dataBinding.delete.isEnabled = it > 0
        })
    }

    fun updateManageButton(enable: Boolean) {
        // Enabled state and text colour change together, using h1 when enabled and h3 when
        // disabled.
        dataBinding.tvManage.isEnabled = enable
        dataBinding.tvManage.setTextColor(
            if (enable) {
                ResourcesCompat.getColor(resources, R.color.text_black_h1, null)
            } else {
                ResourcesCompat.getColor(resources, R.color.text_black_h3, null)
            }
        )
    }

    fun toggleManageMode() {
        manageMode = !manageMode
        if (manageMode) {
            dataBinding.ivClose.hide()
            ReportManager.reportEvent("manage_audio_material_click", this)
        } else {
            dataBinding.ivClose.show()
        }
        dataBinding.tvManage.text = resources.getString(
            if (manageMode) {
                R.string.audio_manage_finish
            } else {
                R.string.audio_manage
            }
        )

        // Entering manage mode: showOffset is 0 and hideOffset is hiddenOffset, so the import
        // button slides from 0 down to hiddenOffset, then the delete bar slides up from
        // hiddenOffset to 0. Leaving runs the reverse, delete bar down first, then import up.
        val showOffset = if (manageMode) 0f else hiddenOffset.toFloat()
        val hideOffset = if (manageMode) hiddenOffset.toFloat() else 0f

        val showAnim = ValueAnimator.ofFloat(showOffset, hideOffset)
        showAnim.addUpdateListener {
            val value = it.animatedValue as Float
            dataBinding.btnAudioImport.translationY = value
        }

        val hideAnim = ValueAnimator.ofFloat(hideOffset, showOffset)
        hideAnim.addUpdateListener {
            val value = it.animatedValue as Float
            dataBinding.btnDelete.translationY = value
        }

        val animSet = AnimatorSet()
        // The 300 ms duration is applied to each child, so a full swap takes about 600 ms.
        animSet.duration = 300L
        if (!manageMode) {
            animSet.playSequentially(hideAnim, showAnim)
        } else {
            animSet.playSequentially(showAnim, hideAnim)
        }

        animSet.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            1 -> {
                val uri = data?.data
                if (uri != null) {
                    viewModel.importAudioUri(this, uri)
                }
            }
            2 -> {
                if (data == null) return
                // A missing "audio" extra ends handling without importing.
                val audioList = data.getParcelableArrayListExtra<Audio>("audio") ?: return
                viewModel.importAudios(audioList)
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the list whenever the activity comes back from being stopped, such as after the
        // picker or extract screen.
        viewModel.refreshAudios(this)
    }

    override fun onPause() {
        HeliosActivityUtils.onActivityPause(this)
        super.onPause()
        // Playback is paused whenever the activity leaves the foreground.
        viewModel.pauseAudio()
    }

    override fun onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this)
        // The view model is released with this activity before the base class tears it down.
        viewModel.release(this)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Every finish, including the close button and the result path, sends this event.
        ReportManager.reportEvent("reset_button_click", this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In manage mode Back is consumed and only resets the view model.
        if (keyCode == KeyEvent.KEYCODE_BACK && manageMode) {
            viewModel.reset()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onResume() {
        HeliosActivityUtils.onActivityResume(this)
        ActivityAgent.onTrace("com.bytedance.heycan.mediaselector.audio.AudioSelectorActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.mediaselector.audio.AudioSelectorActivity", "onResume", false)
    }

    public override fun onStart() {
        HeliosActivityUtils.onActivityStart(this)
        ActivityAgent.onTrace("com.bytedance.heycan.mediaselector.audio.AudioSelectorActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.mediaselector.audio.AudioSelectorActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStop(this)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace(
            "com.bytedance.heycan.mediaselector.audio.AudioSelectorActivity",
            "onWindowFocusChanged",
            true
        )
        super.onWindowFocusChanged(hasFocus)
    }

    override fun toString(): String {
        // Fixed page name used as the from_page value.
        return "material_upload_page"
    }

    companion object
}
