/*
 * Serves a fixed list of UploadFragment pages by index; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
 * only the page currently shown is resumed, while the others stay started.
 */
package com.bytedance.heycan.publish.upload

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class UploadPagerAdapter(
    private val fragments: ArrayList<UploadFragment>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
