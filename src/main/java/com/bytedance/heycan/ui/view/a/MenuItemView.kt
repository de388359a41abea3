/*
 * Renders one menu row, inflated from a layout, with a title, subtitle, right-hand text, arrow and
 * switch. Most properties write straight through to the child views; subtitle and rightText also
 * hide their views when empty. XML attributes are read once in init by position in a fixed
 * attribute array. Switch changes reach switchInterface through the init listener until
 * onSwitchChangedListener is assigned and replaces that listener.
 */
package com.bytedance.heycan.ui.view.a

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.dp
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * 子菜单View
 */
class MenuItemView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private val titleText: TextView
    private val subTitleText: TextView
    private val rightTextView: TextView
    private val arrowView: ImageView
    private val menuSwitch: SwitchMaterial

    var title: CharSequence
        set(value) {
            titleText.text = value
        }
        get() = titleText.text
    var subtitle: CharSequence
        set(value) {
            subTitleText.text = value
            subTitleText.visibility = if (value.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        get() = subTitleText.text
    var rightText: CharSequence
        set(value) {
            rightTextView.text = value
            rightTextView.visibility = if (value.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        get() = rightTextView.text
    /**
     * The getter always returns 0, not the colour that was set; rightTextColor behaves the same
     * way.
     */
    var textColor: Int
        set(color) {
            titleText.setTextColor(color)
        }
        get() {
            return 0
        }
    var rightTextColor: Int
        set(color) {
            rightTextView.setTextColor(color)
        }
        get() {
            return 0
        }
    /**
     * This flag and the subtitle setter both set subTitleText visibility, so whichever is assigned
     * last decides it.
     */
    var showSubTitleText: Boolean = true
        set(value) {
            field = value
            subTitleText.visibility = if (value) View.VISIBLE else View.GONE
        }
    var showArrow: Boolean = true
        set(value) {
            field = value
            arrowView.visibility = if (value) View.VISIBLE else View.GONE
        }
    var showSwitch: Boolean = false
        set(value) {
            field = value
            menuSwitch.visibility = if (value) View.VISIBLE else View.GONE
        }
    /**
     * The setter applies the value to the subtitle view without storing it, so reading this
     * property gives false; switchOnClickListener and onMenuClickListener likewise read back null.
     */
    var singleLine: Boolean = false
        set(value) {
            subTitleText.isSingleLine = value
        }

    var switchOnClickListener: ((View) -> Unit)? = null
        set(value) {
            menuSwitch.setOnClickListener(value)
        }

    /**
     * Assigning this, even to null, replaces the init listener on the switch, so switchInterface
     * stops receiving changes.
     */
    var onSwitchChangedListener: ((compoundButton: CompoundButton, isCheck: Boolean) -> Unit)? = null
        set(value) {
            menuSwitch.setOnCheckedChangeListener(value)
            field = value
        }

    var onMenuClickListener: ((View) -> Unit)? = null
        set(value) {
            setOnClickListener(value)
        }

    /**
     * Setting this changes the left_icon view's layout height, not the row's. The default dp(76)
     * never reaches the icon, because the initializer bypasses the setter.
     */
    var itemHeight = dp(76)
        set(value) {
            field = value
            findViewById<View>(R.id.left_icon)!!.layoutParams.apply {
                height = value
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_menu_item, this)
        titleText = findViewById(R.id.title_text)!!
        subTitleText = findViewById(R.id.subtitle_text)!!
        rightTextView = findViewById(R.id.right_tv)!!
        arrowView = findViewById(R.id.menu_arrow)!!
        menuSwitch = findViewById(R.id.menu_switch)!!
        // switchInterface is read each time the switch changes, so assigning it after construction
        // still takes effect.
        menuSwitch.setOnCheckedChangeListener { _, isCheck ->
            this.switchInterface?.also {
                it.invoke(isCheck)
            }
        }
        // The indices used below are positions in this array: 22 is showArrow, 24 showSwitch, 25
        // subtitle, 26 title and 27 titleColor, all from R.attr.
        context.obtainStyledAttributes(
            attrs,
            intArrayOf(
                android.R.attr.icon,
                android.R.attr.enabled,
                android.R.attr.id,
                android.R.attr.checked,
                android.R.attr.visible,
                android.R.attr.menuCategory,
                android.R.attr.orderInCategory,
                android.R.attr.title,
                android.R.attr.titleCondensed,
                android.R.attr.alphabeticShortcut,
                android.R.attr.numericShortcut,
                android.R.attr.checkable,
                android.R.attr.onClick,
                R.attr.actionLayout,
                R.attr.actionProviderClass,
                R.attr.actionViewClass,
                R.attr.alphabeticModifiers,
                R.attr.contentDescription,
                R.attr.icon,
                R.attr.iconTint,
                R.attr.iconTintMode,
                R.attr.numericModifiers,
                R.attr.showArrow,
                R.attr.showAsAction,
                R.attr.showSwitch,
                R.attr.subtitle,
                R.attr.title,
                R.attr.titleColor,
                R.attr.tooltipText
            )
        ).also {
            // With no XML attributes, as when MenuGroupView passes null, the title is empty and
            // black, the subtitle is hidden, the arrow is shown and the switch is hidden.
            title = it.getString(26) ?: ""
            subtitle = it.getString(25) ?: ""
            showArrow = it.getBoolean(22, true)
            showSwitch = it.getBoolean(24, false)
            textColor = it.getColor(27, Color.BLACK)
        }.run {
            // The TypedArray is recycled only after all five values are read from it.
            recycle()
        }
        // This runs after the parent constructor, so it replaces any background given in the XML
        // attributes.
        background = ResourcesCompat.getDrawable(context.resources, R.drawable.item_background_material_light, null)
    }

    /**
     * Its null initializer runs after init; this is harmless because the listener only reads it on
     * later switch changes.
     */
    var switchInterface: ((checked: Boolean) -> Unit)? = null

    /**
     * If the state actually changes, this fires the checked-change listener, so switchInterface or
     * onSwitchChangedListener runs as if the user had toggled the switch.
     */
    fun setSwitchChecked(checked: Boolean) {
        menuSwitch.isChecked = checked
    }
}
