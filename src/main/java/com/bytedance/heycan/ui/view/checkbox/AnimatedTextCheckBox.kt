/*
 * A check box that draws its own text centred over the image. The text fades in over 200 ms when
 * the box is toggled on and fades out when toggled off. setText only stores the text for onDraw,
 * and textAlpha carries the fade.
 */
package com.bytedance.heycan.ui.view.checkbox

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AnimatedTextCheckBox(context: Context, attrs: AttributeSet?) : AnimatedCheckBox(context, attrs) {

    private var text: CharSequence? = null
    var textAlpha: Int = 0

    init {
        gravity = Gravity.CENTER
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        this.text = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = this.text
        // Text equal to "0" is skipped. The baseline is textSize*0.85 + (height - textSize)/2, so
        // a textSize of 20 in a view 40 high gives 27.
        if (text != null && text != "0") {
            paint.run {
                alpha = textAlpha
                canvas?.drawText(
                    text,
                    0,
                    text.length,
                    (width - measureText(text.toString())) / 2,
                    textSize * 0.85f + (height - textSize) / 2,
                    this
                )
            }
        }
    }

    override fun toggle() {
        super.toggle()
        // After super.toggle, innerChecked already holds the new value, so it picks the fade
        // direction.
        val animator =
            if (innerChecked) ValueAnimator.ofInt(0, 255) else ValueAnimator.ofInt(255, 0)
        animator.duration = 200
        animator.addUpdateListener {
            textAlpha = it.animatedValue as Int
            invalidate()
        }
        animator.start()
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)

        if (!toggling) {
            // Outside a toggle, the alpha snaps to 255 or 0 with no fade.
            textAlpha = if (checked) 255 else 0
        }
    }
}
