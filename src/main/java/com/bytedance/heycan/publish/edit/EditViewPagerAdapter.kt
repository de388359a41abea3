/*
 * Feeds a ViewPager2 with one fragment per loaded media plus an optional add page. Only the first
 * loadedCount medias get pages: replaceMedias starts the window at 3 and loadMore widens it by 3.
 * Page ids come from media keys, and the adapter pools views by type string for the fragments it
 * creates.
 */
package com.bytedance.heycan.publish.edit

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bytedance.heycan.publish.PublishViewModel
import com.bytedance.heycan.publish.data.Media

/**
 * Pages of the publish screen: one edit page per media, by media type, and a trailing add page
 * while adding is enabled and fewer than 20 medias are shown. Pages are created in a window that
 * loadMore widens, and the edit pages share their inflated views through this adapter.
 */
class EditViewPagerAdapter(
    activity: FragmentActivity,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle), BaseAudioFragment.EditListener {

    /**
     * Comes from the activity's ViewModelProvider, so it is the same instance other code scoped to
     * that activity gets.
     */
    private val publishViewModel = ViewModelProvider(activity).get(PublishViewModel::class.java)
    private val medias = ArrayList<Media>()
    /**
     * Number of medias that have pages, kept between 0 and medias.size.
     */
    private var loadedCount = 0
    private val viewPool = HashMap<String, ArrayList<View>>()

    fun replaceMedias(list: List<Media>) {
        medias.clear()
        medias.addAll(list)
        loadedCount = minOf(medias.size, LOAD_STEP)
        notifyDataSetChanged()
    }

    fun insertMedias(index: Int, list: List<Media>) {
        medias.addAll(index, list)
        // With 10 medias and 3 loaded, inserting 2 at 6 gives 8. The count cannot pass
        // medias.size, since addAll rejects an index past the end.
        loadedCount = maxOf(loadedCount, index) + list.size
        notifyDataSetChanged()
    }

    /**
     * The media at index was removed from the view model; its page goes too.
     */
    fun refreshPage(index: Int) {
        if (index !in medias.indices) return
        medias.removeAt(index)
        // Shrinking the window keeps the same later medias loaded.
        if (index < loadedCount) loadedCount--
        notifyDataSetChanged()
    }

    fun loadMore() {
        if (loadedCount >= medias.size) return
        loadedCount = minOf(medias.size, loadedCount + LOAD_STEP)
        notifyDataSetChanged()
    }

    fun clearViews() {
        viewPool.clear()
    }

    /**
     * A null enabled counts as false, and the page waits until every media is loaded.
     */
    private fun hasAddPage(): Boolean =
        publishViewModel.enabled.value == true && loadedCount == medias.size && medias.size < MAX_MEDIA_COUNT

    override fun getItemCount(): Int = loadedCount + if (hasAddPage()) 1 else 0

    override fun getItemId(position: Int): Long =
        if (position < loadedCount) medias[position].key else ADD_PAGE_ID

    /**
     * Must agree with getItemId so FragmentStateAdapter keeps fragments whose ids are still
     * present and drops the rest.
     */
    override fun containsItem(itemId: Long): Boolean =
        (itemId == ADD_PAGE_ID && hasAddPage()) || medias.take(loadedCount).any { it.key == itemId }

    override fun createFragment(position: Int): Fragment {
        if (position >= loadedCount) return AddMediaFragment()
        val media = medias[position]
        // Type 1 gives video, 2 audio, 3 text template, and any other type the image page.
        val fragment: BaseAudioFragment<*, *> = when (media.type) {
            1 -> VideoMediaPublishEditFragment.newInstance(media)
            2 -> AudioEditFragment.newInstance(media)
            3 -> TextTemplateMediaEditFragment.newInstance(media)
            else -> ImageMediaEditFragment.newInstance(media)
        }
        fragment.setViewCreator(this)
        return fragment
    }

    /**
     * Hands out the most recently pooled view of that type, or null when none is pooled.
     */
    override fun createView(viewType: String): View? = viewPool[viewType]?.removeLastOrNull()

    override fun recycleView(viewType: String, view: View) {
        viewPool.getOrPut(viewType) { ArrayList() }.add(view)
    }

    companion object {
        private const val LOAD_STEP = 3
        private const val MAX_MEDIA_COUNT = 20
        private const val ADD_PAGE_ID = Long.MIN_VALUE
    }
}
