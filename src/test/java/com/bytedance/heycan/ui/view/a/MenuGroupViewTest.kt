/*
 * Checks MenuGroupView's builder lambda and MenuItemView's layout attributes. The builder sets a
 * group title and adds items and a divider in order. The test then finds the views those calls
 * produced and checks their text, visibility, clicks and switch callback. The second test builds
 * one item from an attribute set, as a layout would.
 */
package com.bytedance.heycan.ui.view.a

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuGroupViewTest {

    @Test
    fun buildsTheMenuItsCallerDescribes() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var clicks = 0
        var switchedTo: Boolean? = null
        // The lambda is applied to the group and ends by returning it.
        val group = MenuGroupView(activity) {
            title = "Account"
            addItem {
                title = "Edit profile"
                // An empty subtitle hides the subtitle view, as checked below.
                subtitle = ""
                rightText = "3 new"
                onMenuClickListener = { clicks++ }
            }
            addDivider()
            addItem {
                title = "Save drafts"
                showArrow = false
                showSwitch = true
                switchInterface = { switchedTo = it }
            }
            this
        }
        activity.setContentView(group)

        val items = group.findViewById<ViewGroup>(R.id.item_layout)!!
        // Two items plus the divider give three children, with the divider at index 1, so the
        // second item is child 2.
        assertEquals(3, items.childCount)
        assertEquals(View.VISIBLE, group.findViewById<View>(R.id.group_title)!!.visibility)
        val profile = items.getChildAt(0) as MenuItemView
        assertEquals("Edit profile", profile.findViewById<TextView>(R.id.title_text)!!.text.toString())
        assertEquals(View.GONE, profile.findViewById<View>(R.id.subtitle_text)!!.visibility)
        assertEquals("3 new", profile.findViewById<TextView>(R.id.right_tv)!!.text.toString())
        profile.performClick()
        assertEquals(1, clicks)

        val drafts = items.getChildAt(2) as MenuItemView
        assertEquals(View.GONE, drafts.findViewById<View>(R.id.menu_arrow)!!.visibility)
        // Setting the switch in code also fires switchInterface with the new value.
        drafts.setSwitchChecked(true)
        assertEquals(true, switchedTo)
        assertEquals(true, drafts.findViewById<SwitchMaterial>(R.id.menu_switch)!!.isChecked)
    }

    @Test
    fun anItemDeclaredInALayoutReadsItsAttributes() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.title, "Clear cache")
            .addAttribute(R.attr.subtitle, "12 MB")
            .addAttribute(R.attr.showArrow, "false")
            .addAttribute(R.attr.showSwitch, "true")
            .build()
        val item = MenuItemView(activity, attrs)
        assertEquals("Clear cache", item.findViewById<TextView>(R.id.title_text)!!.text.toString())
        assertEquals("12 MB", item.findViewById<TextView>(R.id.subtitle_text)!!.text.toString())
        assertEquals(View.GONE, item.findViewById<View>(R.id.menu_arrow)!!.visibility)
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.menu_switch)!!.visibility)
    }
}
