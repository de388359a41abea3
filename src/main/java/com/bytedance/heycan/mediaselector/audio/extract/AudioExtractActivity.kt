/*
 * Shows the device's videos in a three-column grid, lets the user pick some and extracts their
 * audio, handing the result back to the caller. The activity forwards taps, selection changes and
 * the import button to AudioExtractViewModel. It then reacts to the view model's LiveData by
 * opening or closing the album list, a preview fragment, the loading dialog and toasts. When
 * `audios` emits, the list goes into the result intent under "audio" with RESULT_OK and the
 * activity finishes. As a MediaCoverProvider it also gives the preview a grid cell's cover image
 * and bounds.
 */
package com.bytedance.heycan.mediaselector.audio.extract

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.drawToBitmap
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.MediaCoverProvider
import com.bytedance.heycan.mediaselector.album.AlbumListFragment
import com.bytedance.heycan.mediaselector.binding.ActivityAudioExtractBinding
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.config.SelectorConfig
import com.bytedance.heycan.mediaselector.preview.PreviewFragment
import com.bytedance.heycan.mediaselector.preview.PreviewFragment2
import com.bytedance.heycan.mediaselector.gallery.GalleryItemAdapter
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.media.MediaDir
import com.bytedance.heycan.ui.util.BaseActivity

/**
 * 从视频中提取音轨页面
 */
public class AudioExtractActivity : BaseActivity(), MediaCoverProvider {
    lateinit var binding: ActivityAudioExtractBinding

    lateinit var galleryItemAdapter: GalleryItemAdapter

    /**
     * Created lazily; the first access can be restoreState in onCreate, before the binding exists.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(AudioExtractViewModel::class.java) }

    /**
     * Holds the most recently added preview fragment; closePreview and finishAdded reset it, and
     * it is not cleared here.
     */
    private var previewHost: PreviewFragment? = null
    private var albumPopup: AlbumListFragment? = null

    /**
     * Built on the first `loading` emission and reused afterwards; dismissed and dropped in
     * onDestroy so it does not outlive the window.
     */
    var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is put back before the binding and observers are attached, so the first
        // values they observe come from it.
        savedInstanceState?.let {
            viewModel.restoreState(savedInstanceState)
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_audio_extract)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this

        initGalleryList()
        observeViewModel()
        loadAudioList()
    }

    override fun onDestroy() {
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads media when the user comes back, so videos added or removed while the activity
        // was stopped show up.
        viewModel.refreshMedias(this)
    }

    private fun initGalleryList() {
        galleryItemAdapter = GalleryItemAdapter(viewModel).apply {
            clickCallback = { view, media ->
                viewModel.previewMedia(view, media)
            }
            selectCallback = { media, selected ->
                viewModel.updateSelection(media, selected)
            }
        }
        binding.galleryList.adapter = galleryItemAdapter
        // GridLayoutManager is a LinearLayoutManager, which the cast in getMediaCover relies on.
        binding.galleryList.layoutManager = GridLayoutManager(this, 3)
        binding.btnAudioImport.setOnClickListener {
            viewModel.startExtract(this)
        }
    }

    private fun observeViewModel() {
        viewModel.run {
            toggleEvent.observeAction(this@AudioExtractActivity) {
                finish()
            }
            videoTooLongEvent.observe(this@AudioExtractActivity, Observer(this@AudioExtractActivity::showVideoLimitToast))
            dirListEvent.observe(this@AudioExtractActivity, Observer(this@AudioExtractActivity::selectAlbum))
            dirToggleEvent.observeAction(this@AudioExtractActivity) {
                closeAlbum()
            }
            resetEvent.observeAction(this@AudioExtractActivity) {
                closePreview()
            }
            previewEvent.observe(this@AudioExtractActivity, Observer(this@AudioExtractActivity::gotoPreview))
            mediaClickEvent.observeAction(this@AudioExtractActivity) {
                finishAdded()
            }
            overLimitEvent.observe(this@AudioExtractActivity) { (_, limit) ->
                SelectorConfig.toast(this@AudioExtractActivity, String.format(resources.getString(R.string.max_count_over_tips), limit))
            }

            unsupportedEvent.observeAction(this@AudioExtractActivity) {
                SelectorConfig.toast(this@AudioExtractActivity, resources.getString(R.string.video_only_has_sound))
            }

            // Only the videos of the current directory are shown; a new ArrayList is built so the
            // adapter gets its own list, and a null directory leaves the grid as it is.
            currentDir.observe(this@AudioExtractActivity) {
                if (it != null) {
                    galleryItemAdapter.setItems(arrayListOf<Media>().apply {
                        addAll(it.first.videoList)
                    })
                }
            }

            audios.observe(this@AudioExtractActivity) {
                val intent = Intent().apply {
                    putParcelableArrayListExtra("audio", it)
                }
                setResult(RESULT_OK, intent)
                finish()
            }

            // Showing or dismissing happens only when the state actually changes, so repeated
            // `true` values do not call show on an already visible dialog.
            loading.observe(this@AudioExtractActivity) { loading ->
                if (dialog == null) {
                    dialog = SelectorConfig.createLoadingDialog(this@AudioExtractActivity, resources.getString(R.string.audio_import_waiting))
                }

                if (loading && dialog?.isShowing == false) {
                    dialog?.show()
                } else if (!loading && dialog?.isShowing == true) {
                    dialog?.dismiss()
                }
            }

            // An empty selection disables the import button and greys it; any selection enables it
            // with the theme color.
            selectedMedia.observe(this@AudioExtractActivity) { videos ->
                binding.btnAudioImport.isEnabled = videos.isNotEmpty()
                binding.btnAudioImport.setBackgroundColor(
                    ResourcesCompat.getColor(resources, if (videos.isEmpty()) R.color.import_btn_grey else R.color.theme_color, null)
                )
            }
        }
    }

    private fun loadAudioList() {
        // mediaTypes is set before setup so that setup runs with the video-only type list.
        viewModel.mediaTypes = arrayListOf(MediaType.VIDEO.value)
        viewModel.setup(applicationContext, true, Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE, arrayListOf(), "")
    }

    /**
     * A value of 60 or more is shown in whole minutes with the remainder dropped, e.g. 150 gives
     * "2" plus the minute string; 45 gives "45" plus the second string.
     */
    fun showVideoLimitToast(data: Pair<Media, Int>) {
        val duration = data.second
        SelectorConfig.toast(
                this,
                String.format(
                    resources.getString(R.string.video_duration_limit_tips),
                    if (duration >= 60) {
                        "${duration / 60}${resources.getString(R.string.minute)}"
                    } else {
                        "$duration${resources.getString(R.string.second)}"
                    }
                )
        )
    }

    /**
     * The fragment is kept as albumPopup so closeAlbum can hide it; the arrow turns from 0 to 180
     * degrees over 200 ms.
     */
    fun selectAlbum(list: ArrayList<MediaDir>) {
        AlbumListFragment(viewModel).also {
            it.albums = list
            it.onAlbumSelected = { item ->
                viewModel.selectDir(item)
            }
            it.show(supportFragmentManager)
            albumPopup = it
        }
        val animator = ValueAnimator.ofFloat(0f, 180f)
        animator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            binding.arrowImage.rotation = animatedValue
        }
        animator.duration = 200
        animator.start()
    }

    /**
     * Reverses selectAlbum: hides the popup and turns the arrow back from 180 to 0 degrees.
     */
    fun closeAlbum() {
        albumPopup?.hide()
        albumPopup = null
        val animator = ValueAnimator.ofFloat(180f, 0f)
        animator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            binding.arrowImage.rotation = animatedValue
        }
        animator.duration = 200
        animator.start()
    }

    fun closePreview() {
        previewHost?.resetPreview()
    }

    /**
     * The preview is reset before extraction starts, so the import runs on the current selection.
     */
    fun finishAdded() {
        previewHost?.resetPreview()
        viewModel.startExtract(this)
    }

    /**
     * The tapped view's size and window position travel in the arguments, so the preview can start
     * from the cell's place on screen. The observer reference passes only `data`, so
     * isFromSelected stays false. Each call adds a new fragment to preview_frame.
     */
    private fun gotoPreview(data: Pair<View, Media>, isFromSelected: Boolean = false) {
        val view = data.first
        PreviewFragment2().also {
            val arg = Bundle()
            val location = IntArray(2)
            view.getLocationInWindow(location)
            arg.run {
                putInt("width", view.width)
                putInt("height", view.height)
                putInt("x", location[0])
                putInt("y", location[1])
                putBoolean("is_from_selected", isFromSelected)
            }
            it.arguments = arg
            supportFragmentManager.beginTransaction()
                .add(R.id.preview_frame, it)
                .commit()
            previewHost = it
        }
    }

    /**
     * Bounds are relative to preview_frame: left is the cell's left plus the cover's left inside
     * the cell. Top is list top plus cell top plus cover top minus the frame's top, e.g. 100 + 300
     * + 10 − 50 = 360. A cell that is not laid out, such as one off screen, yields null and null.
     */
    override fun getMediaCover(position: Int, scrollToPosition: Boolean, callback: (Drawable?, Rect?) -> Unit) {
        val callbackBlock: () -> Unit = {
            val targetView = (binding.galleryList.layoutManager as LinearLayoutManager).findViewByPosition(position)
            if (targetView == null) {
                callback(null, null)
            } else {
                val coverImage = targetView.findViewById<ImageView>(com.bytedance.heycan.R.id.cover)
                    ?: throw RuntimeException("The view of index $position is null.")
                val coverImageLeft = targetView.left + coverImage.left
                val coverImageTop = binding.galleryList.top + targetView.top + coverImage.top - this.findViewById<View>(R.id.preview_frame)!!.top
                // When the ImageView has no drawable, a bitmap snapshot of the view is used, so
                // the callback always gets a drawable for a found cell.
                val coverDrawable: Drawable = coverImage.drawable ?: BitmapDrawable(resources, coverImage.drawToBitmap())
                callback(
                    coverDrawable,
                    Rect(
                        coverImageLeft,
                        coverImageTop,
                        coverImageLeft + coverImage.width,
                        coverImageTop + coverImage.height
                    )
                )
            }
        }
        // After scrolling, the lookup is posted so it runs once the list has laid out the target
        // cell; without the post findViewByPosition could return null.
        if (scrollToPosition) {
            binding.galleryList.scrollToPosition(position)
            binding.galleryList.post(callbackBlock)
        } else {
            callbackBlock()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // View model state is written after the superclass, into the same bundle that onCreate
        // hands back to restoreState.
        viewModel.saveState(outState)
    }

    override fun toString(): String {
        return "material_upload_page"
    }

    companion object
}
