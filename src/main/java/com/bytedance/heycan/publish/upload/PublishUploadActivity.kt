/*
 * Hosts a three-page upload screen: one fragment per page (indices 0 to 2), a radio tab group and
 * an indicator kept in step with the ViewPager, and a status area driven by view-model events.
 * onCreate builds the binding, then the pager, then the observers, then the tasks passed in by
 * intent, and it starts PublishService. onResume and onPause broadcast to that service's receiver
 * to hide the notification or, while tasks execute, to show it. Entering select mode snapshots and
 * pauses every executing and waiting task, and leaving it restarts those still pending. Back
 * presses first collapse an expanded list, then finish, optionally after a clip-hide animation.
 */
package com.bytedance.heycan.publish.upload

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.databinding.ActivityPublishUploadBindingBase
import com.bytedance.heycan.publish.upload.task.PublishService
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.task.STATE_PENDING
import com.bytedance.heycan.ui.dpToPx
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.getStatusBarHeight
import com.bytedance.heycan.ui.util.setStatusBarColor
import com.bytedance.heycan.ui.util.setTransparentStatusBar
import com.bytedance.heycan.util.TranslucentActivityHelper
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.util.thread.MainThreadUtils

class PublishUploadActivity : BaseActivity() {

    companion object {
        /**
         * Runs once, when the companion object is first initialized, and loads the native library
         * only on API 23 or lower.
         */
        init {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                System.loadLibrary("ttboringssl")
            }
        }

        /**
         * Lets the anonymous back-press callback reach the lateinit binding; reading it before
         * onCreate assigns it throws UninitializedPropertyAccessException.
         */
        fun getBinding(activity: PublishUploadActivity) = activity.binding

        /**
         * Maps a page index to the category name used in reports, for example 1 gives "video"; any
         * index outside 0 to 2 gives an empty string.
         */
        fun getCategoryName(index: Int) = when (index) {
            0 -> "sticker"
            1 -> "video"
            2 -> "audio"
            else -> ""
        }
    }

    /**
     * Created on first access, which is the binding step in onCreate, so the activity is already
     * attached when the provider is built.
     */
    val viewModel: PublishUploadViewModel by lazy {
        ViewModelProvider(this).get(PublishUploadViewModel::class.java)
    }
    private var statusBarHelper: TranslucentActivityHelper? = null
    private var useClipAnimation = false
    lateinit var binding: ActivityPublishUploadBindingBase
    /**
     * Paired with lastStatus so that updateStatusBar skips a call only when neither the status nor
     * the all-finished flag has changed.
     */
    private var lastAllFinished: Boolean? = null
    /**
     * Page index as of the last time scrolling went idle; onPageScrolled compares against it to
     * tell a forward drag from a backward one.
     */
    private var currentIndex = 0
    /**
     * Holds the category before a page change, so onPageSelected can report it as from_category.
     */
    var currentCategory = getCategoryName(currentIndex)
    var categories = ArrayList<UploadFragment>()
    /**
     * Executing tasks, then waiting tasks, captured when select mode is entered.
     */
    private val savedTasks = ArrayList<TaskData>()
    /**
     * -1 matches none of the handled statuses 0, 1 and 2, so the first such status always passes
     * the duplicate check.
     */
    private var lastStatus: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_publish_upload)
        binding.setUploadViewModel(viewModel)
        binding.lifecycleOwner = this
        setTransparentStatusBar(this)
        setStatusBarColor(this, Color.WHITE)
        binding.clipContainer.setPadding(0, getStatusBarHeight(this), 0, 0)
        // Clip animation needs both the extra and API 23 or higher; setupViewPager reads this
        // flag, so it must be set first.
        useClipAnimation = intent.getBooleanExtra("use_clip_animation", false) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
        // Order matters here: the adapter must exist before handleIntentExtras sets currentItem,
        // and observers are registered before tasks are added.
        setupViewPager(binding)
        observeViewModel(binding)
        handleIntentExtras(binding)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statusBarHelper = TranslucentActivityHelper(this)
            statusBarHelper!!.makeOpaque(this)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // The window turns translucent for the circular reveal, and the reveal-end callback
            // registered in setupViewPager makes it opaque again.
            if (useClipAnimation) {
                statusBarHelper!!.makeTranslucent(this)
            }
        }
        // Started on each creation; the broadcasts in onResume and onPause are aimed at this
        // service's receiver.
        startService(Intent(this, PublishService::class.java))
        // Enabled from the start, so every back press goes through handleBackPress instead of the
        // default finish.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress(getBinding(this@PublishUploadActivity))
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the listening begun by startListening in handleIntentExtras.
        viewModel.stopListening()
    }

    override fun onResume() {
        super.onResume()
        // 停止推送
        val intent = Intent("com.bytedance.heycan.publish.Receiver").apply {
            // the service's receiver is not exported
            setPackage(packageName)
            putExtra("action", "ACTION_HIDE_NOTIFICATION")
        }
        // Sent on every resume, whatever the task count, while onPause shows the notification only
        // when something is executing.
        sendBroadcast(intent)
    }

    override fun onPause() {
        super.onPause()
        // 推送
        if (viewModel.taskManager.executingCount > 0) {
            val intent = Intent("com.bytedance.heycan.publish.Receiver").apply {
                // the service's receiver is not exported
                setPackage(packageName)
                putExtra("action", "ACTION_SHOW_NOTIFICATION")
            }
            sendBroadcast(intent)
        }
    }

    private fun setupViewPager(binding: ActivityPublishUploadBindingBase) {
        categories = arrayListOf(
            UploadFragment.newInstance(0),
            UploadFragment.newInstance(1),
            UploadFragment.newInstance(2)
        )
        val adapter = UploadPagerAdapter(categories, supportFragmentManager)
        // With three pages and a limit of three, no page is destroyed when swiped away, so
        // setSelectMode and the padding updates reach every fragment.
        binding.viewPager.offscreenPageLimit = categories.size
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Updated only when idle, so during a drag or settle currentIndex still names
                    // the page the scroll started from.
                    currentIndex = binding.viewPager.currentItem
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Forward scroll: the indicator interpolates between tab position and position+1
                // by positionOffset; for example, dragging from page 0 with offset 0.4 places it
                // 40% of the way from tab 0 to tab 1.
                if (position >= currentIndex && position + 1 < adapter.count && binding.tabGroup.getChildAt(position + 1) != null) {
                    val currentTab = binding.tabGroup.getChildAt(position)
                    val nextTab = binding.tabGroup.getChildAt(position + 1)
                    binding.tabIndicator.updateScroll(currentTab, nextTab, positionOffset)
                } else if (position < currentIndex && currentIndex < adapter.count) {
                    val currentTab = binding.tabGroup.getChildAt(position)
                    val nextTab = binding.tabGroup.getChildAt(currentIndex)
                    binding.tabIndicator.updateScroll(currentTab, nextTab, positionOffset)
                }
            }

            override fun onPageSelected(position: Int) {
                (binding.tabGroup.getChildAt(position) as RadioButton).isChecked = true
                val toCategory = getCategoryName(position)
                // from_category must be written before currentCategory is overwritten on the next
                // lines.
                ReportManager.putParam("from_category", currentCategory, this@PublishUploadActivity)
                ReportManager.putParam("current_category", toCategory, this@PublishUploadActivity)
                currentCategory = toCategory
                ReportManager.reportEvent("publish_page_category_click", this@PublishUploadActivity)
            }
        })

        // Checked ids other than the three tabs leave the page unchanged.
        binding.tabGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.tab_sticker -> binding.viewPager.currentItem = 0
                R.id.tab_video -> binding.viewPager.currentItem = 1
                R.id.tab_audio -> binding.viewPager.currentItem = 2
            }
        }

        if (useClipAnimation) {
            // Suppresses the default window transition so only the circular reveal is seen; circle
            // extras default to 0 when absent.
            overridePendingTransition(0, 0)
            val circleX = intent.getFloatExtra("circle_x", 0F)
            val circleY = intent.getFloatExtra("circle_y", 0F)
            val circleRadius = intent.getIntExtra("circle_radius", 0)
            binding.clipContainer.setClipCircle(circleX, circleY, circleRadius)
            binding.clipContainer.isEnableClip = true
            // The posted block runs after onCreate returns, by which time statusBarHelper has been
            // assigned, since setupViewPager runs before that assignment.
            binding.clipContainer.post {
                binding.clipContainer.setOnRevealEnd {
                    statusBarHelper?.makeOpaque(this)
                }
            }
        }
    }

    private fun observeViewModel(binding: ActivityPublishUploadBindingBase) {
        // A refresh event is handled like a back press: it collapses the expanded list or
        // finishes.
        viewModel.refreshEvent.observeAction(this) {
            handleBackPress(binding)
        }
        viewModel.confirmEvent.observeAction(this) {
            // Re-evaluates with the current status; because of the duplicate check, the call
            // changes something only if the status or the all-finished flag has changed.
            updateStatusBar(viewModel.uploadStatus.value, binding)
        }
        viewModel.expandEvent.observeAction(this) {
            setSelectMode(true)
            ReportManager.reportEvent("manage_publish_material_click", this)
        }
        viewModel.collapseEvent.observeAction(this) {
            setSelectMode(false)
        }
        viewModel.finishEvent.observeAction(this) {
            // Confirming clears state and reports it, and cancelling dispatches retryEvent; the
            // click itself is reported once the dialog is shown.
            PublishConfig.showConfirmDialog(this, resources.getString(R.string.delete_dialog_title), null, R.string.delete, R.string.cancel, {
                ReportManager.reportEvent("delete_publish_material_confirm", this)
                // updateHasChecked is posted to a later main-thread message, so it runs after
                // clearState has returned.
                viewModel.clearState()
                MainThreadUtils.postOnMainThread {
                    viewModel.updateHasChecked()
                }
            }, {
                viewModel.retryEvent.dispatchValue()
            })
            ReportManager.reportEvent("delete_publish_material_click", this)
        }
        viewModel.uploadStatus.observe(this) { status ->
            updateStatusBar(status, binding)
        }
    }

    /**
     * Entering select mode slides the submit button and divider in over 200 ms while list padding
     * grows; leaving reverses both, then tasks are paused or restarted.
     */
    fun setSelectMode(select: Boolean) {
        for (category in categories) {
            category.setSelectionMode(select)
        }

        val animator =
                if (select) ValueAnimator.ofFloat(60F.dpToPx(), 0F)
                else ValueAnimator.ofFloat(0F, 60F.dpToPx())
        animator.duration = 200L
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            binding.submitButton.translationY = value
            binding.divider.translationY = value
            for (category in categories) {
                // Padding mirrors the translation: an offset of 60 dp gives padding 0, and an
                // offset of 0 gives 60 dp, truncated by toInt.
                category.setListBottomPadding((60.dpToPx() - value).toInt())
            }
        }
        animator.start()
        if (select) {
            saveSelectedTasks()
        } else {
            removeSelectedTasks()
        }
    }

    private fun saveSelectedTasks() {
        val taskManager = PublishTaskManager.instance
        val executing = taskManager.executingTasks
        val waiting = taskManager.waitingTasks
        // The snapshot is rebuilt on each call, so entering select mode repeatedly does not
        // duplicate tasks. Executing and waiting tasks are copied before pauseEverything empties the
        // manager.
        savedTasks.clear()
        savedTasks.addAll(executing)
        savedTasks.addAll(waiting)
        // Called after both lists are copied, so the snapshot keeps the tasks the manager held
        // before pausing.
        taskManager.pauseEverything()
    }

    private fun removeSelectedTasks() {
        val taskManager = PublishTaskManager.instance
        // Re-adds the snapshot taken by saveSelectedTasks, executing tasks first. Before any
        // snapshot exists the list is empty, so nothing is added; a task deleted meanwhile has
        // left its pending list and stays deleted.
        for (task in savedTasks) {
            // Only tasks still in the pending list for their type are restarted, in snapshot
            // order.
            if (task in taskManager.getTasks(task.taskType, STATE_PENDING)) taskManager.startTask(task)
        }
    }

    fun updateStatusBar(status: Int?, binding: ActivityPublishUploadBindingBase) {
        // Computed before the duplicate check, because a change in all-finished alone must still
        // trigger an update; the loop stops at the first unfinished group.
        var allFinished = true
        for (i in PublishTaskManager.TYPE_RANGE) {
            if (!viewModel.isGroupFinished(i)) {
                allFinished = false
                break
            }
        }

        // A null status, or the same status and flag as last time, leaves the view as it is.
        if (status == null || (lastStatus == status && lastAllFinished == allFinished)) {
            return
        }

        when (status) {
            0 -> {
                // This returns before lastStatus and lastAllFinished are stored, so the same
                // status is evaluated again on the next call, once the list is no longer expanded.
                if (viewModel.expandedState.value == true) return
                binding.contentLayout.post {
                    // Posted, so visibility is applied on a later main-thread message: hidden once
                    // every group is finished, shown otherwise.
                    binding.contentLayout.visibility = if (allFinished) View.GONE else View.VISIBLE
                }
            }
            1 -> {
                binding.contentLayout.visibility = View.VISIBLE
            }
            // Other status values change no view but are still stored as lastStatus below.
            2 -> {
                // 之前不是状态 1 时延迟收起状态栏，否则直接隐藏
                if (lastStatus != 1) {
                    MainThreadUtils.postDelayedOnMainThread(3000) {
                        // Read when the delayed block runs; the animation starts from the measured
                        // height, but this layout-param value, which may be a constant such as
                        // wrap_content, is what gets restored.
                        val originalHeight = binding.contentLayout.layoutParams.height
                        val animator = ValueAnimator.ofInt(binding.contentLayout.height, 0)
                        animator.duration = 150
                        animator.addUpdateListener {
                            val params = binding.contentLayout.layoutParams
                            params.height = (it.animatedValue as Int)
                            binding.contentLayout.layoutParams = params
                        }
                        animator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) = Unit
                            override fun onAnimationEnd(animation: Animator) {
                                // Hidden first, then the height is restored, so the next time it
                                // is made VISIBLE it shows at full size.
                                binding.contentLayout.visibility = View.GONE
                                val params = binding.contentLayout.layoutParams
                                params.height = originalHeight
                                binding.contentLayout.layoutParams = params
                            }

                            override fun onAnimationCancel(animation: Animator) = Unit
                            override fun onAnimationStart(animation: Animator) = Unit
                        })
                        animator.start()
                    }
                } else {
                    binding.contentLayout.visibility = View.GONE
                }
            }
        }
        lastStatus = status
        lastAllFinished = allFinished
    }

    private fun handleIntentExtras(binding: ActivityPublishUploadBindingBase) {
        // Without from_type, the pager opens on the manager's dominantType page.
        val fromIndex = intent.getIntExtra("from_type", PublishTaskManager.instance.dominantType)
        binding.viewPager.currentItem = fromIndex
        // Listening starts before tasks are added, so the view model sees the additions below.
        viewModel.startListening()
        // A missing extra gives an empty list, so no task is added.
        val medias = intent.getParcelableArrayListExtra<Media>("medias") ?: ArrayList()
        val isFromEdit = intent.getBooleanExtra("is_from_edit", false)
        for (media in medias) {
            // When is_from_edit is set, the same TaskData object is passed to both addTaskAt and
            // startTask.
            val newTask = TaskData(media.type, media)
            viewModel.taskManager.addTaskAt(newTask)
            if (isFromEdit) {
                viewModel.taskManager.startTask(newTask)
            }
        }
        ReportManager.putParam("action_type", "delete_batch", this)
    }

    /**
     * Collapsing takes priority; otherwise the activity finishes, after the clip-hide animation
     * when clip animation is on and the helper exists.
     */
    fun handleBackPress(binding: ActivityPublishUploadBindingBase) {
        if (viewModel.expandedState.value == true) {
            viewModel.toggleExpanded()
        } else {
            val helper = statusBarHelper
            if (useClipAnimation && helper != null) {
                helper.makeTranslucent(this)
                binding.clipContainer.setOnHideEnd {
                    finish()
                }
            } else {
                finish()
            }
        }
    }

    override fun finish() {
        super.finish()
        // Opened from edit, finishing routes to the home page with a slide-out; otherwise a
        // clip-animated screen finishes with no window transition.
        if (intent.getBooleanExtra("is_from_edit", false)) {
            PublishConfig.homePageRouter(this)
            overridePendingTransition(0, R.anim.out_to_top)
        } else if (useClipAnimation) {
            overridePendingTransition(0, 0)
        }
    }
}
