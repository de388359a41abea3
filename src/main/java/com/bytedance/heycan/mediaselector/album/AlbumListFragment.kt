/*
 * Shows the album folders as a panel that slides down over the selector and closes itself once a
 * folder is picked. The caller must set albums and onAlbumSelected before show adds the fragment
 * to album_list_frame, because onCreateView reads albums only once. Folders with nothing of the
 * requested types are filtered out, and the rest go to an AlbumAdapter. A tap calls
 * onAlbumSelected and then hide, which slides the panel up and removes the fragment when the
 * animation ends.
 */
package com.bytedance.heycan.mediaselector.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.MediaSelectorViewModel
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.media.MediaDir

internal class AlbumListFragment(
    // Null only in a list the system re-created, which has no albums either.
    private val mediaSelectorViewModel: MediaSelectorViewModel? = null,
) : Fragment() {

    /**
     * 设置图片文件夹
     */
    var albums: ArrayList<MediaDir>? = null

    /**
     * 图片文件夹选择回调
     */
    var onAlbumSelected: ((MediaDir) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The local copy lets the mutable property be smart-cast to non-null; with no albums, the
        // inflated layout is returned with an empty list.
        val albums = albums
        return inflater.inflate(R.layout.fragment_album_list, container, false).also {
            if (albums != null) {
                it.findViewById<RecyclerView>(R.id.list)!!.let {
                    it.layoutManager = LinearLayoutManager(context)
                    val mediaTypes = mediaSelectorViewModel?.mediaTypes
                    // Uses the same count rule as AlbumAdapter, so no row shows 0. With VIDEO as
                    // the only type, a folder holding just 5 images counts 0 and is hidden.
                    val list = albums.filter { dir ->
                        val count = if (mediaTypes == null) {
                            dir.imageList.size + dir.videoList.size
                        } else {
                            var count = 0
                            mediaTypes.forEach {
                                val itemCount = when {
                                    it == MediaType.IMAGE.value -> {
                                        dir.imageList.size
                                    }
                                    it == MediaType.VIDEO.value -> {
                                        dir.videoList.size
                                    }
                                    it == MediaType.GIF.value -> {
                                        if (mediaTypes.contains(MediaType.IMAGE.value)) {
                                            0
                                        } else {
                                            dir.gifList.size
                                        }
                                    }
                                    else -> 0
                                }
                                count += itemCount
                            }
                            count
                        }
                        count > 0
                    }
                    val adapter = AlbumAdapter(
                        list,
                        mediaSelectorViewModel?.mediaTypes
                    ).also {
                        // The position indexes the filtered list, not albums, so the callback
                        // receives the folder the row showed.
                        it.onItemClick = {
                            onAlbumSelected?.invoke(list[it])
                            hide()
                        }
                    }
                    it.adapter = adapter
                    // The list starts one full height of its own above its place and slides down
                    // to its resting place in 200 ms; fillAfter keeps the end position.
                    it.startAnimation(
                        TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            -1f,
                            Animation.RELATIVE_TO_SELF,
                            0f
                        ).also {
                            it.duration = 200
                            it.fillAfter = true
                        }
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A list the system re-created has no albums to show, so it closes as a picked one does.
        if (albums == null) hide()
    }

    /**
     * The transaction is committed asynchronously, so the view and its slide-in appear once it
     * runs.
     */
    fun show(fragmentManager: FragmentManager) {
        fragmentManager
            .beginTransaction()
            .add(R.id.album_list_frame, this)
            .commit()
    }

    fun hide() {
        // The reverse of the slide-in: the panel moves from its resting place to one full height
        // above, and fillAfter holds it there until removal.
        val animate =
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                -1f
            ).also {
                it.duration = 200
                it.fillAfter = true
                it.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Removal waits for the animation to finish so the panel is seen leaving;
                        // it uses the activity's fragment manager.
                        requireActivity().supportFragmentManager
                            .beginTransaction()
                            .remove(this@AlbumListFragment)
                            .commit()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
            }
        // Without a view, before creation or after destruction, no animation runs and so the
        // fragment is not removed.
        view?.startAnimation(animate)
    }
}
