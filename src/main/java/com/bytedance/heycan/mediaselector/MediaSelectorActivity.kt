/*
 * Runs a media picker screen: a tabbed ViewPager of galleries, a horizontal strip of chosen items,
 * an album list overlay and a preview fragment, all driven by MediaSelectorViewModel. Adapter
 * callbacks pass user actions to the view model, and the view model's events come back through
 * observeViewModel to methods that update the strip, show limit toasts, open the preview or return
 * the chosen paths. Paths go back to the caller either with setResult or by starting a
 * ComponentName given in the launching intent. onCreate's order matters: setupViews builds
 * galleryClassifyPagerAdapter before observers use it, and parseIntentArgs reads the first page
 * title once the adapter is set. fromSelected is shared by gotoPreview, state saving and
 * getMediaCover.
 */
package com.bytedance.heycan.mediaselector

import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.drawToBitmap
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.hideGone
import com.bytedance.heycan.mediaselector.binding.MediaSelectorBinding
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.media.MediaDir
import com.bytedance.heycan.mediaselector.media.Video
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.util.launchMain
import com.bytedance.heycan.util.withIo
import com.bytedance.heycan.mediaselector.album.AlbumListFragment
import com.bytedance.heycan.mediaselector.config.SelectorConfig
import com.bytedance.heycan.mediaselector.gallery.GalleryPagerAdapter
import com.bytedance.heycan.mediaselector.gallery.SelectedImageAdapter
import com.bytedance.heycan.mediaselector.preview.PreviewFragment
import java.io.File

/**
 * Implements MediaCoverProvider so the preview can ask for the drawable and bounds of a cover in
 * either the gallery page or the selected strip.
 */
class MediaSelectorActivity : BaseActivity(), MediaCoverProvider {

    lateinit var galleryClassifyPagerAdapter: GalleryPagerAdapter

    lateinit var binding: MediaSelectorBinding
    /**
     * True while the open preview was started from the selected strip; getMediaCover reads it to
     * pick which list holds the cover, and it survives recreation through the saved state.
     */
    var fromSelected = false

    private lateinit var selectedImageAdapter: SelectedImageAdapter
    /**
     * Non-null exactly while an album list is shown; selectAlbum sets it and closeAlbum clears it,
     * and onBackPressed uses it to decide whether back closes the list or the screen.
     */
    private var albumDirAdapter: AlbumListFragment? = null
    private var previewFragment: PreviewFragment? = null

    /**
     * Read from the intent; when set, a successful return from a component started with request
     * code 1002 also finishes this screen.
     */
    private var finishWhenBack = false
    private val viewModel: MediaSelectorViewModel by lazy {
        ViewModelProvider(this).get(MediaSelectorViewModel::class.java)
    }

    /**
     * Title of the visible gallery tab, kept for the current_category report parameter.
     */
    var currentCategory: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A PreviewFragment left by the fragment manager after recreation is found again, so
        // closePreview can still reset it.
        if (savedInstanceState != null) {
            viewModel.restoreState(savedInstanceState)
            // 恢复预览 fragment
            val fragments = supportFragmentManager.fragments
            for (fragment in fragments) {
                if (fragment is PreviewFragment) {
                    previewFragment = fragment
                    break
                }
            }
        }
        // Binding must exist before setupViews, observeViewModel and parseIntentArgs, all of which
        // touch its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_media_selector)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        setupViews(binding)
        observeViewModel()
        parseIntentArgs()

        ReportManager.putParam("target_page", ReportManager.getPreviousPage(), this)
        ReportManager.putParam("from_page", toString(), this)
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads media each time the screen comes back from being stopped, so items added or
        // deleted meanwhile show up.
        viewModel.refreshMedias(this)
    }

    override fun onBackPressed() {
        if (albumDirAdapter != null) {
            // Only asks the view model to hide; the fragment is closed and the reference cleared
            // in closeAlbum once dirToggleEvent fires.
            viewModel.hideDirList()
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under its own key beside the view model's state and read back in
        // onRestoreInstanceState.
        outState.putBoolean("isFromSelected", fromSelected)
        viewModel.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Restored before super so the value is in place before restored fragments run.
        fromSelected = savedInstanceState.getBoolean("isFromSelected")
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun setupViews(binding: MediaSelectorBinding) {
        // 分类查看
        binding.classifyViewPager.also {
            // Keeps up to two pages on each side of the current one alive, so switching tabs does
            // not rebuild their lists.
            it.offscreenPageLimit = 2
            galleryClassifyPagerAdapter = GalleryPagerAdapter(viewModel)
            // The action_type parameter is set before the view model is told, so the report
            // matches this tap: add when selecting, click_circle when unselecting.
            galleryClassifyPagerAdapter.selectCallback = { media, isSelect ->
                if (isSelect) {
                    ReportManager.putParam("action_type", "add", this)
                } else {
                    ReportManager.putParam("action_type", "click_circle", this)
                }
                ReportManager.putParam("material_format", File(media.path).extension, this)
                viewModel.updateSelection(media, isSelect)
            }
            galleryClassifyPagerAdapter.clickCallback = { view, media: Media ->
                ReportManager.putParam("action_type", "preview", this)
                ReportManager.putParam("material_format", File(media.path).extension, this)
                viewModel.previewMedia(view, media)
            }
            it.adapter = galleryClassifyPagerAdapter
        }
        binding.classifyViewPager.also {
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // The tab at the same index as the page is checked, so tab order must match
                    // page order; getChildAt throws or fails if the group has fewer children than
                    // pages.
                    binding.tabGroup.check(binding.tabGroup.getChildAt(position).id)
                    viewModel.currentTab.value = position
                    // String concatenation turns a null adapter or title into the text null rather
                    // than failing.
                    currentCategory = "" + binding.classifyViewPager.adapter?.getPageTitle(position)
                    ReportManager.putParam("current_category", currentCategory, this@MediaSelectorActivity)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }

        // Mirrors the page listener: the checked child's index becomes the pager's current item.
        binding.tabGroup.setOnCheckedChangeListener { group, checkedId ->
            binding.classifyViewPager.currentItem = group.indexOfChild(group.findViewById(checkedId))
        }

        // 已选列表
        binding.selectedListView.also {
            // The selected strip reports index positions back, so deletes and previews are
            // resolved by index against the view model's selectedMedia list.
            selectedImageAdapter = SelectedImageAdapter().also { adapter ->
                adapter.onDeleteClick = { index ->
                    ReportManager.putParam("action_type", "delete", this)
                    viewModel.removeSelectedAt(index)
                }
                adapter.onItemClick = { view, index ->
                    viewModel.selectedMedia.value?.get(index)?.let { media ->
                        viewModel.previewMedia = media
                        // Passing true marks the preview as started from the strip, which later
                        // routes getMediaCover to this list.
                        gotoPreview(view to media, true)
                    }
                }
            }
            it.adapter = selectedImageAdapter
        }.also {
            // Insert and remove animations of 200 ms match the notifyItemInserted and
            // notifyItemRemoved calls in addSelectedMedia and removeSelectedMedia.
            val anim = DefaultItemAnimator()
            anim.addDuration = 200
            anim.removeDuration = 200
            binding.selectedListView.itemAnimator = anim
            binding.selectedListView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        }
    }

    private fun observeViewModel() {
        // Every view model event is bound to one handler here; observeAction is used for events
        // that carry no value.
        viewModel.toggleEvent.observeAction(this, ::finish)
        viewModel.dirListEvent.observe(this, ::selectAlbum)
        viewModel.dirToggleEvent.observeAction(this, ::closeAlbum)
        viewModel.resetEvent.observeAction(this, ::closePreview)
        viewModel.mediaClickEvent.observe(this, ::finishAdd)
        viewModel.selectEvent.observe(this, ::selectSingleMedia)
        viewModel.previewEvent.observe(this, ::gotoPreview)
        viewModel.overLimitEvent.observe(this, ::showMaxCountToast)
        viewModel.videoTooLongEvent.observe(this, ::showVideoLimitToast)
        viewModel.gifTooLargeEvent.observe(this, ::showGifLimitToast)
        viewModel.selectedAddEvent.observe(this, ::addSelectedMedia)
        viewModel.selectedRemoveEvent.observe(this, ::removeSelectedMedia)
        viewModel.restoreEvent.observeAction(this, ::updateSelectedMedia)
        viewModel.currentDir.observe(this, Observer {
            if (it != null) {
                // The first and second parts of the pair are handed to the pager adapter together
                // whenever the chosen album changes.
                galleryClassifyPagerAdapter.updateMediaDir(it.first, it.second)
            }
        })
        viewModel.dismissEvent.observeAction(this) {
            ReportManager.reportEvent("tech_query_album_cost", this)
        }
    }

    private fun parseIntentArgs() {
        // 获取传入的参数
        val isMulti = intent.getBooleanExtra("is_multi", false)
        // May be null when the caller sends no type list; it is passed on unchanged.
        val typeList = intent.getIntegerArrayListExtra("media_type_list")
        val disableList = intent.getStringArrayListExtra("disable_list") ?: ArrayList()
        val tips = intent.getStringExtra("tips") ?: ""
        // Missing limits default to Int.MAX_VALUE, so no count or duration can reach them.
        val maxCount = intent.getIntExtra("max_count", Int.MAX_VALUE)
        val videoDurationLimit = intent.getIntExtra("video_duration_limit", Int.MAX_VALUE)
        val gifDurationLimit = intent.getIntExtra("gif_duration_limit", Int.MAX_VALUE)
        val tipsShowTabs = intent.getIntegerArrayListExtra("tips_show_tabs") ?: ArrayList()

        viewModel.mediaTypes = typeList
        viewModel.tipsShowTabs = tipsShowTabs
        viewModel.setup(applicationContext, isMulti, maxCount, videoDurationLimit, gifDurationLimit, disableList, tips)

        if (!isMulti) {
            // The bottom bar holds the selected strip, which has no use in single-choice mode.
            binding.bottomBar.hideGone()
        }

        // title
        currentCategory = "" + binding.classifyViewPager.adapter?.getPageTitle(0)
        finishWhenBack = intent.getBooleanExtra("finish_when_back", false)

        ReportManager.putParam("current_category", currentCategory, this)
        ReportManager.reportEvent("album_list_entrance_click", this)
        ReportManager.reportEvent("album_material_show", this)
    }

    /**
     * Every finish, including those from finishAdd and selectSingleMedia, also reports
     * reset_button_click.
     */
    override fun finish() {
        super.finish()
        ReportManager.reportEvent("reset_button_click", this)
    }

    // 显示相册列表
    fun selectAlbum(dirs: ArrayList<MediaDir>) {
        // A new fragment is built on each call; the previous reference in albumDirAdapter is
        // replaced.
        val albumListFragment = AlbumListFragment(viewModel)
        albumListFragment.apply {
            albums = dirs
            onAlbumSelected = { dir -> this@MediaSelectorActivity.viewModel.selectDir(dir) }
            show(supportFragmentManager)
            albumDirAdapter = this
        }
        // Turns the arrow from 0 to 180 degrees over 200 ms; closeAlbum runs the reverse.
        ValueAnimator.ofFloat(0f, 180f).apply {
            addUpdateListener {
                binding.arrowImage.rotation = it.animatedValue as Float
            }
            duration = 200
            start()
        }
    }

    fun closeAlbum() {
        albumDirAdapter?.hide()
        albumDirAdapter = null
        ValueAnimator.ofFloat(180f, 0f).apply {
            addUpdateListener {
                binding.arrowImage.rotation = it.animatedValue as Float
            }
            duration = 200
            start()
        }
    }

    fun closePreview() {
        previewFragment?.resetPreview()
    }

    fun finishAdd(mediaItem: Media?) {
        // Multi-select results need a caller-given key for the path list; without it this throws
        // before anything is returned.
        val pathsKey = intent.getStringExtra("paths_key")
            ?: throw RuntimeException("MediaSelectorApiBuilder does has componentName, please set it by MediaSelectorApiBuilder.setPathsKey")
        // return paths to caller
        val intent = Intent().apply {
            // Copies every extra of the launching intent, so the receiver also gets the original
            // arguments.
            putExtras(this@MediaSelectorActivity.intent)
        }
        val values = ArrayList<String>()
        // The forEach result is Unit when the list exists, so the elvis branch runs only when
        // selectedMedia holds null.
        viewModel.selectedMedia.value?.forEach {
            values.add(it.path)
        } ?: throw RuntimeException("selectedMediaList is null")

        // With nothing selected, the tapped item alone is returned; with one or more selected, the
        // tapped item is not added.
        if (values.isEmpty() && mediaItem != null) {
            values.add(mediaItem.path)
        }

        intent.putStringArrayListExtra(pathsKey, values)

        // With a target component the paths are sent forward and this screen stays open; otherwise
        // they are returned as this screen's result and it finishes.
        val clz: ComponentName? = this.intent.getParcelableExtra("class")
        if (clz != null) {
            intent.component = clz
            if (this.intent.getBooleanExtra("update_selected_for_result", false)) {
                // Only request code 1002 is acted on in onActivityResult; 1001 results are not
                // handled here.
                startActivityForResult(intent, 1001)
            } else {
                startActivityForResult(intent, 1002)
            }
        } else {
            setResult(RESULT_OK, intent)
            finish()
        }

        // 上报事件 add_album_material_click
        var videoCount = 0
        var gifCount = 0
        var photoCount = 0
        // Each path is counted once, with video checked before GIF, and anything else counts as a
        // photo; for three paths of a clip, a GIF and a photo the counts are 1, 1 and 1.
        values.forEach {
            when {
                MimeTypes.isVideo(it) ->
                    videoCount++
                MimeTypes.isGif(it) ->
                    gifCount++
                else ->
                    photoCount++
            }
        }
        val params = mapOf(
            "video_cnt" to videoCount,
            "gif_cnt" to gifCount,
            "photo_cnt" to photoCount,
            "live_photo_cnt" to 0,
            "audio_cnt" to 0
        )
        ReportManager.reportEventWithData("add_album_material_click", params, this)
    }

    fun selectSingleMedia(mediaItem: Media) {
        val clz: ComponentName? = intent.getParcelableExtra("class")
        // Single choice uses two keys: paths_key when forwarding to a component, and the extra
        // named path when returning a result.
        if (clz != null) {
            val pathsKey = intent.getStringExtra("paths_key")
                ?: throw IllegalArgumentException("MediaSelectorApiBuilder does has pathsKey, please set it by MediaSelectorApiBuilder.setPathsKey")
            // return path to caller
            val intent = Intent().apply {
                putExtras(this@MediaSelectorActivity.intent)
            }
            // A single string is sent here, not the list that finishAdd sends.
            intent.putExtra(pathsKey, mediaItem.path)
            intent.component = clz
            if (this.intent.getBooleanExtra("update_selected_for_result", false)) {
                startActivityForResult(intent, 1001)
            } else {
                startActivityForResult(intent, 1002)
            }
        } else {
            // return path to caller
            val intent = Intent()
            val pathKey = this.intent.getStringExtra("path")
                ?: throw IllegalArgumentException("MediaSelectorApiBuilder does has pathKey, please set it by MediaSelectorApiBuilder.setPathKey")
            intent.putExtra(pathKey, mediaItem.path)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    fun gotoPreview(media: Pair<View, Media>, isFromSelected: Boolean = false) {
        // Reporting starts first, but it runs as a coroutine and may finish after the fragment is
        // added.
        reportMaterialInfo(media.second)
        fromSelected = isFromSelected
        val view = media.first
        val previewFragment = PreviewFragment().apply {
            arguments = Bundle().apply {
                // The tapped view's window position and size are passed with the close button id,
                // so the preview gets the starting bounds of the item.
                val xy = IntArray(2)
                view.getLocationInWindow(xy)
                putInt("width", view.width)
                putInt("height", view.height)
                putInt("x", xy[0])
                putInt("y", xy[1])
                putInt("close_id", this@MediaSelectorActivity.binding.close.id)
                putBoolean("is_from_selected", isFromSelected)
            }
        }
        // Each call adds a new fragment to preview_frame and this reference points at the latest
        // one.
        supportFragmentManager.beginTransaction().add(R.id.preview_frame, previewFragment).commit()
        this.previewFragment = previewFragment
    }

    fun showMaxCountToast(mediaAndLimit: Pair<Media, Int>) {
        // The limit number is filled into the string resource, and the same message is shown, then
        // reported as error content.
        val message = getString(R.string.max_count_over_tips).format(mediaAndLimit.second)
        SelectorConfig.toast.invoke(this, message)
        ReportManager.putParam("error_type", "amount_limit", this)
        reportMaterialInfo(mediaAndLimit.first)
        showErrorToast(message)
    }

    fun showVideoLimitToast(mediaAndLimit: Pair<Media, Int>) {
        val limit = mediaAndLimit.second
        // Whole minutes are shown from 60 seconds up, with integer division: 90 gives 1 plus the
        // minute text, 45 gives 45 plus the second text.
        val message = getString(R.string.video_duration_limit_tips).format(if (limit >= 60) "${limit / 60}" + resources.getString(R.string.minute) else "${limit}" + resources.getString(R.string.second))
        SelectorConfig.toast.invoke(this, message)
        ReportManager.putParam("error_type", "time_limit", this)
        reportMaterialInfo(mediaAndLimit.first)
        showErrorToast(message)
    }

    fun showGifLimitToast(mediaAndLimit: Pair<Media, Int>) {
        val message = getString(R.string.gif_duration_limit_tips).format(mediaAndLimit.second)
        SelectorConfig.toast.invoke(this, message)
        ReportManager.putParam("error_type", "gif_limit", this)
        reportMaterialInfo(mediaAndLimit.first)
        showErrorToast(message)
    }

    fun addSelectedMedia(index: Int) {
        val mediaList = viewModel.selectedMedia.value ?: ArrayList()
        selectedImageAdapter.setItems(mediaList)
        // For the first item the whole list is redrawn; later items get an insert animation at the
        // given index.
        if (mediaList.size > 1) {
            selectedImageAdapter.notifyItemInserted(index)
        } else {
            selectedImageAdapter.notifyDataSetChanged()
        }
        binding.selectedListView.scrollToPosition(index)
        ReportManager.putParam("error_type", "", this)
        // Reports the last entry of the list, not the entry at index; an empty list would throw
        // here.
        reportMaterialInfo(mediaList[mediaList.size - 1])
    }

    /**
     * Runs on the main dispatcher; only the GIF duration read is moved to IO.
     */
    private fun reportMaterialInfo(media: Media) = launchMain {
        val path = media.path
        var size = Size(media.width, media.height)
        var duration = 0L
        when {
            // Video is matched by type first, so a video path never reaches the GIF or image
            // branches; other files keep their stored size and a duration of 0.
            media is Video -> {
                duration = media.duration
                // Stored width or height of 0 means unknown, so the size is read from the file
                // instead.
                if (size.width == 0 || size.height == 0) {
                    size = VideoUtil.getVideoSize(path)
                }
            }
            MimeTypes.isGif(path) -> {
                duration = withIo {
                    VideoUtil.getDuration(path)
                }
                if (size.width == 0 || size.height == 0) {
                    size = ImageUtils.getImageSize(path)
                }
            }
            MimeTypes.isImage(path) -> {
                if (size.width == 0 || size.height == 0) {
                    size = ImageUtils.getImageSize(path)
                }
            }
        }
        // Size is reported in whole KiB: a 2,500,000 byte file gives 2441.
        ReportManager.putParam("material_size", File(path).length() / 1024, this@MediaSelectorActivity)
        ReportManager.putParam("resolution", "${size.width}x${size.height}", this@MediaSelectorActivity)
        ReportManager.putParam("material_duration", duration, this@MediaSelectorActivity)
        ReportManager.reportEvent("album_material_click", this@MediaSelectorActivity)
    }

    private fun showErrorToast(message: String) {
        ReportManager.putParam("content", message)
        ReportManager.reportEvent("error_toast_popup", this)
    }

    fun removeSelectedMedia(index: Int) {
        val mediaList = viewModel.selectedMedia.value ?: ArrayList()
        // The adapter gets the already shortened list before the removal is announced, so
        // positions after index shift down by one.
        selectedImageAdapter.setItems(mediaList)
        selectedImageAdapter.notifyItemRemoved(index)
        ReportManager.reportEvent("material_add_cancel", this)
    }

    fun updateSelectedMedia() {
        val mediaList = viewModel.selectedMedia.value ?: ArrayList()
        // Used after state restore, when the whole strip must be rebuilt at once.
        selectedImageAdapter.setItems(mediaList)
        selectedImageAdapter.notifyDataSetChanged()
    }

    /**
     * Answers through the callback with a cover drawable and its bounds relative to the preview
     * frame, or with null, null when the pager has no pages yet.
     */
    override fun getMediaCover(position: Int, scrollToPosition: Boolean, callback: (drawable: Drawable?, rect: Rect?) -> Unit) {
        // The list is chosen by the activity's own fromSelected field, which gotoPreview sets and
        // state saving keeps. The scrollToPosition parameter only decides whether to scroll first.
        val recyclerView = if (this.fromSelected) {
            binding.selectedListView
        } else {
            binding.classifyViewPager.let {
                if (it.childCount == 0) {
                    callback(null, null)
                    return
                }
                // The pager child at the current page index is taken as that page's RecyclerView.
                it.getChildAt(it.currentItem) as RecyclerView
            }
        }
        // Wrapped in a lambda so it can run at once or after a scroll has been laid out.
        val action = {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val view = layoutManager.findViewByPosition(position)
            val imageView: ImageView? = view?.findViewById(R.id.cover)
            if (view != null && imageView != null) {
                val x = view.left + imageView.left
                // Gallery items sit inside the pager, so the pager's top is added; strip items use
                // the strip's own top.
                val y = (if (this.fromSelected) recyclerView.top else (recyclerView.parent as ViewGroup).top) + view.top + imageView.top
                val defaultY = findViewById<View>(R.id.preview_frame)!!.top
                // Subtracting the preview frame's top makes the rect relative to the frame that
                // holds the preview.
                val realY = y - defaultY
                // Copies the image's current drawable to a bitmap, or draws the view itself when
                // it has no drawable.
                val drawable = imageView.drawable?.toBitmap()?.toDrawable(resources)
                    ?: imageView.drawToBitmap().toDrawable(resources)
                callback(
                    drawable,
                    Rect(
                        x,
                        realY,
                        x + imageView.width,
                        realY + imageView.height
                    )
                )
            } else {
                // When the item is not laid out, a transparent, zero-size rect at the centre of
                // the parent is returned: top 100 and height 800 give y = (100 + 100 + 800) / 2 =
                // 500.
                val top = (recyclerView.parent as ViewGroup).top
                val x = (recyclerView.parent as ViewGroup).width / 2
                val y = (top + top + (recyclerView.parent as ViewGroup).height) / 2
                callback(
                    ColorDrawable(Color.TRANSPARENT),
                    Rect(
                        x,
                        y,
                        x,
                        y
                    )
                )
            }
        }
        if (scrollToPosition) {
            recyclerView.scrollToPosition(position)
            // Posting lets the scroll be laid out first, so findViewByPosition can return the
            // scrolled-in view.
            recyclerView.post { action() }
        } else {
            action()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for a request started with code 1002 can close this screen, and
        // only when finishWhenBack is set.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            if (finishWhenBack) {
                finish()
            }
        }
    }

    companion object {}

    override fun toString(): String {
        // This name is the from_page value set in onCreate.
        return "material_upload_page"
    }
}
