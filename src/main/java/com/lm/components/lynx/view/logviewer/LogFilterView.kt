/*
 * A row of check boxes, one per event type in ordinal order, that reports the full list of checked
 * types through onFilterChange after every toggle. Child index and type ordinal must stay aligned,
 * since onCheckedChanged and setTypesChecked both map between them by position.
 */
package com.lm.components.lynx.view.logviewer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.core.view.children
import com.lm.components.lynx.debug.events.EventType

class LogFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr), CompoundButton.OnCheckedChangeListener {

    init {
        EventType.values().forEach {
            addView(createCheckBox(it))
        }
    }

    private fun createCheckBox(item: EventType): View {
        return CheckBox(context).also {
            it.text = item.name
            it.setOnCheckedChangeListener(this)
        }
    }

    var onFilterChange: ((filter: List<EventType>) -> Unit)? = null

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // E.g. with boxes 0 and 2 checked, the callback receives values()[0] and values()[2], in
        // that order.
        onFilterChange?.invoke(children.mapIndexedNotNull { index, view ->
            if ((view as? CheckBox)?.isChecked == true) EventType.values().getOrNull(index) else null
        }.toList())
    }

    fun setTypesChecked(checked: Boolean, vararg types: EventType) {
        // Each box whose state actually changes fires onCheckedChanged, so the callback can run
        // once per changed type.
        types.map { getChildAt(it.ordinal) as CheckBox }.forEach {
            it.isChecked = checked
        }
    }
}
