/*
 * Shows a list of label strings as wrapping chips, or a hint text when the list is empty. setData
 * chooses between the hint and the chip list and pushes the names into the adapter. Because
 * onInterceptTouchEvent claims every touch, gestures go to this view rather than its children, and
 * taps surface as clicks on this view through performClick.
 */
package com.bytedance.heycan.publish.label.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.heycan.R
import com.bytedance.heycan.publish.label.adapter.LabelAdapter
import com.bytedance.heycan.publish.label.adapter.ReportPosition
import com.bytedance.heycan.publish.label.model.LabelInfo
import com.bytedance.heycan.ui.dp
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

class LabelSettingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private val hintView: TextView
    private val selectedList: RecyclerView

    private val labelAdapter: LabelAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_tag, this)

        setPadding(0, dp(8), 0, dp(8))

        hintView = findViewById<TextView>(R.id.label_default_hint)!!
        selectedList = findViewById<RecyclerView>(R.id.rv_selected)!!

        // A row-direction flexbox with wrapping lays chips out left to right and starts a new line
        // when a row is full.
        val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW).also {
            it.flexWrap = FlexWrap.WRAP
        }
        // The adapter starts with an empty list; setData fills it later.
        labelAdapter = LabelAdapter(mutableListOf(), ReportPosition.PublishEdit)
        labelAdapter.setHasStableIds(true)
        selectedList.adapter = labelAdapter
        selectedList.layoutManager = layoutManager

        // Turns a finger lift on the list into a click on this view; returning false leaves the
        // event to the list's own handling.
        selectedList.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                performClick()
            }
            false
        }
    }

    fun setData(data: List<String>) {
        // With an empty list the adapter is not updated, so it keeps whatever names it held before
        // while hidden.
        if (data.isEmpty()) {
            hintView.visibility = View.VISIBLE
            selectedList.visibility = View.GONE
        } else {
            hintView.visibility = View.GONE
            selectedList.visibility = View.VISIBLE
            // A new click listener replaces the previous one on every non-empty call.
            labelAdapter.onItemClick = LabelClickListener()
            labelAdapter.updateLabelNames(data)
        }
    }

    /**
     * Returning true intercepts every touch, including the first down event, so the touches go to
     * this view's own handling instead of the child list.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    private inner class LabelClickListener : (View, LabelInfo) -> Unit {

        override fun invoke(view: View, label: LabelInfo) {
            onLabelClick(view, label)
        }

        /**
         * Flips only the tapped chip view's selected look and reports a click on this view; the
         * LabelInfo object is left unchanged.
         */
        fun onLabelClick(view: View, label: LabelInfo) {
            view.isSelected = !view.isSelected
            performClick()
        }

    }

}
