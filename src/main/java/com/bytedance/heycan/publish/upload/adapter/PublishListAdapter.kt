/*
 * Lays out three task sections (publishing, failed, succeeded) as one flat RecyclerView list
 * backed by three ArrayLists, each section headed by a title row. getItemViewType maps positions
 * to six view types from the section sizes, createItemViewHolder builds holders that share the
 * adapter's expand and pause LiveData, and bindItem turns positions into list indexes. updateLists
 * refills the lists and issues notifications. Title buttons go through onTitleAction to
 * PublishTaskManager bulk operations, and title toggles go through setListExpanded; both report
 * events. setPaused pushes pause state to every holder given allPaused and pauseEvent.
 */
package com.bytedance.heycan.publish.upload.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.upload.UploadListViewModel
import com.bytedance.heycan.publish.upload.status.PublishItemViewHolder
import com.bytedance.heycan.publish.upload.status.PublishRetryViewHolder
import com.bytedance.heycan.publish.upload.status.PublishingViewHolder
import com.bytedance.heycan.publish.upload.status.SimpleItemViewHolder
import com.bytedance.heycan.publish.upload.status.TitleViewHolder
import com.bytedance.heycan.publish.upload.status.UploadViewHolder
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.task.STATE_FAILED
import com.bytedance.heycan.task.STATE_PENDING
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.report.ReportManager

/**
 * 上传相关界面的列表适配器
 */
class PublishListAdapter(
    private val lifecycleOwner: LifecycleOwner,                     //监听生命
    private val publishTaskManager: PublishTaskManager,             //获取当前Item内容
    private val uploadFragmentViewModel: UploadListViewModel,       //管理所有发布相关信息
    val publishingList: ArrayList<TaskData> = ArrayList(),          //发布中
    val publishFailedList: ArrayList<TaskData> = ArrayList(),       //发布失败
    private val publishSuccessList: ArrayList<TaskData> = ArrayList(),      //发布成功
    private val onItemAction: (() -> Unit)? = null,
    val onSelectionChanged: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each flag is one LiveData handed to every item holder of its section, and setListExpanded
     * writes it, so one change reaches all rows of that section at once; all three start true, so
     * every section begins expanded.
     */
    private val publishingExpanded = MutableLiveData<Boolean>().apply { this.value = true }
    private val failedExpanded = MutableLiveData<Boolean>().apply { this.value = true }
    private val successExpanded = MutableLiveData<Boolean>().apply { this.value = true }
    //当前不处理任务的标志
    private val allPaused = MutableLiveData<Boolean>()
    //暂停状态变化事件
    private val pauseEvent = SingleLiveEvent<Boolean>()

    /**
     * Every holder comes from createItemViewHolder, whose return type is UploadViewHolder, so this
     * cast holds for holders created by this adapter.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as UploadViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        //创建具有具体逻辑的ViewHolder
        return createItemViewHolder(parent, viewType)
    }

    /**
     * Titles use 0 to 2 and items 3 to 5; getItemViewType returns these values and
     * createItemViewHolder and bindItem switch on them, so all three must stay in step.
     */
    companion object {
        private const val TYPE_PUBLISHING_TITLE   = 0   //正在发布
        private const val TYPE_FAILED_TITLE       = 1   //发布失败
        private const val TYPE_SUCCESS_TITLE      = 2   //发布成功
        private const val TYPE_PUBLISHING         = 3   //发布中
        private const val TYPE_PUBLISH_FAILED     = 4   //发布失败
        private const val TYPE_PUBLISH_SUCCESS    = 5   //发布成功
    }

    /**
     * Publishing and failed rows get the shared allPaused and pauseEvent, their section's expand
     * flag and the task manager; success rows only get successExpanded. An unknown viewType
     * throws.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun createItemViewHolder(parent: ViewGroup, viewType: Int): UploadViewHolder = when (viewType) {
        // All three title types share one factory; the type is captured so that the title's toggle
        // and button later know which section they act on.
        TYPE_PUBLISHING_TITLE, TYPE_FAILED_TITLE, TYPE_SUCCESS_TITLE -> createTitleHolder(parent, viewType, lifecycleOwner, allPaused)
        // 发布中
        TYPE_PUBLISHING -> PublishingViewHolder(
            parent,
            lifecycleOwner,
            allPaused,
            pauseEvent,
            LayoutInflater.from(parent.context).inflate(R.layout.item_task_publishing, parent, false),
            publishingExpanded,
            publishTaskManager
        )
            .also {
                // 操作回调，点击重试按钮，取消上传按钮都会触发这个回调
                it.onCheckChanged = onItemAction
                // Returning true consumes the long press, so no click follows. The checkbox is
                // toggled before the task follows it and the selection callback runs.
                it.itemView.setOnLongClickListener { v ->
                    // 命中checkBox
                    it.itemView.findViewById<CheckBox>(R.id.checkBox)!!.toggle()
                    // The checkbox state is copied onto the bound task after the toggle; if no
                    // task is bound yet, currentTask is null and only the checkbox changes.
                    it.currentTask?.checked = it.checkBox!!.isChecked
                    onSelectionChanged?.invoke()
                    true
                }
            }
        // 发布失败
        TYPE_PUBLISH_FAILED -> PublishRetryViewHolder(
            parent,
            lifecycleOwner,
            LayoutInflater.from(parent.context).inflate(R.layout.item_task_publish_failed, parent, false),
            failedExpanded,
            publishTaskManager,
            allPaused,
            pauseEvent
        )
            .also {
                // Same wiring as the publishing rows: item actions go to onItemAction, and a long
                // press toggles selection and then calls onSelectionChanged.
                it.onCheckChanged = onItemAction
                it.itemView.setOnLongClickListener { v -> // 命中checkBox
                    it.itemView.findViewById<CheckBox>(R.id.checkBox)!!.toggle()
                    it.currentTask?.checked = it.checkBox!!.isChecked
                    onSelectionChanged?.invoke()
                    true
                }
            }
        // 发布成功
        TYPE_PUBLISH_SUCCESS -> SimpleItemViewHolder(
            parent,
            LayoutInflater.from(parent.context).inflate(R.layout.item_task_publish_success, parent, false),
            successExpanded
        )
        else -> throw RuntimeException("onCreateViewHolder exception: viewType = $viewType")
    }

    private fun createTitleHolder(
        parent: ViewGroup,
        type: Int,
        owner: LifecycleOwner,
        data: MutableLiveData<Boolean>
    ): TitleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_publish_title, parent, false)
        // The first lambda forwards the new expanded state with this title's type to
        // setListExpanded; the second forwards the title's button press to onTitleAction.
        val holder = TitleViewHolder(view, { expanded ->
            setListExpanded(type, expanded)
        }, {
            onTitleAction(type)
        }, owner, data)
        if (type == TYPE_PUBLISHING_TITLE) {
            // parent.context must be a BaseActivity or this cast throws. A new observer is added
            // for every publishing-title holder created, and it lives as long as the activity.
            uploadFragmentViewModel.canPublish.observe(parent.context as BaseActivity, Observer {
                // Runs each time canPublish changes, for example after onTitleAction flips it, so
                // the header count and button label refresh without waiting for a rebind.
                holder.update(
                    publishingList.size,
                    getString(R.string.publishing, holder) + " (${publishingList.size})",
                    if (it) getString(R.string.continue_publish, holder) else getString(R.string.all_pause, holder)
                )
            })
        }
        return holder
    }

    // 绑定数据
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun bindItem(holder: UploadViewHolder, position: Int) {
        // Positions map to list indexes by subtracting the title rows and earlier sections before
        // them. With 2 publishing, 1 failed and 3 success tasks, position 4 is failed index
        // 4-2-2=0 and position 8 is success index 8-3-2-1=2.
        when (getItemViewType(position)) {
            // The header is the section label plus its size, e.g. "(2)"; the button shows continue
            // when canPublish is true or not yet set, and pause-all only when it is false.
            TYPE_PUBLISHING_TITLE -> (holder as TitleViewHolder).update(
                publishingList.size,
                getString(R.string.publishing, holder) + " (${publishingList.size})",
                if (uploadFragmentViewModel.canPublish.value != false)
                    getString(R.string.continue_publish, holder)
                else getString(R.string.all_pause, holder)
            )
            TYPE_FAILED_TITLE -> (holder as TitleViewHolder).update(
                publishFailedList.size,
                getString(R.string.publish_failed, holder) + " (${publishFailedList.size})",
                getString(R.string.retry_all, holder)
            )
            // The success title passes null for its action button and shows a tip with 30
            // formatted into it.
            TYPE_SUCCESS_TITLE -> (holder as TitleViewHolder).update(
                publishSuccessList.size,
                getString(R.string.publish_success, holder) + " (${publishSuccessList.size})",
                null,
                String.format(getString(R.string.publish_success_list_max_tips, holder), 30)
            )
            // One title row precedes the publishing items, so position 1 is index 0.
            TYPE_PUBLISHING -> (holder as PublishItemViewHolder).bind(publishingList[position - 1])
            // Three title rows plus both earlier lists precede the success items.
            TYPE_PUBLISH_SUCCESS -> (holder as PublishItemViewHolder).bind(publishSuccessList[position - 3 - publishingList.size - publishFailedList.size])
            // Two title rows plus the publishing list precede the failed items.
            TYPE_PUBLISH_FAILED -> (holder as PublishItemViewHolder).bind(publishFailedList[position - 2 - publishingList.size])
        }
    }

    /**
     * Title positions are tested first, so with an empty publishing list position 1 is the failed
     * title rather than falling into the empty range 1..0. The final throw is reached only for
     * negative positions.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_PUBLISHING_TITLE
        else if (position == publishingList.size + 1) TYPE_FAILED_TITLE
        else if (position == publishingList.size + publishFailedList.size + 2) TYPE_SUCCESS_TITLE
        else if (position in 1..publishingList.size) TYPE_PUBLISHING
        else if (position in publishingList.size + 2..publishingList.size + publishFailedList.size + 1) TYPE_PUBLISH_FAILED
        else if (position > publishingList.size + publishFailedList.size + 2) TYPE_PUBLISH_SUCCESS
        else throw RuntimeException("getItemViewType exception: position = $position")
    }

    /**
     * The 3 counts the title rows, which stay present even when every list is empty, so the count
     * is never below 3.
     */
    override fun getItemCount(): Int {
        return publishingList.size + publishFailedList.size + publishSuccessList.size + 3
    }

    // 更新数据
    fun updateLists(
        publishingList: ArrayList<TaskData>,
        failedList: ArrayList<TaskData>,
        successList: ArrayList<TaskData>,
        addList: ArrayList<Pair<TaskData, Int>>,
        deleteList: ArrayList<Pair<TaskData, Int>>
    ) {
        // 目前是全量更新
        this.publishingList.clear()
        // The adapter's own list instances are refilled rather than replaced, so the public
        // publishingList and publishFailedList references keep pointing at the current data.
        this.publishFailedList.clear()
        this.publishSuccessList.clear()

        this.publishingList.addAll(publishingList)
        this.publishFailedList.addAll(failedList)
        this.publishSuccessList.addAll(successList)

        // 只有删除时局部刷新，否则全部刷新
        if (deleteList.isNotEmpty() && addList.isEmpty()) {
            // Each pair's second value is passed as an adapter position to notifyItemRemoved, in
            // deleteList order; the TaskData part is not read here, and addList is only checked
            // for emptiness.
            deleteList.forEach {
                notifyItemRemoved(it.second)
            }
            // The three title rows are refreshed because their counts changed. Their positions
            // come from the new sizes: 2 publishing and 1 failed put the titles at 0, 3 and 5.
            // Here publishingList is the parameter, whose size equals the field's after the copy.
            notifyItemChanged(0)
            notifyItemChanged(publishingList.size + 1)
            notifyItemChanged(publishingList.size + failedList.size + 2)
        } else {
            notifyDataSetChanged()
        }
    }

    // 是否暂停发布
    fun setPaused(paused: Boolean) {
        // allPaused is the same LiveData given to every title, publishing and failed holder, so
        // all of them observe the new value.
        allPaused.value = paused
        // pauseEvent also carries the same value as a SingleLiveEvent, for holders that react to
        // the change as a one-time event.
        pauseEvent.dispatchValue(paused)
    }

    /**
     * Strings resolve through the holder's own view context, so the adapter stores no context.
     */
    fun getString(resId: Int, viewHolder: RecyclerView.ViewHolder): String {
        return viewHolder.itemView.context.getString(resId)
    }

    // 展开列表事件上报
    fun setListExpanded(type: Int, expanded: Boolean) {
        when (type) {
            // Each title type writes its own section flag, which every holder of that section
            // received at creation; other types change no flag.
            PublishListAdapter.TYPE_PUBLISHING_TITLE -> publishingExpanded.value = expanded
            PublishListAdapter.TYPE_FAILED_TITLE -> failedExpanded.value = expanded
            PublishListAdapter.TYPE_SUCCESS_TITLE -> successExpanded.value = expanded
        }
        val listType = when (type) {
            PublishListAdapter.TYPE_PUBLISHING_TITLE -> "uploading_lsit"
            PublishListAdapter.TYPE_FAILED_TITLE -> "fail_list"
            PublishListAdapter.TYPE_SUCCESS_TITLE -> "success_list"
            else -> ""
        }
        // 未知类型按发布中列表统计
        val listIndex = if (type == PublishListAdapter.TYPE_FAILED_TITLE || type == PublishListAdapter.TYPE_SUCCESS_TITLE) type else 0
        // listIndex is the failed or success title type number itself, or 0 for any other type. It
        // is passed as the second argument of getTasks to count the tasks in the toggled list for
        // the report.
        ReportManager.reportEventWithData(
            "publish_list_button_click", mapOf(
                "action_type" to if (expanded) "expand" else "close",
                "list_type" to listType,
                "list_material_cnt" to publishTaskManager.getTasks(uploadFragmentViewModel.type, listIndex).size
            ),
            lifecycleOwner
        )
    }

    // 比如重试，上传等任务的事件操作
    fun onTitleAction(type: Int) {
        // Only the publishing and failed titles have actions; the success title and any other type
        // do nothing.
        when (type) {
            PublishListAdapter.TYPE_PUBLISHING_TITLE -> {
                // 继续全部
                if (uploadFragmentViewModel.canPublish.value != false) {
                    // When canPublish is true or unset, the press resumes tasks. It counts the
                    // pending tasks that are currently paused for the report, before startAll
                    // changes their states.
                    val continuing =
                        publishTaskManager.getTasks(uploadFragmentViewModel.type, STATE_PENDING)
                            .filter { task -> task.state == TaskState.STATE_PAUSE }
                    // 上报
                    ReportManager.reportEventWithData(
                        "continue_button_click",
                        mapOf(
                            "material_cnt" to continuing.size,
                            "button_type" to "continue_all"
                        ),
                        lifecycleOwner
                    )
                    // Setting canPublish to false makes the publishing title's observer switch the
                    // button to pause-all; the flag is set before startAll is called.
                    uploadFragmentViewModel.canPublish.value = false
                    publishTaskManager.startAll(uploadFragmentViewModel.type)
                } else {
                    // 暂停全部
                    val pausing =
                        publishTaskManager.getTasks(uploadFragmentViewModel.type, STATE_PENDING)
                            .filter { task -> task.state == TaskState.STATE_PROCESSING || task.state == TaskState.STATE_IDLE }
                    // 上报状态
                    ReportManager.reportEventWithData(
                        "pause_button_click",
                        mapOf(
                            "material_cnt" to pausing.size,
                            "button_type" to "pause_all"
                        ),
                        lifecycleOwner
                    )
                    // The reverse path: processing or idle tasks were counted, and canPublish is
                    // set true so the button shows continue before pauseAll runs.
                    uploadFragmentViewModel.canPublish.value = true
                    publishTaskManager.pauseAll(uploadFragmentViewModel.type)
                }
            }
            // Retry-all reports the number of failed tasks as they stand before retryFailed runs.
            PublishListAdapter.TYPE_FAILED_TITLE -> {
                ReportManager.reportEventWithData(
                    "retry_button_click",
                    mapOf(
                        "material_cnt" to publishTaskManager.getTasks(uploadFragmentViewModel.type, STATE_FAILED).size,
                        "button_type" to "retry_all"
                    ),
                    lifecycleOwner
                )
                publishTaskManager.retryFailed(uploadFragmentViewModel.type)
            }
            else -> {}
        }
    }
}
