/*
 * Backs a media picker screen. It loads image and video folders in the background, merges them by
 * path and caches the result in the companion for every instance. It also tracks the user's
 * selection and enforces count, video-length and GIF-duration limits. setup stores the limits and
 * shows a placeholder or cached folder at once, then schedules refreshMedias. That refresh reloads
 * the folders, keeps the current folder by name and drops selected items that no longer exist.
 * One-shot SingleLiveEvents tell the UI what changed, while MutableLiveData holds state, and
 * saveState/restoreState carry the selection and folder through a Bundle.
 */
package com.bytedance.heycan.mediaselector

import android.content.Context
import android.graphics.Movie
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.media.MediaDir
import com.bytedance.heycan.mediaselector.media.Video
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.CoroutineUtils
import com.bytedance.heycan.util.device.DeviceUtils
import com.bytedance.heycan.util.report.ReportManager
import java.io.FileInputStream
import java.util.HashSet
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

open class MediaSelectorViewModel : ViewModel() {

    companion object {
        /**
         * Holds the last merged folder list, written only on the main thread by loadMediaDirs.
         * setup shows it before a reload finishes, and restoreState looks up the saved folder path
         * in it.
         */
        @JvmField
        var allMediaDirs: ArrayList<MediaDir> = arrayListOf()

        /**
         * Merges by path in a LinkedHashMap: image folders come first in their order, then
         * video-only folders are appended. For example, images [A, B] and videos [B, C] give [A, B
         * with both lists, C]. outAllMedia receives every imageList and videoList entry, and the
         * HashSet collapses duplicates.
         */
        fun mergeDirs(
                imageDirs: ArrayList<MediaDir>,
                videoDirs: ArrayList<MediaDir>,
                outAllMedia: HashSet<Media>
        ): ArrayList<MediaDir> {
            val results = arrayListOf<MediaDir>()
            val dirMap = linkedMapOf<String, MediaDir>()
            imageDirs.forEach {
                // Builds a new MediaDir, so the videoList assigned below lands on this copy and
                // not on the caller's image folder.
                dirMap[it.path] = MediaDir(it.path, it.name, it.imageList, arrayListOf(), it.gifList, it.isAll)
                it.imageList.forEach { media ->
                    outAllMedia.add(media)
                }
            }
            videoDirs.forEach {
                if (!dirMap.containsKey(it.path)) {
                    dirMap[it.path] = MediaDir(it.path, it.name, arrayListOf(), it.videoList, arrayListOf(), it.isAll)
                } else {
                    dirMap[it.path]?.videoList = it.videoList
                }
                it.videoList.forEach { media ->
                    outAllMedia.add(media)
                }
            }
            dirMap.forEach {
                results.add(it.value)
            }
            return results
        }

        /**
         * Image and video loading run concurrently inside one background coroutine. The merge and
         * the callback happen only after both finish, and the callback is switched to the main
         * thread. The returned Job lets the caller cancel the load.
         */
        fun loadMediaDirs(
                context: Context,
                multiSelect: Boolean,
                callback: ((ArrayList<MediaDir>, HashSet<Media>) -> Unit)?
        ): Job {
            return CoroutineUtils.launchInBackground {
                val imageDeferred = async {
                    ImageRepository.getInstance(context).loadMediaDirs(multiSelect)
                }
                val videoDeferred = async {
                    VideoRepository.getInstance(context).loadMediaDirs(multiSelect, object : VideoRepository.MediaFilter {
                        override fun accept(media: Media): Boolean {
                            // MPEG video is always rejected, and AVI is rejected only when
                            // DeviceUtils.isHarmonyOs() is true; every other type passes.
                            return when {
                                media.mimeType == "video/avi" && DeviceUtils.isHarmonyOs() -> false
                                media.mimeType == "video/mpeg" -> false
                                else -> true
                            }
                        }

                    })
                }
                val allMedia = HashSet<Media>()
                // Both loads are already running, so awaiting them one after the other costs about
                // as long as the slower of the two.
                val mergeDirs = mergeDirs(imageDeferred.await(), videoDeferred.await(), allMedia)
                CoroutineUtils.launchOnMain {
                    allMediaDirs = mergeDirs
                    callback?.invoke(mergeDirs, allMedia)
                }
            }
        }
    }

    /**
     * The SingleLiveEvent fields below are one-shot signals for the UI; the MutableLiveData fields
     * hold state that observers re-read.
     */
    val dismissEvent = SingleLiveEvent<Unit>()
    val toggleEvent = SingleLiveEvent<Unit>()
    val dirListEvent = SingleLiveEvent<ArrayList<MediaDir>>()
    val dirToggleEvent = SingleLiveEvent<Unit>()
    val mediaClickEvent = SingleLiveEvent<Media?>()
    /**
     * The Int is the limit that was hit. overLimitEvent carries the count, videoTooLongEvent
     * carries maxVideoMillis / 1000 and gifTooLargeEvent carries maxGifSize / 1000.
     */
    val overLimitEvent = SingleLiveEvent<Pair<Media, Int>>()
    val previewEvent = SingleLiveEvent<Pair<View, Media>>()
    val selectEvent = SingleLiveEvent<Media>()
    val resetEvent = SingleLiveEvent<Unit>()
    val videoTooLongEvent = SingleLiveEvent<Pair<Media, Int>>()
    val gifTooLargeEvent = SingleLiveEvent<Pair<Media, Int>>()
    /**
     * These carry an index into the selectedMedia list, so a list adapter can insert or remove one
     * row.
     */
    val selectedAddEvent = SingleLiveEvent<Int>()
    val selectedRemoveEvent = SingleLiveEvent<Int>()
    val restoreEvent = SingleLiveEvent<Unit>()
    val tips = MutableLiveData<String>()
    /**
     * The Boolean is true when setup, selectDir or restoreState set the folder, and false when
     * refreshMedias replaced it after a reload.
     */
    val currentDir = MutableLiveData<Pair<MediaDir, Boolean>>()
    val selectedMedia = MutableLiveData<List<Media>>()
    val multiSelect = MutableLiveData<Boolean>()
    val currentTab = MutableLiveData<Int>()

    /**
     * Int.MAX_VALUE means no limit. maxGifSize is compared with a GIF's decoded Movie duration,
     * which is in milliseconds.
     */
    var maxVideoMillis: Int = Int.MAX_VALUE

    private var maxCount: Int = Int.MAX_VALUE

    private var maxGifSize: Int = Int.MAX_VALUE

    private var isDirListOpen = false

    var mediaDirList: ArrayList<MediaDir> = arrayListOf()

    /**
     * Insertion order is the selection order. selectedMedia is rebuilt from this set after every
     * change, so event indices refer to that list.
     */
    val selectedSet = linkedSetOf<Media>()

    /**
     * Entries added by setup accumulate here and are never removed in this class.
     */
    val disabledPaths = hashSetOf<String>()

    var tipsShowTabs: ArrayList<Int> = arrayListOf()
    var mediaTypes: ArrayList<Int>? = null

    var previewMedia: Media? = null

    fun fireToggleEvent() {
        toggleEvent.dispatchValue()
    }

    /**
     * Opening sends the current folder list; closing sends the same event that hideDirList sends.
     */
    fun toggleDirList() {
        if (!isDirListOpen) {
            isDirListOpen = true
            dirListEvent.dispatchValue(mediaDirList)
        } else {
            isDirListOpen = false
            dirToggleEvent.dispatchValue()
        }
    }

    fun fireMediaClick() {
        mediaClickEvent.dispatchValue()
    }

    fun clickMedia(media: Media) {
        mediaClickEvent.dispatchValue(media)
    }

    fun fireReset() {
        resetEvent.dispatchValue()
    }

    fun selectDir(mediaDir: MediaDir) {
        currentDir.value = Pair(mediaDir, true)
        hideDirList()
    }

    fun hideDirList() {
        isDirListOpen = false
        dirToggleEvent.dispatchValue()
    }

    //选择器初始化
    fun setup(
            context: Context,
            multiSelect: Boolean,
            maxCount: Int,
            maxVideoMillis: Int,
            maxGifSize: Int,
            disableList: ArrayList<String>,
            tips: String
    ) {
        this.multiSelect.value = multiSelect
        this.maxCount = maxCount
        this.maxVideoMillis = maxVideoMillis
        this.maxGifSize = maxGifSize
        this.tips.value = tips
        // Read before the placeholder is assigned, so it still tells whether this is the first
        // setup on this instance.
        val firstSetup = currentDir.value == null
        if (currentDir.value == null) {
            // A placeholder "all pictures" folder with empty lists and isAll true, shown until a
            // loaded list replaces it.
            currentDir.value = currentDir.value ?: Pair(MediaDir(
                    context.getString(R.string.all_picture),
                    context.getString(R.string.all_picture),
                    arrayListOf(),
                    arrayListOf(),
                    arrayListOf(),
                    true
            ), true)
        }
        // On a repeat setup this keeps the existing selection instead of clearing it.
        selectedMedia.value = selectedMedia.value ?: arrayListOf()
        // With a cached result, the first dir is shown at once. postValue runs after the
        // placeholder assignment, so it replaces it.
        // The disabled paths are kept whether or not a cached result exists.
        updateDirs(allMediaDirs, disableList)
        if (allMediaDirs.isNotEmpty()) {
            if (mediaDirList.isNotEmpty() && firstSetup) {
                currentDir.postValue(Pair(mediaDirList[0], true))
            }
        }
        // Handler() binds to the calling thread's Looper. The reload starts 300 ms later with
        // initialLoad true, so its completion reports timing and dispatches dismissEvent.
        Handler().postDelayed({
            refreshMedias(context, true)
        }, 300)
    }

    /**
     * mediaDirList becomes the same list object passed in, not a copy.
     */
    private fun updateDirs(
            dirList: ArrayList<MediaDir>,
            disableList: ArrayList<String>
    ) {
        for (nonCheckable in disableList) {
            disabledPaths.add(nonCheckable)
        }
        this.mediaDirList = dirList
    }

    /**
     * The callback runs on the main thread. The second argument to loadMediaDirs is true whenever
     * a cached result already exists.
     */
    fun refreshMedias(context: Context, initialLoad: Boolean = false) {
        val startTime = System.currentTimeMillis()
        loadMediaDirs(context, allMediaDirs.isNotEmpty()) { dirList, allSet ->
            mediaDirList = dirList
            if (mediaDirList.isNotEmpty()) {
                //优先保留当前选中的目录
                var currentDir = mediaDirList[0]
                for (dir in mediaDirList) {
                    // Matching is by name, not path. If the current folder "Camera" still exists
                    // it stays selected; otherwise the first folder is used.
                    if (dir.name == this.currentDir.value?.first?.name) {
                        currentDir = dir
                        break
                    }
                }
                this.currentDir.postValue(Pair(currentDir, false))
                //清理过期，包括无效文件和已经不存在的文件
                val removeSet = arrayListOf<Media>()
                // Stale items are collected first and removed afterwards, because removing from a
                // LinkedHashSet while iterating it would throw ConcurrentModificationException.
                selectedSet.forEach {
                    if (!allSet.contains(it)) {
                        removeSet.add(it)
                    }
                }
                removeSet.forEach {
                    selectedSet.remove(it)
                }
                // For one removal the index is taken from the old list before it is replaced; with
                // selection [a, b, c] and b gone, the event carries 1. Several removals trigger a
                // full restoreEvent instead.
                if (removeSet.size == 1) {
                    val index = this.selectedMedia.value?.indexOf(removeSet[0])
                    selectedMedia.value = selectedSet.toList()
                    selectedRemoveEvent.dispatchValue(index)
                } else if (removeSet.size > 0) {
                    selectedMedia.value = selectedSet.toList()
                    restoreEvent.dispatchValue()
                }
            }
            // Reports the elapsed time since the refresh began and the total image plus video
            // count, then dismisses.
            if (initialLoad) {
                CoroutineUtils.launchOnMain {
                    ReportManager.putParam("cost_time", System.currentTimeMillis() - startTime)
                    ReportManager.putParam("count", mediaDirList.sumBy { it.imageList.size + it.videoList.size })
                    dismissEvent.dispatchValue()
                }
            }
        }
    }

    /**
     * A new item lands at the end of the LinkedHashSet, so its index is size - 1. A removal's
     * index comes from the list before the change and is -1 if the item was absent. The method
     * always returns true.
     */
    fun updateSelection(media: Media, selected: Boolean): Boolean {
        if (selected) {
            selectedSet.add(media)
        } else {
            selectedSet.remove(media)
        }
        if (selected) {
            selectedMedia.value = selectedSet.toList()
            selectedAddEvent.dispatchValue(selectedSet.size - 1)
        } else {
            val oldList = this.selectedMedia.value ?: listOf()
            selectedMedia.value = selectedSet.toList()
            selectedRemoveEvent.dispatchValue(oldList.indexOf(media))
        }
        return true
    }

    open fun getMaxCount(): Int {
        return maxCount
    }

    /**
     * Returning true for an already selected item lets deselection through unchecked. The checks
     * run in order: count, video length, then GIF duration, and the first failure dispatches its
     * event. For example, with maxCount 9 and 9 selected, the call sends (media, 9) and returns
     * false.
     */
    open fun checkMediaAllowed(media: Media, isSelected: Boolean): Boolean {
        if (isSelected) {
            return true
        }
        if (selectedSet.size >= getMaxCount()) {
            overLimitEvent.dispatchValue(Pair(media, getMaxCount()))
            return false
        }
        if (media is Video && media.duration > maxVideoMillis) {
            videoTooLongEvent.dispatchValue(Pair(media, maxVideoMillis / 1000))
            return false
        }
        if (media.isGif()) {
            if (maxGifSize < Int.MAX_VALUE) {
                // The GIF file is decoded on the calling thread only when a limit was set, and use
                // closes the stream afterwards.
                val duration = FileInputStream(media.path).use { Movie.decodeStream(it) }.duration()
                if (duration > maxGifSize) {
                    gifTooLargeEvent.dispatchValue(Pair(media, maxGifSize / 1000))
                    return false
                }
            }
        }
        return true
    }

    /**
     * Returns silently only when selectedMedia holds no list; an out-of-range i throws from
     * List.get.
     */
    fun removeSelectedAt(i: Int) {
        val media = selectedMedia.value?.get(i) ?: return
        selectedSet.remove(media)
        selectedMedia.value = selectedSet.toList()
        selectedRemoveEvent.dispatchValue(i)
    }

    /**
     * Applies the same duration checks as checkMediaAllowed, minus the count limit. In
     * multi-select the item is remembered for saveState and previewed; otherwise selectEvent picks
     * it directly.
     */
    fun previewMedia(view: View, media: Media) {
        if (media is Video && media.duration > maxVideoMillis) {
            videoTooLongEvent.dispatchValue(Pair(media, maxVideoMillis / 1000))
            return
        }
        if (media.isGif()) {
            if (maxGifSize < Int.MAX_VALUE) {
                val duration = FileInputStream(media.path).use { Movie.decodeStream(it) }.duration()
                if (duration > maxGifSize) {
                    gifTooLargeEvent.dispatchValue(Pair(media, maxGifSize / 1000))
                    return
                }
            }
        }
        if (multiSelect.value == true) {
            previewMedia = media
            previewEvent.dispatchValue(Pair(view, media))
        } else {
            selectEvent.dispatchValue(media)
        }
    }

    fun getMediaTypeAt(position: Int): Int {
        // Returns 0 when no media types have been set.
        return mediaTypes?.get(position) ?: 0
    }

    /**
     * Copied into an ArrayList because putParcelableArrayList needs one. The folder is saved by
     * path and resolved again on restore.
     */
    fun saveState(outState: Bundle) {
        selectedMedia.value?.let {
            val selectedMediaList = arrayListOf<Media>()
            selectedMediaList.addAll(it)
            outState.putParcelableArrayList("selectedMediaList", selectedMediaList)
        }
        previewMedia?.let {
            outState.putParcelable("currentPreviewMedia", it)
        }
        currentDir.value?.let {
            outState.putString("currentMediaDirPath", it.first.path)
        }
    }

    /**
     * The restored items are added to selectedSet without clearing it. The folder comes back only
     * if the companion cache already holds that path. restoreEvent is always dispatched.
     */
    fun restoreState(savedInstanceState: Bundle) {
        val selectedMediaList = savedInstanceState.getParcelableArrayList<Media>("selectedMediaList")
        selectedMediaList?.let {
            selectedMedia.value = it
            selectedSet.addAll(it)
        }
        previewMedia = savedInstanceState.getParcelable("currentPreviewMedia")
        savedInstanceState.getString("currentMediaDirPath")?.let { currentMediaDirPath ->
            allMediaDirs.firstOrNull { it.path == currentMediaDirPath }?.let {
                currentDir.value = Pair(it, true)
            }
        }
        restoreEvent.dispatchValue()
    }

}
