/*
 * Checks that each row of the personal info screen opens its page through the web router in
 * AccountDependencies. Rows are checked in screen order, each with the flag the router is given.
 */
package com.bytedance.heycan.account.setting

import android.view.View
import android.view.ViewGroup
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.ui.view.a.MenuItemView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersonalInfoActivityTest {

    @Test
    fun eachRowOpensItsPageThroughTheWebRouter() {
        val pages = mutableListOf<Pair<String, String>>()
        // The router records url and flag instead of opening anything.
        AccountDependencies.init(RuntimeEnvironment.getApplication())
            .withWebRouter { _, url, flag -> pages.add(url to flag) }
        val activity = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        // Rows are clicked in view-tree order, so the expected list follows the layout's order.
        rows(activity.window.decorView).forEach { it.performClick() }
        // Only the middle row passes flag "1"; the other two pass "0".
        assertEquals(listOf(
            "https://static.example/docs/info_statement.html" to "0",
            "https://account.example/personal_information/information" to "1",
            "https://static.example/docs/third_party_sdk.html" to "0"
        ), pages)
    }

    /**
     * Depth-first collection of MenuItemViews in child order.
     */
    private fun rows(view: View): List<MenuItemView> = when (view) {
        is MenuItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }
}
