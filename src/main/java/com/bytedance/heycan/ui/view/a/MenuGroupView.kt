/*
 * Builds a vertical menu section from an inflated layout: an optional title above an inner
 * container. The container holds items, nested sub-groups and dividers in the order they are
 * added. Each builder method creates a child, lets an optional lambda configure it, then appends
 * it. itemHeight is copied into each MenuItemView when it is created, so it must be set before
 * addItem to take effect; a sub-group starts with its own default of dp(76).
 */
package com.bytedance.heycan.ui.view.a

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.dp

/**
 * 菜单视图分组View
 */
open class MenuGroupView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val titleView: TextView
    private val itemLayout: LinearLayout
    var itemHeight: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_menu_group, this)
        titleView = findViewById(R.id.group_title)!!
        itemLayout = findViewById(R.id.item_layout)!!
        titleView.visibility = View.GONE
        orientation = VERTICAL
        itemHeight = dp(76)
    }

    /**
     * Starts from the inflated title text; setting null or "" hides the title view, and any other
     * text shows it.
     */
    var title: CharSequence? = titleView.text
        set(value) {
            titleView.text = value
            titleView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
            field = value
        }

    /**
     * The lambda's return value is discarded; only what it does to this group counts.
     */
    constructor(context: Context?, with: MenuGroupView.() -> MenuGroupView) : this(context = context, attrs = null) {
        with.invoke(this)
    }

    fun addSubGroup(label: String? = null, block: (MenuGroupView.() -> Unit)? = null) {
        val subGroup = MenuGroupView(context, null)
        // An empty or null label leaves the sub-group's title hidden, because init already set it
        // GONE.
        if (label != null && label.isNotEmpty()) {
            subGroup.title = label
        }
        block?.invoke(subGroup)
        itemLayout.addView(subGroup)
    }

    fun addItem(block: (MenuItemView.() -> Unit)?) {
        val member = MenuItemView(context, null)
        member.itemHeight = itemHeight
        block?.invoke(member)
        itemLayout.addView(member)
    }

    fun addDivider(color: Int = R.color.div_color) {
        val view = View(context).also {
            it.setBackgroundColor(context.resources.getColor(color))
        }
        itemLayout.addView(
            view, MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, dp(0.2)).also {
                it.leftMargin = dp(24)
                it.rightMargin = dp(24)
            }
        )
    }
}
