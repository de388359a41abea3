/*
 * Draws a waveform as a filled shape mirrored about the view's vertical center. onMeasure sizes
 * the view and derives the x scale, y scale and sampling step from waves, and onDraw uses them.
 * Because of this, changes to waves, waveWidth or waveHeight request a new layout.
 */
package com.bytedance.heycan.editor.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.bytedance.heycan.editor.effect.Wave2

@SuppressLint("ViewConstructor")
class WaveView(context: Context) : View(context) {

    private lateinit var mPaint: Paint

    var waves: List<Wave2> = mutableListOf(Wave2(0, 0))
        set(value) {
            // Empty lists are ignored, so waves keeps at least one sample for onMeasure and
            // getMaxValue to index.
            if (value.isNotEmpty()) {
                field = value
                requestLayout()
            }
        }

    var waveWidth = 0
        set(value) {
            field = value
            requestLayout()
        }

    var waveHeight = 0
        set(value) {
            field = value
            requestLayout()
        }
    var useInterval = false
    var waveOffset = 0

    private var centerY = 0f
    private var xScale = 0.0
    private var yScale = 0.0

    private var step = 1

    init {
        initPaint()
    }

    private fun initPaint() {
        mPaint = Paint()
        mPaint.setARGB(255, 0x51, 0xC7, 0xB1)
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = resolveSize(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec)
        if (useInterval) {
            // In interval mode the width is 1.5 dp per sample; for example, 200 samples at density
            // 2 give 600 px.
            val width = waves.size * 1.5f * Resources.getSystem().displayMetrics.density
            setMeasuredDimension(width.toInt(), height)
        } else {
            setMeasuredDimension(waveWidth + waveOffset * 2, waveHeight)
        }

        val newHeight = measuredHeight

        centerY = (newHeight / 2).toFloat()

        // Maps time to pixels so the last sample lands at waveWidth; for example, waveWidth 400
        // and a last time of 2000 ms give 0.2 px per ms.
        xScale = waveWidth.toDouble() / waves[waves.size - 1].timeMs

        // sample every n-th point so that roughly one point is drawn per two pixels
        step = if (waveWidth / 2 > 0 && waves.size >= (waveWidth / 2)) {
            // For example, 1000 samples and waveWidth 400 give a step of 1000 / 200 = 5.
            waves.size / (waveWidth / 2)
        } else {
            1
        }

        // Scales values so the largest sampled value reaches half the height.
        yScale = newHeight.toDouble() / 2 / getMaxValue()
    }

    private fun getMaxValue(): Int {
        var max = waves[0].value
        for (i in waves.indices step step) {
            max = max.coerceAtLeast(waves[i].value)
        }
        return max
    }

    private fun getPointX(index: Int): Float {
        return (waves[index].timeMs * xScale).toFloat()
    }

    private fun getPointY(index: Int): Float {
        return (waves[index].value * yScale).toFloat()
    }

    private fun drawWaves(canvas: Canvas) {
        // Pass 0 traces the half below centerY and pass 1 mirrors it above, each as its own closed
        // path.
        repeat(2) { up ->
            val path = Path()
            path.moveTo(waveOffset.toFloat(), centerY)

            for (i in waves.indices step step) {
                val x = getPointX(i)
                val y = getPointY(i)
                // Values under 3 px, or NaN when the max is zero, become 3 so silent stretches
                // still show a thin band.
                val yLimit = if (y < 3 || y.isNaN()) 3f else y
                if (up == 0) {
                    path.lineTo(waveOffset + x, centerY + yLimit)
                } else {
                    path.lineTo(waveOffset + x, centerY - yLimit)
                }
            }

            path.lineTo((waveOffset + waveWidth).toFloat(), centerY)
            path.close()
            canvas.drawPath(path, mPaint)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawWaves(canvas)
    }
}
