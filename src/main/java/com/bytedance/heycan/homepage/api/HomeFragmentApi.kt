/*
 * Describes a host-supplied page that builds a PlainFragment from a name and a Context, then takes
 * refreshes, parameter updates, fragment listeners and a release.
 */
package com.bytedance.heycan.homepage.api

import android.content.Context
import com.bytedance.heycan.ui.base.PlainFragment
import java.util.HashMap

interface HomeFragmentApi {

    /**
     * 创建Fragment
     */
    fun createFragment(plainName: String, context: Context): PlainFragment

    /**
     * 刷新数据
     */
    fun refresh()

    fun updateParams(parameter: HashMap<String, String>)

    fun addFragmentListener(listener: (PlainFragment) -> Unit)

    fun release()
}
