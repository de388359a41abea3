/*
 * Shows a full-screen, swipeable preview of media taken either from a directory or from the
 * current selection, with animated transitions to and from the grid thumbnail. onCreateView picks
 * the list, builds the pager adapter and wires the selection checkbox and the add button. It also
 * starts the entry animation through prepareCoverTransition, which asks the host activity for the
 * tapped cover and its window rect. While the user swipes, onPageScrolled feeds updateSeekBarAlpha
 * so the seek bar fades between image and video pages. A back press runs resetPreview, which plays
 * the reverse animation and then removes this fragment; the host activity must be a BaseActivity
 * that also implements MediaCoverProvider, or the casts throw.
 */
package com.bytedance.heycan.mediaselector.preview

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.MediaCoverProvider
import com.bytedance.heycan.mediaselector.MediaSelectorViewModel
import com.bytedance.heycan.mediaselector.binding.PreviewBottomBarBinding
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.log.LogRouter
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.media.Video
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.dpToPx
import com.bytedance.heycan.util.report.ReportManager
import java.io.File

/**
 * Open so that subclasses can override createViewModel and supply a different view model.
 */
open class PreviewFragment : Fragment() {

    /**
     * Shared with the activity through createViewModel; it holds the directory, tab, previewed
     * media and selection that this fragment reads and updates.
     */
    private lateinit var mediaSelectorViewModel: MediaSelectorViewModel
    /**
     * Only initialized when both the current directory and previewMedia exist, which is why the
     * lifecycle callbacks check isInitialized before using it.
     */
    private lateinit var adapter: PreviewAdapter
    private lateinit var binding: PreviewBottomBarBinding

    /**
     * Set on the first resetPreview call and never cleared, so repeated back presses during the
     * exit animation start no second animation or removal.
     */
    private var resetting = false

    /**
     * The list the pager shows; page positions index into it, so every lookup by currentItem or
     * currentPosition assumes it is the same list handed to the adapter.
     */
    var mediaList: List<Media> = arrayListOf()

    /**
     * Last page reported by onPageSelected, or the starting index. updateSeekBarAlpha compares it
     * with onPageScrolled's position to tell the swipe direction, and the add button reads it.
     */
    var currentPosition: Int = -1

    /**
     * Last offset handled by updateSeekBarAlpha, where repeated identical offsets return early;
     * starting at -1 means the first real offset, between 0 and 1, is always handled.
     */
    private var lastPositionOffset = -1f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must come first, because the binding, the list choice and all listeners read from this
        // view model.
        mediaSelectorViewModel = createViewModel()
        binding = DataBindingUtil.inflate(
            /* inflater = */ LayoutInflater.from(activity),
            /* layoutId = */ R.layout.fragment_preview,
            /* parent = */ container,
            /* attachToParent = */ false
        )
        binding.setViewModel(mediaSelectorViewModel)
        // Lets LiveData bound in the layout update the views while this fragment is alive.
        binding.lifecycleOwner = this//设置lifecycleOwner
        // Enabled from the start, so while this view exists a back press is consumed here and runs
        // the exit animation instead of the activity's default back handling; tying it to
        // viewLifecycleOwner removes it when the view is destroyed.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                resetPreview()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, onBackPressedCallback
        )
        val currentDir = mediaSelectorViewModel.currentDir.value?.first
        val previewMedia = mediaSelectorViewModel.previewMedia

        // Without a directory or a media to preview, nothing below runs: the adapter stays
        // uninitialized and only the empty layout is returned.
        if (currentDir != null && previewMedia != null) {
            //1.获取mediaList：
            // 1）没有从已选中打开：通过currentMediaType确定是从currentDir的哪个list中打开，默认是图片列表
            // 2）从已选中打开：mediaList为 已选中
            val selectedList = mediaSelectorViewModel.selectedMedia.value ?: arrayListOf()
            // When true, the pager pages through the selection instead of a directory list; a
            // missing argument counts as false.
            val fromSelectedGrid = arguments?.getBoolean("is_from_selected") ?: false
            // mediaTypes maps tab index to media type, and IMAGE is used when either is
            // missing.
            val currentMediaType =
                mediaSelectorViewModel.mediaTypes?.get(mediaSelectorViewModel.currentTab.value ?: 0)
                    ?: MediaType.IMAGE.value
            // Example: tab 1 mapped to the video type, not opened from the selection, gives
            // currentDir.videoList; any type value other than image, video or gif falls back to
            // imageList.
            mediaList = when {
                fromSelectedGrid -> selectedList  // 从已选中打开
                currentMediaType == MediaType.IMAGE.value -> currentDir.imageList   // 从图片打开
                currentMediaType == MediaType.VIDEO.value -> currentDir.videoList   // 从视频打开
                currentMediaType == MediaType.GIF.value -> currentDir.gifList   // 从gif打开
                else -> currentDir.imageList
            }
            val currentIndex = mediaList.indexOf(previewMedia)
            // Called before the adapter exists; it hides the pager and starts the cover animation,
            // and its result is the cover only if the provider answered synchronously.
            val initialCover = prepareCoverTransition(binding, currentIndex)
            currentPosition = currentIndex

            adapter = PreviewAdapter(currentIndex, initialCover)
            binding.previewViewpager.adapter = adapter

            // 初始化时选中
            val isItemSelected = selectedList.indexOf(previewMedia) >= 0

            (binding.previewViewpager.adapter as PreviewAdapter).setItems(mediaList)
            // Passing false skips the smooth scroll, so the pager opens straight on the tapped
            // item behind the entry animation.
            binding.previewViewpager.setCurrentItem(currentIndex, false)
            binding.previewViewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Refreshes the checkbox for the newly shown page: checked when the media is in
                // the selection and labeled with its 1-based selection order, so an unselected
                // page gets the label "0" because indexOf returns -1.
                override fun onPageSelected(position: Int) {
                    val media = mediaList[position]
                    val selectedIndex =
                        mediaSelectorViewModel.selectedMedia.value?.indexOf(media) ?: -1
                    val isItemSelected = selectedIndex >= 0//是否被选中
                    binding.checkbox.setChecked(isItemSelected)
                    binding.checkbox.text = "${selectedIndex + 1}"
                    adapter.setCurrentPosition(position)
                    currentPosition = position
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Every scroll frame goes through here so the seek bar fades as the page
                    // changes rather than snapping.
                    updateSeekBarAlpha(positionOffset, position, mediaList)
                }
            })
            // Runs after the checkbox state changes. It reports the action and the current item's
            // file extension, applies the change to the view model, then relabels with the new
            // 1-based order; after a removal the label becomes "0", since indexOf returns -1.
            binding.checkbox.onToggleListener = {
                if (it) {
                    ReportManager.putParam("action_type", "add", requireActivity())
                }else{
                    ReportManager.putParam("action_type", "click_circle", requireActivity())
                }
                ReportManager.putParam("material_format", File(mediaList[binding.previewViewpager.currentItem].path).extension, requireActivity())

                val media = mediaList[binding.previewViewpager.currentItem]

                mediaSelectorViewModel.updateSelection(
                    media,
                    it
                )
                val index = (mediaSelectorViewModel.selectedMedia.value?.indexOf(media) ?: 0) + 1
                binding.checkbox.text = index.toString()
            }
            // Returns whether the toggle may proceed: an out-of-range current item yields false,
            // otherwise the view model decides for this media and the current checked state.
            binding.checkbox.onClickListener = {
                if (binding.previewViewpager.currentItem < mediaList.size) {
                    val media = mediaList[binding.previewViewpager.currentItem]
                    mediaSelectorViewModel.checkMediaAllowed(media, binding.checkbox.isChecked)
                } else {
                    false
                }
            }
            // Sets the checked state and label for the starting page directly, so the first page
            // is correct without relying on onPageSelected.
            binding.checkbox.setChecked(isItemSelected)
            binding.checkbox.text =
                ((mediaSelectorViewModel.selectedMedia.value?.indexOf(previewMedia) ?: 0) + 1).toString()

            adapter.setCurrentPosition(currentIndex)

            // With an empty selection, tapping add selects the page being viewed through
            // clickMedia; otherwise the existing selection is passed on via fireMediaClick.
            binding.addButton.setOnClickListener {
                if (mediaSelectorViewModel.selectedMedia.value.isNullOrEmpty() && currentPosition < mediaList.size) {
                    mediaSelectorViewModel.clickMedia(mediaList[currentPosition])
                } else {
                    mediaSelectorViewModel.fireMediaClick()
                }
            }
            // Opens the reporting page scope that onDestroyView closes with exitPage.
            ReportManager.enterPage("material_preview_page")
            ReportManager.putParam("target_page",requireActivity().toString(),this)
            ReportManager.putParam("from_page","material_preview_page",this)
        }

        return binding.root
    }

    /**
     * 创建viewModel
     */
    open fun createViewModel(): MediaSelectorViewModel {
        // Scoped to the activity, so every fragment asking the same activity gets one shared
        // MediaSelectorViewModel instance.
        val activity = requireActivity()
        return ViewModelProvider(activity).get(MediaSelectorViewModel::class.java)
    }

    /**
     * 更新SeekBar相关View的alpha
     */
    fun updateSeekBarAlpha(positionOffset: Float, position: Int, list: List<Media>) {
        LogRouter.logInfo(
            TAG,
            "updateSeekBarAlpha: positionOffset = $positionOffset, position = $position"
        )
        // onPageScrolled can report the same offset repeatedly, and skipping duplicates avoids
        // redundant alpha writes.
        if (positionOffset == lastPositionOffset) {
            return
        }
        lastPositionOffset = positionOffset
        // The seek bar is fully shown on video pages (alpha 1) and hidden on other pages (alpha
        // 0); when the neighbour is the same kind, no interpolation happens.
        val currentVideo =
            list[binding.previewViewpager.currentItem] is Video
        val finalAlpha = if (currentVideo) 1f else 0f
        var seekBarAlpha = finalAlpha//seekBar:    图片不可见，视频可见

        //向左滑
        if (currentPosition == position) {
            LogRouter.logInfo(TAG, "updateSeekBarAlpha: slide left")
            val leftPosition = position + 1
            if (leftPosition < list.size) {
                val hasAnimation =
                    finalAlpha != if (list[binding.previewViewpager.currentItem + 1] is Video) 1f else 0f
                if (hasAnimation) {
                    // Interpolates from the current page's alpha toward the next page's: a current
                    // image (0) with a next video (1) at offset 0.3 gives 0 + (1 - 0) * 0.3 = 0.3.
                    val focusVideo =
                        ((if (list[binding.previewViewpager.currentItem + 1] is Video) 1f else 0f) - finalAlpha) * positionOffset
                    seekBarAlpha = finalAlpha + focusVideo
                }
            }
            binding.seekBar.alpha = seekBarAlpha
            binding.seekBarBg.alpha = seekBarAlpha
            binding.seekBarLeft.alpha = seekBarAlpha

        } else {
            //向右滑
            LogRouter.logInfo(TAG, "updateSeekBarAlpha: slide right")
            // Otherwise position is the page before, and positionOffset falls from 1 toward 0 as
            // that previous page slides in.
            val rightPosition = binding.previewViewpager.currentItem - 1
            if (rightPosition >= 0) {
                val hasAnimation =
                    finalAlpha != if (list[rightPosition] is Video) 1f else 0f
                if (hasAnimation) {
                    val focusVideo = if (list[rightPosition] is Video) 1f else 0f
                    // At offset 1 this yields finalAlpha, and at 0 the previous page's alpha: a
                    // current video (1) with a previous image (0) at offset 0.7 gives (1 - 0) *
                    // 0.7 + 0 = 0.7.
                    seekBarAlpha = (finalAlpha - focusVideo) * positionOffset + focusVideo
                }
            }
            binding.seekBar.alpha = seekBarAlpha
            binding.seekBarBg.alpha = seekBarAlpha
            binding.seekBarLeft.alpha = seekBarAlpha
        }
    }

    /**
     * Sets up the entry animation: the pager, mask and animation image start invisible, and the
     * host's cover grows from its grid cell to its fitted full-screen rect. If the provider
     * reports no drawable or no rect, everything is shown at once with no animation. initialCover
     * is a captured local, so the returned drawable is non-null only when the callback runs before
     * getMediaCover returns.
     */
    private fun prepareCoverTransition(
        binding: PreviewBottomBarBinding,
        targetPosition: Int
    ): Drawable? {
        binding.previewViewpager.visibility = View.INVISIBLE
        var initialCover: Drawable? = null
        binding.previewViewpager.alpha = 0f
        binding.maskView.alpha = 0f
        binding.animationImage.alpha = 0f
        val activity = requireActivity() as BaseActivity
        (activity as MediaCoverProvider).getMediaCover(
            index = targetPosition
        ) { previewDrawable, coverRectInWindow ->
            if (previewDrawable == null || coverRectInWindow == null) {
                binding.previewViewpager.visibility = View.VISIBLE
                binding.previewViewpager.alpha = 1f
                binding.maskView.alpha = 1f
                binding.animationImage.alpha = 1f
                return@getMediaCover
            }
            initialCover = previewDrawable
            //开始动画层进入动画
            binding.animationImage.setImageDrawable(previewDrawable)
            arguments?.let {
                // The start size comes from the width and height arguments (0 when missing), while
                // the start position comes from the provider's rect.
                val itemW = it.getInt("width", 0)
                val itemH = it.getInt("height", 0)
                val startRect = Rect(
                    coverRectInWindow.left,
                    coverRectInWindow.top,
                    coverRectInWindow.left + itemW,
                    coverRectInWindow.top + itemH
                )
                // Fits the drawable into the frame width and into the height left after the 50 dp
                // and 96 dp bars, keeping the aspect ratio with integer math, so iw and ih must be
                // nonzero. Example: a 1080 x 2000 frame with 50 dp = 150 px and 96 dp = 288 px
                // gives drawH 1562. A 1000 x 2000 image then gives h 2160 > 1562, so h = 1562, w =
                // 781, left = 149, top = 0 + 150, Rect(149, 150, 930, 1712).
                val toRect = previewDrawable.run {
                    val iw = intrinsicWidth
                    val ih = intrinsicHeight
                    val frameLayout =
                        activity.findViewById<View>(R.id.preview_frame)!!
                    // 可绘制区域的宽度
                    val drawW = frameLayout.width
                    // 可绘制区域的高度
                    val drawH = frameLayout.height - dpToPx(50) - dpToPx(96)
                    var h = ih * drawW / iw
                    var w = drawW

                    // 如果根据宽度计算出来的高度，大于中间可用区域
                    if (h > drawH) {
                        // 那么就根据高度计算宽度
                        h = drawH
                        w = iw * h / ih
                    } else {
                        // 否则就直接使用该宽度
                        w = drawW
                    }
                    val left = (drawW - w) / 2
                    val top = (drawH - h) / 2 + dpToPx(50)
                    val right = left + w
                    val bottom = top + h
                    Rect(left, top, right, bottom)
                }
                val titleClose =
                    activity.findViewById<View>(it.getInt("close_id"))

                // Over 250 ms, the animation image's size and margins move linearly from startRect
                // to toRect and the mask fades in. When the close view exists, back and checkbox
                // fade in as the close view fades out.
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 250L
                    addUpdateListener { animator ->
                        val progress = animator.animatedValue as Float
                        val animationImageLayoutParams =
                            binding.animationImage.layoutParams as FrameLayout.LayoutParams
                        animationImageLayoutParams.width =
                            (startRect.width() + (toRect.width() - startRect.width()) * progress).toInt()
                        animationImageLayoutParams.height =
                            (startRect.height() + (toRect.height() - startRect.height()) * progress).toInt()
                        animationImageLayoutParams.leftMargin =
                            (startRect.left + (toRect.left - startRect.left) * progress)
                                .toInt()
                        animationImageLayoutParams.topMargin =
                            (startRect.top + (toRect.top - startRect.top) * progress).toInt()
                        // Reassigning layoutParams requests a new layout, so the edited size and
                        // margins take effect on each frame.
                        binding.animationImage.layoutParams = animationImageLayoutParams

                        binding.maskView.alpha = progress

                        if (titleClose != null) {
                            binding.back.alpha = progress
                            binding.checkbox.alpha = progress
                            titleClose.alpha = 1 - progress
                        }
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            binding.animationImage.alpha = 1f
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // Hides the animation layer and reveals the pager, whose current page
                            // takes over from the cover.
                            binding.animationFrameView.visibility = View.GONE
                            binding.previewViewpager.visibility = View.VISIBLE
                            binding.previewViewpager.alpha = 1f
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }
                valueAnimator.start()
            }
        }

        return initialCover
    }

    override fun onResume() {
        super.onResume()
        // The adapter exists only when onCreateView found a directory and a preview media, so each
        // lifecycle hook checks before resuming, pausing or releasing pages.
        if (this::adapter.isInitialized) {
            adapter.resumeAll()
        }
    }

    override fun onPause() {
        super.onPause()
        if (this::adapter.isInitialized) {
            adapter.pauseAll()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::adapter.isInitialized) {
            // Releases the adapter's pages before closing the report page opened in onCreateView.
            adapter.releaseAll()
        }
        ReportManager.exitPage("material_preview_page")
    }

    /**
     * 点击返回键 重置preview页面退回mediaSelector页面
     */
    fun resetPreview() {
        // Guarded so the exit runs once per fragment instance.
        if (resetting) return
        resetting = true
        ReportManager.reportEvent("reset_button_click",this)
        val activity = requireActivity() as BaseActivity
        // The cover requested belongs to the page now on screen, so the preview shrinks back to
        // where the user ended up, not to where they started.
        val targetPosition = binding.previewViewpager.currentItem
        // Removes this fragment once the exit finishes, but does nothing if the activity is
        // already finishing.
        fun onAnimationEnd() {
            if (!activity.isFinishing) {
                activity.supportFragmentManager
                    .beginTransaction()
                    .remove(this@PreviewFragment)
                    .commit()
            }
        }
        (activity as MediaCoverProvider).getMediaCover(
            index = targetPosition,
            needThumbRect = true
        ) { previewDrawable, coverRectInWindow ->
            if (
                previewDrawable != null
                && coverRectInWindow != null
                && mediaList.size > targetPosition
            ) {
                // Reached only with a cover, its window rect and a valid page index; clearing the
                // color filter draws the cover without any filter while it shrinks.
                previewDrawable.clearColorFilter()
                val media = mediaList[targetPosition]
                val animationImageLayoutParams =
                    binding.animationImage.layoutParams as FrameLayout.LayoutParams
                // Same fit as in prepareCoverTransition, giving the full-screen rect the cover
                // occupies now, which is where the shrink starts.
                val coverScreenRect = previewDrawable.run {
                    val iw = intrinsicWidth
                    val ih = intrinsicHeight
                    val frameLayout = activity.findViewById<View>(R.id.preview_frame)!!
                    // 可绘制区域的宽度
                    val drawW = frameLayout.width
                    // 可绘制区域的高度
                    val drawH = frameLayout.height - dpToPx(50) - dpToPx(96)
                    var h = ih * drawW / iw
                    var w = drawW
                    // 如果根据宽度计算出来的高度，大于中间可用区域
                    if (h > drawH) {
                        // 那么就根据高度计算宽度
                        h = drawH
                        w = iw * h / ih
                    } else {
                        // 否则就直接使用该宽度
                        w = drawW
                    }
                    val left = (drawW - w) / 2
                    val top = (drawH - h) / 2 + dpToPx(50)
                    val right = left + w
                    val bottom = top + h
                    Rect(left, top, right, bottom)
                }

                // The pager's on-screen box, shifted 50 dp down for the top bar.
                val previewScreenRect = previewDrawable.run {
                    val left = 0
                    val top = 0 + dpToPx(50)
                    val right = binding.previewViewpager.width
                    val bottom = binding.previewViewpager.height + dpToPx(50)
                    Rect(left, top, right, bottom)
                }
                val coverWindowRect = Rect(
                    coverRectInWindow.left,
                    coverRectInWindow.top,
                    coverRectInWindow.right,
                    coverRectInWindow.bottom
                )

                // The pager is scaled by the ratio of thumbnail width to pager width, for example
                // 360 / 1080 = 1/3.
                val scale = coverWindowRect.width() / previewScreenRect.width().toFloat()

                val selectButtonHeight = dpToPx(34)
                // Raises the pager's target top above the thumbnail top by half of the scaled
                // difference between the pager height minus the 34 dp select button and the pager
                // width. Example: pager 1080 x 1800, button 102 px, thumbnail top 600, scale 1/3
                // gives (1800 - 102 - 1080) * 1/3 / 2 = 103, so startY = 497.
                val startY = (coverWindowRect.top.toFloat() -
                        (previewScreenRect.height()
                                - selectButtonHeight
                                - previewScreenRect.width()) * scale / 2).toInt()
                val translatePreviewRect = Rect(
                    coverWindowRect.left,
                    startY,
                    coverWindowRect.right,
                    coverWindowRect.bottom
                )
                val titleClose =
                    activity.findViewById<View>(arguments?.getInt("close_id") ?: 0)

                // Over 250 ms, the cover moves from coverScreenRect to coverWindowRect while the
                // pager, pivoted at its top-left, shrinks to scale and slides to the thumbnail's
                // left and startY. The pager, add button and mask fade out as it moves. When the
                // close view exists, back and checkbox fade out and the close view fades back in.
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 250L
                    addUpdateListener { animator ->
                        val progress = animator.animatedValue as Float
                        binding.maskView.alpha = 1 - progress
                        val reverseProgress = 1 - progress
                        animationImageLayoutParams.width =
                            (coverScreenRect.width() + (coverWindowRect.width() - coverScreenRect.width()) * progress).toInt()
                        animationImageLayoutParams.height =
                            (coverScreenRect.height() + (coverWindowRect.height() - coverScreenRect.height()) * progress).toInt()
                        animationImageLayoutParams.leftMargin =
                            (coverScreenRect.left + (coverWindowRect.left - coverScreenRect.left) * progress).toInt()
                        animationImageLayoutParams.topMargin =
                            (coverScreenRect.top + (coverWindowRect.top - coverScreenRect.top) * progress).toInt()
                        binding.animationImage.layoutParams = animationImageLayoutParams
                        // Video covers stay opaque, while other covers fade in from 0 to 255 as
                        // the pager above them fades out.
                        if (media is Video) {
                            previewDrawable.alpha = 255
                        } else {
                            previewDrawable.alpha = (255 * progress).toInt()
                        }

                        val targetScale = 1f + (scale - 1f) * progress
                        binding.previewViewpager.scaleX = targetScale
                        binding.previewViewpager.scaleY = targetScale
                        binding.previewViewpager.x =
                            previewScreenRect.left + (coverWindowRect.left - previewScreenRect.left) * progress
                        binding.previewViewpager.y =
                            previewScreenRect.top + (translatePreviewRect.top - previewScreenRect.top) * progress
                        binding.previewViewpager.alpha = reverseProgress
                        binding.addButton.alpha = reverseProgress

                        if (titleClose != null) {
                            binding.checkbox.alpha = reverseProgress
                            binding.back.alpha = reverseProgress
                            titleClose.alpha = progress
                        }
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            // With the pivot at the top-left, scaling keeps the pager's top-left
                            // corner where x and y place it.
                            binding.previewViewpager.pivotX = 0f
                            binding.previewViewpager.pivotY = 0f
                            binding.animationFrameView.visibility = View.VISIBLE
                            binding.animationImage.alpha = 1f
                            binding.animationImage.setImageDrawable(previewDrawable)
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            onAnimationEnd()
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }

                valueAnimator.start()
            } else {
                // The entry faded the close view out; without the exit animation it is shown here.
                activity.findViewById<View>(arguments?.getInt("close_id") ?: 0)?.alpha = 1f
                // Without a cover, a rect or a valid index, the fragment is removed at once with
                // no animation.
                onAnimationEnd()
            }
        }
    }

    companion object {
        /**
         * Tag for the scroll logs written by updateSeekBarAlpha.
         */
        private const val TAG = "PreviewFragment"
    }

}
