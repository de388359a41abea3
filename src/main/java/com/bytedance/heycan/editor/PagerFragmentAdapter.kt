/*
 * Gives a pager a list of fragments that can be replaced as a whole. setFragments swaps the list
 * and notifies the pager, and each position indexes straight into that list.
 */
package com.bytedance.heycan.editor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagerFragmentAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
    private val fragments = arrayListOf<Fragment>()
    fun setFragments(fgs: ArrayList<Fragment>) {
        fragments.clear()
        fragments.addAll(fgs)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position];
    }

    override fun getCount(): Int {
        return fragments.size;
    }

    /**
     * The item id comes from the fragment's hash code, not from its position.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong();
    }
}
