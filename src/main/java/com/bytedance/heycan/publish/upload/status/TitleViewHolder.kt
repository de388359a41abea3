/*
 * Drives the header row of the upload status list: a tappable status area that flips an expanded
 * flag and rotates an arrow, an optional operation button, and a subtitle. The caller pushes state
 * through update, and checkBoxShow, a LiveData, can also hide the button. The button's visibility
 * depends on both sources: update sets it from the latest operation text, and the observer
 * re-evaluates it whenever checkBox mode changes, using the cached operationText. Row height, not
 * visibility, hides the header when there is nothing to count.
 */
package com.bytedance.heycan.publish.upload.status

import android.animation.ValueAnimator
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.dpToPx

class TitleViewHolder(itemView: View, onExpandChangedListener: (Boolean) -> Unit, onOperationClick: () -> Unit, lifecycleOwner: LifecycleOwner, private val checkBoxShow: MutableLiveData<Boolean>) : UploadViewHolder(itemView) {

    private val statusLayout = itemView.findViewById<View>(R.id.status_layout)!!
    private val statusTextView = itemView.findViewById<TextView>(R.id.status_text)!!
    val operationButton = itemView.findViewById<Button>(R.id.operation_button)!!
    val arrowView = itemView.findViewById<View>(R.id.arrow_view)!!
    private val subtitleTextView = itemView.findViewById<TextView>(R.id.subtitle_text)!!

    /**
     * Starts true, which matches the arrow at rotation 0; each tap flips it before the listener
     * and animation run.
     */
    var expanded = true
    /**
     * Cached so the checkBoxShow observer can tell, long after update, whether there is any
     * operation to show.
     */
    var operationText: String? = null

    init {
        statusLayout.setOnClickListener {
            expanded = !expanded
            onExpandChangedListener(expanded)
            // Always animates between the fixed ends 0 and 180, not from the current rotation.
            // Expanding turns the arrow back to 0 and collapsing turns it to 180.
            val valueAnimator = if (expanded) ValueAnimator.ofFloat(180f, 0f) else ValueAnimator.ofFloat(0f, 180f)
            valueAnimator.duration = 100L
            valueAnimator.addUpdateListener {
                arrowView.rotation = it.animatedValue as Float
            }
            valueAnimator.start()
        }

        operationButton.setOnClickListener {
            onOperationClick()
        }

        // Hides the button while checkboxes are shown or when there is no operation text, and
        // shows it otherwise.
        checkBoxShow.observe(lifecycleOwner, Observer { shown ->
            operationButton.visibility = if (shown || operationText == null) View.GONE else View.VISIBLE
        })
    }

    fun update(count: Int, statusText: String, operationText: String?, subTitle: String? = null) {
        statusTextView.text = statusText
        this.operationText = operationText
        operationButton.text = operationText

        if (operationText == null) {
            operationButton.visibility = View.GONE
        } else if (checkBoxShow.value != true) {
            operationButton.visibility = View.VISIBLE
            operationButton.text = operationText
        }

        // Any positive count gives the row a fixed 38dp height. Zero or a negative value
        // collapses it to height 0 instead of setting GONE.
        if (count > 0) {
            // Forces VISIBLE, because the zero-count branch only shrinks the height and never
            // touches visibility.
            itemView.visibility = View.VISIBLE
            itemView.layoutParams.height = dpToPx(38)
        } else {
            itemView.layoutParams.height = 0
        }

        // A null subTitle clears any earlier subtitle.
        subtitleTextView.text = subTitle
    }
}
