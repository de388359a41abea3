/*
 * Hosts the publish screen: it takes media from intent extras into PublishViewModel, shows them in
 * a ViewPager2 through EditViewPagerAdapter, and keeps three blurred background ImageViews in step
 * with the pager. Page scroll callbacks call updateBlurAlpha to cross-fade those views, and
 * onPageChanged rotates them and loads neighbour images through Glide. View-model LiveData events
 * are turned into PublishConfig routers, dialogs and toasts, whose results come back through
 * onActivityResult to the view model. Most user actions also write ReportManager parameters before
 * reporting an event, and finish hands the current media paths back to the caller.
 */
package com.bytedance.heycan.publish

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.blur.BlurTransformation
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Audio
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.databinding.ActivityPublishBindingBase
import com.bytedance.heycan.publish.edit.EditViewPagerAdapter
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.publish.smarttag.SmartTagHelper
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.checkBoxHeight
import com.bytedance.heycan.ui.util.expandStatusBar
import com.bytedance.heycan.ui.util.setStatusBarTextLight
import com.bytedance.heycan.ui.util.setNavigationBarTextLight
import com.bytedance.heycan.ui.util.setStatusBarVisible
import com.bytedance.heycan.ui.util.statusBarHeight
import com.bytedance.heycan.util.launchUi
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.util.withIo
import kotlinx.coroutines.Job
import java.io.File

class PublishActivity : BaseActivity() {
    /**
     * Created on first access, which happens in onCreate when the binding is given the view model;
     * ViewModelProvider scopes it to this activity's store.
     */
    val publishViewModel: PublishViewModel by lazy {
        ViewModelInitializer(this).createViewModel()
    }

    /**
     * The three blur views swap roles in onPageChanged, so each field names a position (left,
     * right, center) rather than a fixed view from the layout.
     */
    private lateinit var blurViewLeft: ImageView
    private lateinit var blurViewRight: ImageView
    private lateinit var blurViewCenter: ImageView
    /**
     * Assigned in setupViews; onDestroy and the page callback read it, so it must be set before
     * either runs.
     */
    lateinit var adapter: EditViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val light = !resources.getBoolean(R.bool.dark_theme)
        setStatusBarTextLight(light)
        setNavigationBarTextLight(light)
        setStatusBarVisible()
        expandStatusBar()

        val binding = DataBindingUtil.setContentView<ActivityPublishBindingBase>(this, R.layout.activity_publish)
        binding.setViewModel(publishViewModel)

        // A parcelable media list takes priority; the path and title lists are read only when it
        // is missing or empty, and nothing is set if both are absent.
        val medias = intent.getParcelableArrayListExtra<Media>("medias")
        val type = intent.getIntExtra("type", 0)
        if (!medias.isNullOrEmpty()) {
            publishViewModel.setMedias(medias)
        } else {
            val paths = intent.getStringArrayListExtra("paths")
            val titles = intent.getStringArrayListExtra("titles")
            if (paths != null) {
                publishViewModel.setMedias(paths, titles, type)
            }
        }
        // Smart tags are enabled only for type 0, which is also the default when the extra is
        // missing.
        SmartTagHelper.get().enabled = type == 0
        val enableAddAndDelete = intent.getBooleanExtra("enable_add_and_delete", false)
        publishViewModel.enabled.value = enableAddAndDelete
        setupViews(binding)
        observeViewModel(binding)

        // toString is overridden to return "material_info_page", so that is what from_page
        // records.
        ReportManager.putParam("target_page", ReportManager.getPreviousPage(), this)
        ReportManager.putParam("from_page", toString(), this)

        // Clears the text-related report parameters so values from an earlier screen do not leak
        // into this page's events.
        ReportManager.putParam("is_text", "0")
        ReportManager.putParam("text_input_list", "")
        ReportManager.putParam("text_effect_id_list", "")
        ReportManager.putParam("text_effect_name_list", "")
        ReportManager.putParam("is_text_rotated", "")
    }

    /**
     * Returns the result of View.post, which is whether the loadMore runnable was queued.
     */
    private fun setupViews(binding: ActivityPublishBindingBase): Boolean {
        blurViewLeft = binding.blurView1
        blurViewRight = binding.blurView2
        blurViewCenter = binding.blurView3
        // Only the center view starts visible; side views are faded in by updateBlurAlpha during a
        // scroll.
        blurViewLeft.alpha = 0f
        blurViewRight.alpha = 0f

        // Keeps the check box above an area of the observed height, with a further 22dp gap.
        fun relayout(height: Int) {
            val checkBoxLayoutParams =
                binding.checkBox.layoutParams as ConstraintLayout.LayoutParams
            checkBoxLayoutParams.bottomMargin = height + 22.dp
            binding.checkBox.layoutParams = checkBoxLayoutParams
        }

        checkBoxHeight.observe(this) {
            relayout(it)
        }

        // With the callback enabled, a back press shows the exit confirmation instead of closing
        // at once; confirming calls this activity's finish.
        onBackPressedDispatcher.addCallback(
            this,
            BackPressCallback(
                true, this, binding
            )
        )
        // Needed so LiveData expressions in the layout are observed against this activity's
        // lifecycle.
        binding.lifecycleOwner = this

        binding.viewPager.setPageTransformer(MarginPageTransformer(10.dp))
        // The adapter is also kept in a field so other methods can call it; if medias were already
        // set in onCreate, they are handed over at once.
        binding.viewPager.adapter = EditViewPagerAdapter(
            this, supportFragmentManager, this.lifecycle
        ).also {
            adapter = it
            publishViewModel.medias.value?.let { medias -> it.replaceMedias(medias) }
        }
        // One offscreen page plus 20dp side padding with clipToPadding off lets the neighbouring
        // pages show at the edges; child 0 is the pager's inner RecyclerView.
        binding.viewPager.offscreenPageLimit = 1
        (binding.viewPager.getChildAt(0) as RecyclerView).apply {
            setPadding(20.dp, 0, 20.dp, 0)
            clipToPadding = false
        }
        binding.viewPager.registerOnPageChangeCallback(PageChangeCallback(binding, this, binding))

        binding.checkBox.apply {
            onToggle = {
                if (it) {
                    ReportManager.reportEvent("artist_agreement_check_click", this@PublishActivity)
                } else {
                    ReportManager.reportEvent("artist_agreement_deselect_click", this@PublishActivity)
                }
            }
        }

        // The title sits below the status bar unless the status view is currently visible, in
        // which case it gets no top margin.
        val layoutParams = binding.titleView.layoutParams as ConstraintLayout.LayoutParams
        if (binding.statusView.visibilityLiveData.value == null || binding.statusView.visibilityLiveData.value != View.VISIBLE) {
            layoutParams.topMargin  = statusBarHeight
        } else {
            layoutParams.topMargin  = 0
        }

        // Posting defers loadMore until after the pager has been laid out.
        return binding.viewPager.post {
            adapter.loadMore()
        }
    }

    /**
     * -1 means no page has been shown yet, so the first onPageChanged(0, true) takes the
     * forward-rotation branch; the -1f offset makes sure the first updateBlurAlpha call is not
     * skipped.
     */
    private var currentPosition = -1
    private var currentOffset = -1f

    /**
     * Cleared by a successful publish so that finish does not also report a return click.
     */
    private var reportReturnOnFinish = true

    /**
     * ViewPager2 passes the page at the left edge and the fraction scrolled toward the next one.
     * Scrolling forward from page 2, position is 2 and offset 0.3, so center goes to 0.7 and right
     * to 0.3. Scrolling back from page 2, position is 1 and offset 0.3, so left goes to 0.7 and
     * center to 0.3.
     */
    fun updateBlurAlpha(position: Int, offset: Float) {
        // Skips repeated callbacks that carry the same offset.
        if (offset == currentOffset) return
        currentOffset = offset
        if (currentPosition == position) {
            blurViewLeft.alpha = 0f
            blurViewCenter.alpha = 1 - offset
            blurViewRight.alpha = offset
        } else {
            blurViewRight.alpha = 0f
            blurViewCenter.alpha = offset
            blurViewLeft.alpha = 1 - offset
        }
    }

    /**
     * Runs only when the page really changed, unless force is set. Callers that may have moved
     * more than one page, or replaced the data, pass force so that the center image is reloaded as
     * well.
     */
    fun onPageChanged(position: Int, force: Boolean) {
        if (position == currentPosition && !force) {
            return
        }
        // 轮换左中右三个模糊背景视图
        if (position > currentPosition) {
            val cache = blurViewCenter
            blurViewCenter = blurViewRight
            blurViewRight = blurViewLeft
            blurViewLeft = cache
        } else if (position < currentPosition) {
            val oldCenter = blurViewCenter
            blurViewCenter = blurViewLeft
            blurViewLeft = blurViewRight
            blurViewRight = oldCenter
        }

        // Resets the fades left over from a partial scroll, so only the center view shows.
        blurViewCenter.alpha = 1f
        blurViewLeft.alpha = 0f
        blurViewRight.alpha = 0f

        val mediaList = publishViewModel.medias.value ?: return

        fun load(pos: Int, view: ImageView) {
            val media = mediaList[pos]
            // Audio has no image at its path, so a fixed cover drawable is blurred in its place.
            val model: Any? = if (media is Audio) R.drawable.ic_audio_cover else media.path
            Glide.with(view)
                .load(model)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(BlurTransformation(20f))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .dontAnimate()
                .into(view)
        }
        // Without force the center view already holds the right image from the rotation. The size
        // check covers a position on the add page past the last media item.
        if (force && position < mediaList.size) {
            load(position, blurViewCenter)
        }
        if (position - 1 >= 0) {
            load(position - 1, blurViewLeft)
        }
        if (position + 1 < mediaList.size) {
            load(position + 1, blurViewRight)
        }
        // Updated only after loading, so the next call compares against the page just shown.
        currentPosition = position
    }

    private fun observeViewModel(binding: ActivityPublishBindingBase) {
        // Any new media list sends the blurs back to page 0 with a forced reload.
        publishViewModel.medias.observe(this) {
            onPageChanged(0, true)
            publishViewModel.reset()
        }

        val type = intent.getIntExtra("type", 0)
        // Both pick events open the same picker, with request code 1001, which onActivityResult
        // handles.
        publishViewModel.pickMedia.observe(this) { UploadPickerAction(type, this).launchPicker() }
        publishViewModel.pickMoreMedia.observe(this) { UploadPickerAction(type, this).launchPicker() }

        // Images and videos go to the media editor with request code 1003, and audio goes to the
        // audio editor with 1004. Other types launch nothing, but the click is still reported.
        publishViewModel.mediaEdit.observe(this) {
            val media = publishViewModel.currentMedia() ?: return@observe
            if (MimeTypes.isVideo(media.path) || MimeTypes.isImage(media.path)) {
                // The editor is given a thumbnail path under filesDir/editor_thumb, named by the
                // media key.
                val thumb = "${filesDir.absolutePath}/editor_thumb/${media.key}.png"
                // Media without metadata send an empty scene string.
                val sceneJson = media.metadata?.toJson()?.toString() ?: ""
                PublishConfig.mediaEditorRouter.invoke(
                    this,
                    media.type,
                    media.path,
                    thumb,
                    "media_edit_result",
                    sceneJson,
                    1003
                )
                AppLogger.log("PublishActivity", "edit media: ${media.path}")
            } else if (MimeTypes.isAudio(media.path)) {
                val sceneJson = media.metadata?.toJson()?.toString() ?: ""
                PublishConfig.audioEditorRouter.invoke(
                    this,
                    media.path,
                    "audio_edit_result",
                    sceneJson,
                    1004
                )
                AppLogger.log("PublishActivity", "edit audio: ${media.path}")
            }
            reportEditClick(media)
        }
        // Removal only refreshes the adapter's page at the given index; it does not reset the view
        // model.
        publishViewModel.mediaRemoved.observe(this, AdapterPageObserver(binding))
        publishViewModel.mediasInserted.observe(this) {
            // The pair's first and second values are passed to the adapter as they are.
            adapter.insertMedias(it.first, it.second)
            publishViewModel.reset()
        }
        publishViewModel.publishRequest.observe(this) {
            publish(it)
        }
        publishViewModel.selection.observe(this, PageSelectObserver(binding, this))

        publishViewModel.openUrl.observe(this) {
            PublishConfig.webViewRouter.invoke(this@PublishActivity, it)
            ReportManager.reportEvent("artist_agreement_click", this@PublishActivity)
            ReportManager.reportEventWithParams("artist_agreement_popup", mapOf("action" to "show"), this@PublishActivity)
        }
        publishViewModel.invalidMediaFound.observe(this) {
            val toastTxt = getString(R.string.un_finish_edit_tips)
            PublishConfig.toast.invoke(this@PublishActivity, toastTxt)
            reportErrorToast(toastTxt, "incomplete_info")
        }
        // setCurrentItem with one argument smooth-scrolls the pager to the index of the invalid
        // item.
        publishViewModel.invalidIndex.observe(this, PageIndexObserver(binding))
        publishViewModel.agreementRequired.observe(this) {
            val toastTxt = getString(R.string.agreement_toast_tips)
            PublishConfig.toast.invoke(this@PublishActivity, toastTxt)
            reportErrorToast(toastTxt, "artist_agreement")
        }
        // A clear event does not leave at once; goHome asks for confirmation first.
        publishViewModel.clearEvent.observe(this) {
            goHome()
        }
        publishViewModel.nextStep.observe(this) {
            showConfirmDialog()
        }
    }

    /**
     * The order of checks matters: a GIF is checked before the image test, so it reports "gif" and
     * not "photos". Unmatched paths report an empty category.
     */
    fun reportEditClick(media: Media) {
        launchUi {
            val category = when {
                MimeTypes.isVideo(media.path) -> { "video" }
                MimeTypes.isGif(media.path) -> { "gif" }
                MimeTypes.isImage(media.path) -> { "photos" }
                MimeTypes.isAudio(media.path) -> { "audio" }
                else -> { "" }
            }
            ReportManager.putParam("category", category)
            ReportManager.reportEvent("edit_button_click", this@PublishActivity)
        }
    }

    /**
     * Login and statistics run separately: the statistics are gathered and reported whether or not
     * login succeeds. Counts cover every media in the view model, while the per-item lists cover
     * only the list passed in.
     */
    fun publish(list: ArrayList<Media>): Job = launchUi {
        PublishConfig.account.login(this@PublishActivity) { success ->
            if (success) {
                // The list passed in goes to the upload action before the activity finishes.
                PublishConfig.goToUploadAction.invoke(this@PublishActivity, list)
                reportReturnOnFinish = false
                finish()
            } else {
                val text = resources.getString(R.string.login_failed)
                PublishConfig.toast.invoke(this@PublishActivity, text)
            }
        }
        val medias = publishViewModel.medias.value ?: return@launchUi
        var videoCount = 0
        var gifCount = 0
        var photoCount = 0
        var audioCount = 0
        for (media in medias) {
            // Anything that is not video, GIF or audio is counted as a photo, without an image
            // check.
            when {
                MimeTypes.isVideo(media.path) -> videoCount++
                MimeTypes.isGif(media.path) -> gifCount++
                MimeTypes.isAudio(media.path) -> audioCount++
                else -> photoCount++
            }
        }
        // These four lists run in parallel: each holds one entry per item of list, in the same
        // order.
        val resolutions = ArrayList<Size?>()
        val fileSizes = ArrayList<Long>()
        val durations = ArrayList<Long>()
        val formats = ArrayList<String>()
        // The file size and duration reads for each item run inside withIo.
        withIo {
            for (media in list) {
                resolutions.add(
                    if (MimeTypes.isVideo(media.path)) {
                        VideoUtil.getVideoSize(media.path)
                    } else if (MimeTypes.isImage(media.path)) {
                        ImageUtils.getImageSize(media.path)
                    } else {
                        null
                    }
                )
                fileSizes.add(File(media.path).length())
                durations.add(
                    when {
                        MimeTypes.isVideo(media.path) -> VideoUtil.getDuration(media.path)
                        MimeTypes.isGif(media.path) -> ImageUtils.getGifDuration(media.path)
                        MimeTypes.isAudio(media.path) -> VideoUtil.getDuration(media.path)
                        else -> 0L
                    }
                )
                formats.add(
                    when {
                        MimeTypes.isAudio(media.path) -> "audio"
                        MimeTypes.isVideo(media.path) -> "video"
                        MimeTypes.isGif(media.path) -> "gif"
                        MimeTypes.isImage(media.path) -> "photo"
                        else -> ""
                    }
                )
            }
        }
        // A missing resolution is written as "0". Sizes are whole thousands of bytes, so 2,500
        // bytes becomes "2", and durations that are not positive become "0".
        ReportManager.reportEventWithParams(
            "publish_button_click",
            mapOf(
                "material_cnt" to medias.size,
                "video_cnt" to videoCount,
                "gif_cnt" to gifCount,
                "photo_cnt" to photoCount,
                "live_photo_cnt" to 0,
                "audio_cnt" to audioCount,
                "material_format" to formats.joinToString(","),
                "resolution_width" to resolutions.joinToString(",") { it?.width?.toString() ?: "0" },
                "resolution_height" to resolutions.joinToString(",") { it?.height?.toString() ?: "0" },
                "material_size" to fileSizes.joinToString(",") { (it / 1000).toString() },
                "material_duration" to durations.joinToString(",") { if (it > 0L) it.toString() else "0" },
                "hashtag_cv_times_cnt" to SmartTagHelper.get().hashtagCvTimes
            ),
            this@PublishActivity
        )
    }

    /**
     * Cancel does nothing. Confirm routes to the home page and records "homepage" as the target
     * before reporting the return click.
     */
    fun goHome() {
        val textToast = resources.getString(R.string.back_tips)
        PublishConfig.showConfirmDialog.invoke(
            this@PublishActivity,
            textToast,
            null,
            R.string.cancel_exit,
            R.string.confirm_exit,
            { }
        ) {
            PublishConfig.homePageRouter.invoke(this)
            ReportManager.putParam("target_page", "homepage", this)
            ReportManager.reportEvent("return_button_click", this@PublishActivity)
        }
    }

    /**
     * Sets content and error_type before the event so they go out with it.
     */
    fun reportErrorToast(text: String, errorType: String) {
        ReportManager.putParam("content", text)
        ReportManager.putParam("error_type", errorType)
        ReportManager.reportEvent("error_toast_popup", this@PublishActivity)
    }

    /**
     * The show event is reported as soon as the dialog is requested. Agreeing marks the upload
     * flag true and resets the view model; refusing only marks it false.
     */
    fun showConfirmDialog() {
        val textTitle = getString(R.string.smart_tag_title)
        val textContext = getString(R.string.smart_tag_content)
        PublishConfig.showBottomConfirmDialog.invoke(
            this@PublishActivity,
            textTitle,
            textContext,
            false,
            R.string.smart_tag_btn_agree,
            R.string.smart_tag_btn_refuse,
            {
                publishViewModel.setUploaded(true)
                publishViewModel.reset()
                reportPopupEvent("noti_pop_up", "agree")
            },
            {
                publishViewModel.setUploaded(false)
                reportPopupEvent("noti_pop_up", "disagree")
            }
        )
        reportPopupEvent("noti_pop_up", "show")
    }

    /**
     * Sets the action, type and page parameters first, so the event is reported with all three.
     */
    fun reportPopupEvent(event: String, action: String) {
        ReportManager.putParam("action", action, this)
        ReportManager.putParam("noti_type", "hashtag_recommend", this)
        ReportManager.putParam("current_page", "material_publish_page", this)
        ReportManager.reportEvent(event, this)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001, 1002 -> {
                // 筛选器结果
                val paths = data?.getStringArrayListExtra("paths")
                val titles = data?.getStringArrayListExtra("titles")
                // Results with no paths are ignored; titles may be null and are passed on as they
                // are.
                paths?.let {
                    publishViewModel.insertMedias(it, titles)
                }
            }
            1003 -> {
                // 编辑结果
                val result = data?.getStringExtra("media_edit_result")
                // A missing result leaves the media as it was. Otherwise the edit is applied, the
                // current media is pushed back to the view model, and pending events are reset.
                result?.let {
                    AppLogger.log("PublishActivity", "media edit finish, result: $result")
                    publishViewModel.applyEdit(result)
                    publishViewModel.updateMedia(publishViewModel.currentMedia())
                    publishViewModel.reset()
                }
            }
            1004 -> {
                // 编辑结果
                val result = data?.getStringExtra("audio_edit_result") ?: ""
                AppLogger.log("PublishActivity", "audio edit finish, result: $result")
                publishViewModel.applyEdit(result)
            }
        }
    }

    /**
     * Every exit path, including back press and publish, returns RESULT_OK with the current media
     * paths. setResult has to run before super.finish for the caller to receive it.
     */
    override fun finish() {
        val paths = ArrayList<String>()
        publishViewModel.medias.value?.forEach { paths.add(it.path) }
        val data = Intent().apply { putStringArrayListExtra("paths", paths) }
        setResult(Activity.RESULT_OK, data)
        super.finish()

        // A successful publish clears this flag, so only other exits report a return click.
        if (reportReturnOnFinish) {
            ReportManager.putParam("target_page", ReportManager.getPreviousPage(), this)
            ReportManager.reportEvent("return_button_click", this@PublishActivity)
        }
    }

    /**
     * Clears the adapter's views and cancels any upload the view model still has running.
     */
    override fun onDestroy() {
        super.onDestroy()
        adapter.clearViews()
        publishViewModel.cancelUpload()
    }

    /**
     * Wraps ViewModelProvider so that the lazy property builds the view model from this activity's
     * store.
     */
    internal class ViewModelInitializer(private val owner: ViewModelStoreOwner) {
        fun createViewModel(): PublishViewModel {
            return ViewModelProvider(owner).get(PublishViewModel::class.java)
        }
    }

    private class BackPressCallback(
        enabled: Boolean,
        private val activity: PublishActivity,
        private val binding: ActivityPublishBindingBase
    ) : OnBackPressedCallback(enabled) {

        override fun handleOnBackPressed() {
            val textToast = activity.resources.getString(R.string.back_tips)
            PublishConfig.showConfirmDialog.invoke(
                activity,
                textToast,
                null,
                R.string.cancel_exit,
                R.string.confirm_exit,
                { }
            ) { activity.finish() }

        }
    }

    private class PageSelectObserver(private val binding: ActivityPublishBindingBase, private val activity: PublishActivity) :
        Observer<Pair<Int, Boolean?>> {
        /**
         * A null second value means only notify, without scrolling, as onPageSelected does. A
         * non-null value is the smooth-scroll flag. The blur is then forced to the pager's actual
         * current item.
         */
        override fun onChanged(value: Pair<Int, Boolean?>) {
            value.second?.let {
                binding.viewPager.setCurrentItem(value.first, it)
            }
            activity.onPageChanged(binding.viewPager.currentItem, true)
        }
    }

    private class PageIndexObserver(private val binding: ActivityPublishBindingBase) : Observer<Int> {
        override fun onChanged(value: Int) {
            binding.viewPager.setCurrentItem(value)
        }
    }

    private class AdapterPageObserver(private val binding: ActivityPublishBindingBase) : Observer<Int> {
        override fun onChanged(value: Int) {
            (binding.viewPager.adapter as EditViewPagerAdapter).refreshPage(value)
        }
    }

    private class UploadPickerAction(private val type: Int, private val activity: PublishActivity) {
        /**
         * The picker gets the paths already present, request code 1001 and the activity's type.
         */
        fun launchPicker() {
            val list = ArrayList<String>()
            activity.publishViewModel.medias.value?.forEach{ list.add(it.path) }
            PublishConfig.mediaRouter.invoke(activity, list, 1001, type)
        }
    }

    /**
     * Connects pager events to the activity: scroll offsets drive the blur fades, settling pages
     * rotate the blurs, and selection updates the view model.
     */
    private class PageChangeCallback(
        private val binding: ActivityPublishBindingBase,
        private val activity: PublishActivity, binding1: ActivityPublishBindingBase
    ) : ViewPager2.OnPageChangeCallback() {
        private val fpsTracker = PublishConfig.fpsTracker
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            activity.updateBlurAlpha(position, positionOffset)
        }

        /**
         * Frame-rate tracking covers each drag until the pager is idle, and idle also asks the
         * adapter to load more.
         */
        override fun onPageScrollStateChanged(state: Int) {
            when(state) {
                ViewPager2.SCROLL_STATE_IDLE -> {
                    fpsTracker.report("publish_viewpager_fps")
                    activity.adapter.loadMore()
                }
                ViewPager2.SCROLL_STATE_DRAGGING -> {
                    fpsTracker.start()
                }
            }
            // Called on every state change without force, so the blur rotates once the current
            // item changes and is skipped otherwise.
            activity.onPageChanged(binding.viewPager.currentItem, false)
        }

        override fun onPageSelected(position: Int) {
            // The add page, when there is one, follows the last media page.
            if (position >= (activity.publishViewModel.medias.value?.size ?: 0)) {
                activity.publishViewModel.bottomVisible.dispatchValue(false)
            } else {
                // A null scroll flag records the selection without scrolling the pager again; the
                // observer still forces a blur refresh.
                activity.publishViewModel.selection.value = Pair(position, null)
                activity.publishViewModel.bottomVisible.dispatchValue(true)
            }
        }
    }

    /**
     * Used as the page name in report parameters, for example from_page in onCreate.
     */
    override fun toString(): String {
        return "material_info_page"
    }

    companion object {
        init {
            // Loads the native library when the class is first initialised, only on API 23 or
            // lower.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                System.loadLibrary("ttboringssl")
            }
        }
    }
}
