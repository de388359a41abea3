/*
 * Checks two custom views on a fresh activity. RoundBackgroundTextView turns its layout attributes
 * into a GradientDrawable background and a press-effect flag. AnimatedCheckBox toggles on click
 * and reports each toggle, unless its onClickListener returns false.
 */
package com.bytedance.heycan.ui.view

import android.graphics.drawable.GradientDrawable
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.view.checkbox.AnimatedCheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomViewsTest {
    /**
     * A getter, not a stored field: each use builds and sets up a new activity.
     */
    private val activity get() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun aRoundBackgroundViewDrawsTheColourAndRadiusItsLayoutGives() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.roundBackgroundColor, "#FF336699")
            .addAttribute(R.attr.roundBackgroundRadius, "8px")
            .addAttribute(R.attr.enablePressEffect, "true")
            .build()
        val view = RoundBackgroundTextView(activity, attrs)
        val background = view.background as GradientDrawable
        assertEquals(0xFF336699.toInt(), background.color!!.defaultColor)
        // An 8px value is raw pixels with no density scaling, so the corner radius is exactly 8.
        assertEquals(8f, background.cornerRadius)
        assertTrue(view.enablePressEffect)
        // without the attribute the press effect stays off
        assertFalse(RoundBackgroundTextView(activity, Robolectric.buildAttributeSet().build()).enablePressEffect)
    }

    @Test
    fun theCheckBoxTogglesOnClickUnlessItsClickListenerSaysNo() {
        val box = AnimatedCheckBox(activity, null)
        val toggles = mutableListOf<Boolean>()
        box.onToggleListener = { toggles.add(it) }
        box.performClick()
        assertEquals(listOf(true), toggles)
        assertTrue(box.isChecked)

        // A listener that returns false vetoes the click: no toggle is reported and the box stays
        // checked.
        box.onClickListener = { false }
        box.performClick()
        assertEquals(listOf(true), toggles)
        assertTrue(box.isChecked)
    }
}
