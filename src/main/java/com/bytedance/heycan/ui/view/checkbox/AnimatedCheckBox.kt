/*
 * A check box that plays a shrink-and-grow pulse on its image when toggled, keeping its logical
 * checked state apart from the drawn one. toggle sets toggling, and setChecked then stores the new
 * value in innerChecked but holds the platform state back. The wrapped drawable from
 * setButtonDrawable applies the held-back state and clears toggling when its shrink half ends.
 * isChecked and the checked-change listener follow innerChecked, so they run ahead of the picture.
 */
package com.bytedance.heycan.ui.view.checkbox

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.view.ViewCompat
import java.lang.reflect.Field

@SuppressLint("DiscouragedPrivateApi", "NewApi", "ResourceType", "PrivateApi")
open class AnimatedCheckBox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs) {

    /**
     * During a toggle this already holds the new value, while the platform state keeps the old one
     * until the drawable's callback runs.
     */
    protected var innerChecked: Boolean = false
    private var buttonDrawable: Drawable? = null
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null
    var onToggleListener: ((Boolean) -> Unit)? = null
    var onClickListener: (() -> Boolean)? = null

    /**
     * True from toggle until the drawable's shrink half ends. While it is set, setChecked does not
     * touch the platform state.
     */
    var toggling: Boolean = false
        protected set

    private var transformedField: Field? = null
    private val isRtl: Boolean
        get() = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL

    init {
        gravity = Gravity.CENTER

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            runCatching {
                transformedField = TextView::class.java.getDeclaredField("mTransformed").also {
                    it.isAccessible = true
                }
            }
        }
    }

    /**
     * A non-null drawable is wrapped so that toggle can animate it. The wrapper's callback is the
     * only place a held-back toggle reaches the platform state.
     */
    override fun setButtonDrawable(buttonDrawable: Drawable?) {
        if (buttonDrawable == null) {
            this.buttonDrawable = buttonDrawable
            setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null)
        } else {
            val animatedDrawable = CheckAnimationDrawable(buttonDrawable) {
                super.setChecked(innerChecked)
                toggling = false
            }
            this.buttonDrawable = animatedDrawable
            setCompoundDrawablesWithIntrinsicBounds(animatedDrawable, null, null, null)
        }
    }

    override fun onDraw(canvas: Canvas) {
        buttonDrawable?.run {
            // The hotspot follows the drawn image. For example, with a view 100 high and an image
            // 40 high, centred gravity gives top 30 and bottom 70.
            val top = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.CENTER_VERTICAL -> (height - intrinsicHeight) / 2
                Gravity.BOTTOM -> (height - intrinsicHeight)
                else -> 0
            }
            val right = if (isRtl) width else intrinsicWidth
            val left = paddingStart + (if (isRtl) width - intrinsicWidth else 0)
            val bottom = intrinsicHeight + top
            background?.setHotspotBounds(left, top, right + paddingStart, bottom)
        }
        super.onDraw(canvas)
    }

    override fun toggle() {
        toggling = true
        super.toggle()
        onToggleListener?.invoke(isChecked)
        (buttonDrawable as? CheckAnimationDrawable)?.start()
    }

    override fun performClick(): Boolean {
        // A listener that returns false consumes the click and skips super.performClick, so no
        // toggle happens.
        return if (onClickListener?.invoke() == false) {
            true
        } else {
            super.performClick()
        }
    }

    override fun isChecked(): Boolean {
        return innerChecked
    }

    override fun setChecked(checked: Boolean) {
        innerChecked = checked
        // The listener fires on every call, even when the value is unchanged, and before the
        // platform state updates.
        checkedChangeListener?.onCheckedChanged(this, isChecked)

        if (!toggling) {
            super.setChecked(checked)
        }
    }

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        // The listener is stored here and not passed up, so the platform never calls it.
        checkedChangeListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Gives the hidden transformed text a value before the first measure on older platforms
        runCatching {
            val tf = transformedField
            if (tf != null) {
                if (tf.get(this) == null) {
                    tf.set(this, "")
                }
            }
        }
        // The field is cleared after the first pass, so the reflective write runs at most once per
        // view; failures are swallowed by runCatching.
        transformedField = null
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
