/*
 * Keeps one RecyclerView grid per instantiated ViewPager page in viewMap, keyed by page position.
 * Each grid is filled from the current MediaDir's list for that page's mediaTypes entry.
 * updateMediaDir stores a new directory and refreshes every page already created; pages created
 * later are filled in instantiateItem. The callbacks are copied into each page's
 * GalleryItemAdapter when the page is created, so they should be set before pages are
 * instantiated.
 */
package com.bytedance.heycan.mediaselector.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.MediaSelectorViewModel
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.media.MediaDir

/**
 * One page per entry in mediaTypes; each page is a three-column grid showing one media
 * type.
 */
class GalleryPagerAdapter(private val viewModel: MediaSelectorViewModel) : PagerAdapter() {
    private var mediaDir: MediaDir? = null
    /**
     * Entries are added in instantiateItem and removed in destroyItem, so only pages the ViewPager
     * currently holds are refreshed.
     */
    private val viewMap = HashMap<Int, RecyclerView>()
    var selectCallback: ((Media, Boolean) -> Boolean)? = null
    var clickCallback: ((View, Media) -> Unit)? = null

    /**
     * With scroll true, each refreshed page also jumps back to its first item.
     */
    fun updateMediaDir(mediaDir: MediaDir, scroll: Boolean) {
        this.mediaDir = mediaDir
        notifyDataSetChanged()
        viewMap.forEach {
            refreshPage(it.key, scroll)
        }
    }

    private fun refreshPage(position: Int, scroll: Boolean) {
        val recyclerView = viewMap[position] ?: return
        // Pages stay empty until a directory has been set.
        this.mediaDir ?: return

        // A null mediaTypes falls back to 0; a value matching no MediaType leaves the page
        // unchanged.
        when (viewModel.mediaTypes?.get(position) ?: 0) {
            MediaType.IMAGE.value -> {
                val adapter = recyclerView.adapter as GalleryItemAdapter
                // Copies into a new list so the item adapter does not hold the directory's own
                // list.
                val list = ArrayList<Media>()
                list.addAll(this.mediaDir!!.imageList)
                adapter.setItems(list)
                if (scroll) {
                    recyclerView.scrollToPosition(0)
                }
            }
            MediaType.VIDEO.value -> {
                val adapter = recyclerView.adapter as GalleryItemAdapter
                val list = ArrayList<Media>()
                list.addAll(this.mediaDir!!.videoList)
                adapter.setItems(list)
                if (scroll) {
                    recyclerView.scrollToPosition(0)
                }
            }
            MediaType.GIF.value -> {
                val adapter = recyclerView.adapter as GalleryItemAdapter
                val list = ArrayList<Media>()
                list.addAll(this.mediaDir!!.gifList)
                adapter.setItems(list)
                if (scroll) {
                    recyclerView.scrollToPosition(0)
                }
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.layout_gallery, container, false) as RecyclerView
        val adapter = GalleryItemAdapter(viewModel)
        // Copied now; changing the callbacks later does not reach existing pages.
        adapter.selectCallback = selectCallback
        adapter.clickCallback = clickCallback
        view.adapter = adapter
        val layoutManager = GridLayoutManager(container.context, 3)
        view.layoutManager = layoutManager
        container.addView(view)
        viewMap[position] = view
        // Runs after the view is put in viewMap because refreshPage looks the page up there.
        refreshPage(position, false)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        viewMap.remove(position)
    }

    override fun getCount(): Int {
        return viewModel.mediaTypes?.size ?: 0
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val positions = viewModel.mediaTypes ?: return super.getPageTitle(position)
        // Unknown type values get an empty title.
        return when (positions[position]) {
            MediaType.IMAGE.value -> "photos"
            MediaType.VIDEO.value -> "video"
            MediaType.GIF.value -> "GIF"
            else -> ""
        }
    }
}
