/*
 * Base row holder for the upload list: it shows a task's cover and title, and animates the row
 * height when the host's expanded LiveData changes. When a checkbox, its visibility LiveData, a
 * show event, a lifecycle owner and an item layout are all supplied, it also slides the row
 * content right and fades the checkbox in on the show event. It keeps the task's checked flag
 * matched to checkbox changes and row taps. The private expanded flag is shared by the animation
 * observer and bind, so recycled rows get the right height without animating. Subclasses call
 * super.bind, then set their own views.
 */
package com.bytedance.heycan.publish.upload.status

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.ui.view.checkbox.AnimatedCheckBox
import java.io.File

/**
 * Description: 素材列表元素基类，提供编辑状态、批量发布状态的UI切换
 *
 */
abstract class PublishItemViewHolder(
    parent: View,
    itemView: View,
    expandedLiveData: LiveData<Boolean>,
    val checkBox: AnimatedCheckBox?,
    private val checkBoxShow: LiveData<Boolean>?,
    showCheckBoxEvent: SingleLiveEvent<Boolean>?,
    lifecycleOwner: LifecycleOwner?
) : UploadViewHolder(itemView) {

    /**
     * Cover and title must exist in every row layout, or the !! throws at construction;
     * item_layout is optional, and without it no checkbox behaviour is wired.
     */
    private val coverImage: ImageView = itemView.findViewById<ImageView>(R.id.cover_image)!!
    private val titleText: TextView = itemView.findViewById<TextView>(R.id.title_text)!!
    val itemLayout: View? = itemView.findViewById(R.id.item_layout)

    // 当前绑定的Task
    var currentTask: TaskData? = null

    // 当前expand状态
    private var expanded = true

    /**
     * Called after a checkbox change or a row tap has updated the bound task's checked flag.
     */
    var onCheckChanged: (() -> Unit)? = null

    /**
     * The item view's context must be a BaseActivity, or the cast in the observer setup throws.
     */
    init {
        // 监听寄主host的expand状态改变，播放动画
        expandedLiveData.observe(itemView.context as BaseActivity, Observer {
            onExpandedChanged(it)
        })
        // All four must be present, so SimpleItemViewHolder, which passes nulls, gets only the
        // expand animation.
        if (showCheckBoxEvent != null && lifecycleOwner != null && checkBox != null && itemLayout != null) {
            // 监听checkbox显示事件，item layout内容右移，checkbox显示
            showCheckBoxEvent.observe(lifecycleOwner, Observer {
                onCheckBoxShowChanged(it)
            })

            // 监听checkbox状态改变，修改task状态
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                currentTask?.apply {
                    checked = isChecked
                    onCheckChanged?.invoke()
                }
            }

            // 手动勾选，task状态联动
            itemView.setOnClickListener {
                // 只有显示勾选框时，才支持手动勾选
                if (checkBoxShow?.value == true) {
                    // A tap does nothing when no task is bound.
                    currentTask?.apply {
                        // The task flag is flipped first and the checkbox toggled to match, so
                        // both show the same state before listeners are told.
                        checked = !checked
                        checkBox.toggle()
                        onCheckChanged?.invoke()
                    }
                }
            }
            // Content starts unshifted; bind later moves it to -41dp if checkboxes are already
            // shown.
            itemLayout.scrollX = dp(0)
        }
    }

    /**
     * Returns early when the state is unchanged; since expanded starts true, a first emission of
     * true plays no animation. For false, the height animates from 74dp to 0 over 100 ms.
     */
    private fun onExpandedChanged(expand: Boolean?) {
        if (this.expanded == expand) {
            return
        }
        this.expanded = expand!!
        val anim =
            if (expand) ValueAnimator.ofInt(0, dp(74)) else ValueAnimator.ofInt(dp(74), 0)
        // Set visible even when collapsing, because bind may have set GONE; at the end of a
        // collapse, height 0 keeps the row hidden.
        itemView.visibility = View.VISIBLE
        anim.duration = 100
        // Each frame writes the height straight into the current layout params and requests a new
        // layout.
        anim.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            itemView.layoutParams.height = value
            itemView.requestLayout()
        }
        anim.start()
    }

    /**
     * Progress runs from 0 to 1 over 300 ms and shifts content by -41dp times progress, so 0.5
     * gives about -20.5dp.
     */
    private fun onCheckBoxShowChanged(show: Boolean) {
        val anim =
            if (show) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        anim.duration = 300
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.addUpdateListener { animation ->
            val value = animation.animatedValue as Float

            // itemLayout内容向右移动, 移动距离从0开始
            itemLayout!!.scrollX = (-dp(41) * value).toInt()

            // checkbox缩放、透明度从0开始动画
            if (show) {
                // When showing, the checkbox grows only during the first half. Progress 0.25 gives
                // alpha and scale 0.5, and from 0.5 on it is fully shown. When hiding, it vanishes
                // on the first frame while the content slides back.
                if (value <= 0.5) {
                    val trueValue = value * 2
                    checkBox!!.alpha = trueValue
                    checkBox.scaleX = trueValue
                    checkBox.scaleY = trueValue
                } else {
                    checkBox!!.alpha = 1f
                    checkBox.scaleX = 1f
                    checkBox.scaleY = 1f
                }
            } else {
                checkBox!!.alpha = 0f
                checkBox.scaleX = 0f
                checkBox.scaleY = 0f
            }
        }
        anim.start()

        // 隐藏checkbox时，重置
        if (!show) {
            // This reset runs as soon as the hide animation starts. It clears both checkbox and
            // task flag, so no hidden row stays selected.
            checkBox!!.setChecked(false)
            currentTask?.checked = false
        }
    }

    /**
     * Stores the task first so click and checkbox listeners act on it, then fills the cover,
     * title, height, check state and shift.
     */
    open fun bind(taskData: TaskData) {
        currentTask = taskData
        // 音频素材使用固定封面
        if (taskData.data.type == 2) {
            Glide.with(coverImage).load(R.drawable.ic_audio_cover).dontAnimate().into(coverImage)
        } else {
            // Prefers an editor thumbnail at filesDir/editor_thumb/<key>.png when that file
            // exists; otherwise it loads the media path.
            var imageSource = taskData.data.path
            val path =
                PublishConfig.application.filesDir.absolutePath + "/editor_thumb/" + taskData.data.key + ".png"
            if (File(path).exists()) {
                imageSource = path
            }
            Glide.with(coverImage).load(imageSource).dontAnimate().into(coverImage)
        }
        titleText.text = taskData.data.title
        // Height is set directly from the current expanded flag, so a recycled view never keeps a
        // mid-animation height.
        if (expanded) {
            itemView.layoutParams.height = dp(74)
            itemView.visibility = View.VISIBLE
        } else {
            itemView.layoutParams.height = 0
            itemView.visibility = View.GONE
        }
        checkBox?.setChecked(taskData.checked)
        // When checkbox visibility has no value yet, the scroll offset is left as it is.
        if (checkBoxShow?.value != null && itemLayout != null) {
            if (checkBoxShow.value!!) {
                itemLayout.scrollX = dp(-41)
            } else {
                itemLayout.scrollX = dp(0)
            }
        }
    }
}
