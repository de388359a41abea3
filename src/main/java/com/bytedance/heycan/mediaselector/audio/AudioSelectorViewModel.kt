/*
 * Backs an audio picker screen. loadAudios queries device audio through AudioRepository, keeps
 * only items that pass audioFilter, sorts them newest first and publishes them through LiveData.
 * The ContentObserver only raises mediaStoreChanged, so nothing is requeried until refreshAudios
 * runs. audioList is the master list, and audiosByName indexes the same Audio objects by name so
 * findDuplicate can match imports; the two must be updated together. Selection lives in
 * selectedSet and is mirrored to selectedAudioList, and one MediaPlayer plays a single item with
 * per-item flags in playingState. Deleted MediaStore paths are persisted as a comma-terminated
 * string so they stay hidden across reloads, and release frees the player and unregisters the
 * observer.
 */
package com.bytedance.heycan.mediaselector.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.audio.b.AudioChangeObserver
import com.bytedance.heycan.mediaselector.config.SelectorConfig
import com.bytedance.heycan.mediaselector.log.LogRouter
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.launchInScopeOnMain
import com.bytedance.heycan.util.launchInScopeOnIo
import com.bytedance.heycan.util.withIoContext
import com.bytedance.heycan.util.withDefaultContext
import com.bytedance.heycan.util.media.AudioUtil
import com.bytedance.heycan.util.preference.PreferenceStore
import com.bytedance.heycan.util.report.ReportManager
import java.io.File
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

class AudioSelectorViewModel : ViewModel() {
    companion object {
        /**
         * Preference key for the deleted MediaStore paths, stored as "path1,path2," with a comma
         * after every path.
         */
        private const val DELETED_FILES = "delete_file_list"
    }

    /** 最大选择事件 */
    val maxSelectEvent = SingleLiveEvent<Int>()
    /** toast文案事件 */
    val toastEvent = SingleLiveEvent<String>()
    /** 导入结果事件, 返回文件name和路径 */
    val pathsEvent = SingleLiveEvent<Pair<ArrayList<String>, ArrayList<String>>>()
    /** 导入loading事件 */
    val loadingState = MutableLiveData<Boolean>()
    /** 支持的mimetype列表 */
    private val supportedMimeTypes = arrayListOf(
            "audio/mpeg",
            "audio/x-wav",
            "audio/ext-wav",
    )
    /** 支持的扩展列表 */
    private val supportedExtensions = arrayOf(
            "mp3",
            "wav"
    )

    /** 音频列表 */
    val audioListLive = MutableLiveData<LinkedList<Audio>>()
    /**
     * Master list, mutated in place; audioListLive is posted this same instance, not a copy.
     */
    val audioList = LinkedList<Audio>()

    /** 导入时已存在的音频列表 */
    val addedAudioList = MutableLiveData<List<Audio>>()
    /** 导入的音频列表 */
    val importedAudioList = MutableLiveData<List<Audio>>()

    /** 选中的文件列表，作为选中状态的数据源 */
    val selectedAudioList = MutableLiveData<List<Audio>>()
    /**
     * Insertion order is kept, so selectedAudioList lists items in the order they were picked, and
     * adding an item twice has no effect.
     */
    private val selectedSet = LinkedHashSet<Audio>()
    /** 全部重置事件 */
    val resetEvent = SingleLiveEvent<Unit>()
    val pendingAudioList = MutableLiveData<List<Audio>>()
    /** 已选中的数量 */
    val selectedCount = MutableLiveData<Int>()
    /** 已经删除的文件列表, 用于ContentObserver重新查询音频列表时，过滤已经删除未移除的 */
    private val deletedFilePaths = LinkedHashSet<String>()
    /**
     * Created on first access through prefs, which happens inside the IO work of loading, deleting
     * or importing.
     */
    private val prefsLazy = lazy {
        PreferenceStore(SelectorConfig.application)
    }
    /** 文件名Map，可能会有文件名相同但路径不同的多个音频，因此用List */
    private val audiosByName = HashMap<String, ArrayList<Audio>>()
    /**
     * Created on demand by playAudio and set back to null by release.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Item whose playback was last requested; it is set before preparation finishes and is null
     * when nothing is playing.
     */
    private var playingAudio: Audio? = null
    /**
     * Per-item playing flags; playAudio does nothing while this is null, so loadAudios must have
     * filled it first.
     */
    val playingState = MutableLiveData<HashMap<Audio, Boolean>>()
    val playStartEvent = SingleLiveEvent<Audio>()

    /**
     * Shared by loadAudios and refreshAudios; an item is kept only when it is not marked deleted,
     * has a valid duration, and has an allowed extension and MIME type.
     */
    val audioFilter = object : AudioRepository.AudioFilter {
        override fun filter(audio: Audio): Boolean {
            return isNotDeleted(audio.filePath) && isValidDuration(audio.duration)
                    && hasAllowedExtension(audio.filePath) && isAllowedMimeType(audio.mimeType)
        }
    }
    /**
     * Number of pending paths given to loadAudios; it lowers the selection limit of 20 in
     * canSelectMore.
     */
    private var importedCount = 0

    /**
     * Its listener only sets mediaStoreChanged; the list is reloaded later by refreshAudios.
     */
    private val mediaStoreObserver = AudioChangeObserver()
    /** MediaStore是否发生变化 */
    val mediaStoreChanged = AtomicBoolean(false)

    /**
     * 加载音频列表
     */
    fun loadAudios(context: Context, pendingPaths: ArrayList<String>?) {
        // Registered synchronously, before the query starts, so changes made during loading still
        // set the flag.
        registerMediaObserver(context)

        launchInScopeOnMain {
            // Filled off the main thread and applied on the main thread after withIoContext
            // returns.
            val playingState = HashMap<Audio, Boolean>()
            withIoContext {
                val startMills = System.currentTimeMillis()
                // Must run before the query, because audioFilter consults deletedFilePaths through
                // isNotDeleted.
                loadDeletedFiles()

                val list = AudioRepository.queryAudios(context, audioFilter)
                audioList.addAll(list)

                if (audioList.size > 1) {
                    // Descending by addedTime: an item added at 200 is placed before one added at
                    // 100.
                    audioList.sortWith { audioInfo1, audioInfo2 ->
                        audioInfo2.addedTime.compareTo(audioInfo1.addedTime)
                    }
                }

                // Items whose filePath is among the pending paths get canImport = false; all
                // others get true.
                pendingPaths?.let {
                    updateCanImport(it)
                }
                // A null pendingPaths counts as zero, leaving the full limit of 20.
                importedCount = pendingPaths?.size ?: 0

                for (audioInfo in audioList) {
                    addToNameMap(audioInfo)
                }

                for (audio in audioList) {
                    playingState[audio] = false
                }
                // Report data: total items, elapsed milliseconds and how many items came from
                // MediaStore.
                val params = mapOf<String, Any>(
                        "count" to audioList.size,
                        "cost_time" to System.currentTimeMillis() - startMills,
                        "media_store_count" to audioList.filter { it.fromMediaStore }.size
                )
                // The cast throws ClassCastException unless the caller passes a Context that is
                // also a LifecycleOwner.
                ReportManager.reportEventWithData("tech_query_audio_list_cost", params, context as LifecycleOwner)
            }

            // Runs on the main thread after the IO block, so the selection starts empty once the
            // list is ready.
            selectedAudioList.value = emptyList()

            setPlayingState(playingState)
            audioListLive.postValue(audioList)
        }
    }

    /**
     * Posts a count of 0 and fires resetEvent with a null value; selectedSet itself is not cleared
     * here.
     */
    fun reset() {
        selectedCount.postValue(0)
        resetEvent.dispatchValue(null)
    }

    /**
     * Persists the deletion on IO first, then updates the in-memory structures on the main thread
     * before calling afterRemove.
     */
    fun deleteAudios(delList: List<Audio>, afterRemove: (() -> Unit)) {
        loadingState.value = true
        launchInScopeOnMain {
            withIoContext {
                // MediaStore items only have their paths recorded; other items have their files
                // deleted.
                saveDeletedFiles(delList)
            }

            for (audio in delList) {
                removeFromNameMap(audio)
                setSelected(audio, false)
                // Stops playback when the playing item is deleted, so the player and playingState
                // no longer refer to it.
                if (audio == playingAudio) {
                    stopPlaying()
                }
                audioList.remove(audio)
            }
            // audioListLive is reassigned only when the list became empty; otherwise this method
            // does not notify its observers.
            if (audioList.size == 0) {
                audioListLive.value = audioList
            }

            afterRemove.invoke()

            selectedCount.postValue(0)
            loadingState.postValue(false)
            reset()
        }
    }

    /**
     * Counts entries whose value is true; for {a: true, b: false, c: true} the count is 2.
     */
    fun updateSelectedCount(delSelectedMap: Map<Audio, Boolean>) {
        val selectedMap = LinkedHashMap<Audio, Boolean>().apply {
            for (entry in delSelectedMap.entries) {
                if (entry.value) {
                    put(entry.key, entry.value)
                }
            }
        }
        selectedCount.value = selectedMap.size
    }

    /**
     * 通过[mediaStoreChanged]标记，判断是否需要刷新文件列表
     */
    fun refreshAudios(context: Context) {
        // Returns at once unless the observer flagged a change; the flag is cleared only after the
        // reload finishes.
        if (!mediaStoreChanged.get()) return
        loadingState.value = true
        launchInScopeOnIo {
            // Only MediaStore entries are replaced; imported entries that did not come from
            // MediaStore stay in the list.
            val needDeletes = audioList.filter { it.fromMediaStore }
            val audios = withDefaultContext { AudioRepository.queryAudioList(context, audioFilter) }

            for (audio in needDeletes) {
                audioList.remove(audio)
                removeFromNameMap(audio)
            }

            audios.forEach {
                audioList.add(it)
                addToNameMap(it)
            }

            // Same newest-first order as loadAudios.
            if (audioList.size > 1) {
                audioList.sortWith { audioInfo1, audioInfo2 ->
                    audioInfo2.addedTime.compareTo(audioInfo1.addedTime)
                }
            }
            audioListLive.postValue(audioList)
            // Drops selections whose Audio is no longer contained in the refreshed list.
            updateSelected()
            loadingState.postValue(false)
            mediaStoreChanged.set(false)
        }
    }

    private fun stopPlaying() {
        // Stops and resets the player only when isPlaying reports true.
        mediaPlayer.takeIf { it?.isPlaying == true }?.run {
            stop()
            reset()
        }
        // The flag is cleared and republished, and playingAudio nulled, only when playingState
        // already holds a map.
        val playingState = playingState.value
        if (playingState != null) {
            playingAudio?.let { audio ->
                playingState[audio] = false
                setPlayingState(playingState)
            }
            playingAudio = null
        }
    }

    /**
     * Stops what is playing, e.g. when the page leaves the foreground.
     */
    fun pauseAudio() {
        stopPlaying()
    }

    /**
     * Always returns true; each call publishes a fresh snapshot list of selectedSet.
     */
    fun setSelected(mediaInfo: Audio, isSelected: Boolean): Boolean {
        if (isSelected) {
            selectedSet.add(mediaInfo)
        } else {
            selectedSet.remove(mediaInfo)
        }
        selectedAudioList.value = selectedSet.toList()
        return true
    }

    /**
     * 可否选更多文件
      */
    fun canSelectMore(isSelected: Boolean): Boolean {
        // When isSelected is true the call is allowed without checking the limit.
        if (isSelected) {
            return true
        } else if (selectedSet.size >= 20 - importedCount) {
            maxSelectEvent.dispatchValue(20)
            return false
        } else {
            return true
        }
    }

    /**
     * Acts as a toggle. Tapping the playing item stops it, while tapping another item stops the
     * current one and prepares the new one.
     */
    fun playAudio(audio: Audio) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }

        val playingState = playingState.value ?: return

        // The flag becomes true only in onPrepared, so an item that is still preparing does not
        // enter this branch.
        if (playingAudio != null && (playingState[playingAudio ] == true) ) {
            mediaPlayer?.pause()
            mediaPlayer?.stop()
            playingState[playingAudio!!] = false
            setPlayingState(playingState)
            // Tapping the item that was playing just stops it.
            if (playingAudio == audio) {
                playingAudio = null
                return
            }
        }

        // If the same item is still preparing, nothing restarts; a new source is set only for a
        // different item.
        if (playingAudio != audio) {
            val playFile = File(audio.filePath)
            // A missing file is only logged, and playingAudio keeps its previous value.
            if (!playFile.exists()) {
                LogRouter.logInfo("AudioSelectorViewModel", "audio.filepath file not exits return")
                return
            }
            // reset returns the player to the idle state, which setDataSource requires.
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(audio.filePath)
            // prepareAsync returns at once; playback starts in onPrepared, which also sets the
            // flag and fires playStartEvent.
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer) {
                    mp.start()
                    playingState[audio] = true
                    setPlayingState(playingState)
                    playStartEvent.dispatchValue(audio)
                }
            })
            // On completion the player is reset and the state cleared, so the next tap starts from
            // the beginning.
            mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    mediaPlayer?.reset()
                    playingState[audio] = false
                    setPlayingState(playingState)
                    playingAudio = null
                }
            })
            // Recorded at once, before preparation finishes.
            playingAudio = audio
        }
    }

    /**
     * 导入单个音频文件
     */
    fun importAudioUri(context: Context, audioUri: Uri) {
        // Set with .value, so this must be called on the main thread; later updates use postValue
        // from IO.
        loadingState.value = true
        launchInScopeOnIo {
            // validateUri posts its own toast when it rejects the Uri for a bad duration or
            // format.
            val isValid = withDefaultContext { validateUri(context, audioUri) }
            if (!isValid) {
                loadingState.postValue(false)
                return@launchInScopeOnIo
            }
            val newAudio = withDefaultContext { AudioRepository.queryAudioByUri(context, audioUri) }
            if (newAudio == null) {
                // Fires the toast with a null text when the repository could not build an Audio.
                toastEvent.postDispatchValue(null)
                loadingState.postValue(false)
                return@launchInScopeOnIo
            }
            // Looks up same-name entries and compares them with the new Audio.
            val existAudio = withIoContext { findDuplicate(newAudio) }
            if (existAudio != null) {
                SelectorConfig.logger.logError("AudioSelectorViewModel", "import audio file exist: ${audioList.indexOf(existAudio)}")
                val indexOfExist = audioList.indexOf(existAudio)
                // The existing item is reported as both added and imported; the new copy's file is
                // removed, and insertImported moves the existing item to the front.
                addedAudioList.postValue(arrayListOf(existAudio))
                importedAudioList.postValue(arrayListOf(existAudio))
                // 已存在相同音频，删除新导入的文件
                newAudio.delete()
                insertImported(arrayListOf(existAudio), arrayListOf(existAudio))
                loadingState.postValue(false)
            } else {
                SelectorConfig.logger.logError("AudioSelectorViewModel", "import audio file not exist: ${newAudio.audioName}")
                // A new item goes to the front and into the name map. Its deleted mark is cleared
                // so later requeries keep showing it.
                audioList.addFirst(newAudio)
                addToNameMap(newAudio)
                importedAudioList.postValue(arrayListOf(newAudio))
                unmarkDeleted(newAudio)
                loadingState.postValue(false)

                // Runs on the main thread. The size is in units of 1000 bytes, so 2,500,000 bytes
                // is reported as "2500".
                launchInScopeOnMain {
                    ReportManager.putParam("audio_cnt", "1")
                    ReportManager.putParam("audio_format", newAudio.mimeType)
                    ReportManager.putParam("audio_size", (File(newAudio.filePath).length() / 1000).toString())
                    ReportManager.putParam("audio_duration", newAudio.duration.toString())
                    ReportManager.reportEvent("add_doc_material_click", context as LifecycleOwner)
                }
            }
        }
    }

    /**
     * Each extracted audio is replaced by an existing duplicate when one is found, keeping the
     * order of importList.
     */
    fun importAudios(importList: List<Audio>) {
        loadingState.value = true
        launchInScopeOnIo {
            val modifiedImportList = ArrayList<Audio>()
            val extractedExist = ArrayList<Audio>()

            for (extracted in importList) {
                // 判断提取的音频文件是否已存在
                val existAudio = withDefaultContext { findDuplicate(extracted) }
                if (existAudio != null) {
                    SelectorConfig.logger.logError("AudioSelectorViewModel", "extracted audio file exist: ${audioList.indexOf(existAudio)}")
                    modifiedImportList.add(existAudio)
                    extractedExist.add(existAudio)
                    // 已存在相同音频，删除提取的文件
                    extracted.delete()
                } else {
                    SelectorConfig.logger.logError("AudioSelectorViewModel", "extracted audio file not exist: ${extracted.audioName}")
                    modifiedImportList.add(extracted)
                }
            }

            addedAudioList.postValue(extractedExist)

            // Identity check (===), so only new items are indexed, since duplicates are already in
            // the name map.
            for (item in modifiedImportList) {
                if (extractedExist.none { it === item }) {
                    addToNameMap(item)
                }
            }
            // Places all items at the front in import order, moving existing duplicates there.
            insertImported(modifiedImportList, extractedExist)
            importedAudioList.postValue(modifiedImportList)
            loadingState.postValue(false)
        }
    }

    /**
     * Joins each field with commas and trims the trailing one; durations 3000 and 5000 give
     * "3000,5000". pathsEvent carries names first and paths second.
     */
    fun reportSelected() {
        val pathList = ArrayList<String>()
        val nameList = ArrayList<String>()
        val audioFormatBuilder = StringBuilder()
        val audioSizeBuilder = StringBuilder()
        val audioDurationBuilder = StringBuilder()
        selectedAudioList.value?.forEach {
            pathList.add(it.filePath)
            nameList.add(it.displayName)

            audioFormatBuilder.append(it.mimeType).append(",")
            audioSizeBuilder.append(File(it.filePath).length() / 1000).append(",")
            audioDurationBuilder.append(it.duration).append(",")
        }

        ReportManager.putParam("audio_cnt", selectedAudioList.value?.size?:0)
        ReportManager.putParam("audio_format", audioFormatBuilder.substring(0, audioFormatBuilder.length - 1))
        ReportManager.putParam("audio_size", audioSizeBuilder.substring(0, audioSizeBuilder.length - 1))
        ReportManager.putParam("audio_duration", audioDurationBuilder.substring(0, audioDurationBuilder.length - 1))

        pathsEvent.dispatchValue(Pair(nameList, pathList))
    }

    /** 从文件名Map中移除该音频 */
    fun removeFromNameMap(audio: Audio) {
        // Removes by identity, so another object with the same name is untouched; emptied lists
        // stay in the map.
        val name = audio.audioName
        val list = audiosByName[name] ?: return
        val inList = list.find { item -> item === audio }
        inList?.let { list.remove(inList) }
    }

    /** 从已有音频中寻找与新导入的音频重复的音频 */
    fun findDuplicate(audio: Audio): Audio? {
        val name = audio.audioName
        val list = audiosByName[name] ?: return null
        if (list.isEmpty()) return null
        return list.find { item -> item.compare(audio) }
    }

    /** 插入新导入的音频列表 */
    fun insertImported(newImportList: List<Audio>, extractedExist: List<Audio>) {
        // With audioList [x, y, z], newImportList [n, y] and extractedExist [y]: y is removed to
        // give [x, z], then n goes to 0 and y to 1, giving [n, y, x, z].
        if (extractedExist.isNotEmpty()) {
            extractedExist.forEach {
                audioList.remove(it)
            }
        }

        newImportList.forEachIndexed { index, item ->
            audioList.add(index, item)
        }
    }

    private fun setPlayingState(playState: HashMap<Audio, Boolean>?) {
        playingState.value = playState
    }

    /**
     * Appends without checking for an existing entry; callers avoid indexing the same object
     * twice.
     */
    private fun addToNameMap(item: Audio) {
        val sameNameList = audiosByName[item.audioName] ?: ArrayList<Audio>()
        sameNameList.add(item)
        audiosByName[item.audioName] = sameNameList
    }

    /**
     * 注册媒体[ContentObserver]监听外部线程的增删操作
     */
    private fun registerMediaObserver(context: Context) {
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // notifyForDescendants is true, so changes to individual item Uris under the audio
        // collection also trigger the observer.
        context.contentResolver.registerContentObserver(uri, true, mediaStoreObserver)
        mediaStoreObserver.listener = object : AudioChangeObserver.Listener{
            override fun onFileChanged() {
                mediaStoreChanged.set(true)
            }
        }
    }

    /**
     * 外部变化时，更新选中音频文件列表
     */
    fun updateSelected() {
        // Collected first and removed afterwards, because removing from the set while iterating it
        // would throw ConcurrentModificationException.
        val needRemove = ArrayList<Audio>()
        for (selected in selectedSet) {
            if (!audioList.contains(selected)) {
                needRemove.add(selected)
            }
        }
        needRemove.forEach {
            selectedSet.remove(it)
        }
        // postValue, because refreshAudios calls this from an IO coroutine.
        selectedAudioList.postValue(selectedSet.toList())
    }

    /**
     * 判断音频文件是否可导入
     */
    private fun updateCanImport(pendingImportList: ArrayList<String>) {
        for (item in audioList) {
            item.canImport = !pendingImportList.contains(item.filePath)
        }
    }

    /**
     * Returns true only when a path is resolved, the duration is valid, and both extension and
     * MIME type are allowed. A null path or any thrown error yields false without a toast.
     */
    private fun validateUri(context: Context, uri: Uri): Boolean {
        try {
            val filePath = AudioUtil.getFilePath(context, uri)
            if (filePath != null) {
                val duration = AudioUtil.getDuration(context, uri)
                if (!isValidDuration(duration)) {
                    toastEvent.postDispatchValue(context.resources.getString(R.string.audio_import_type_error_duration))
                    return false
                }

                // A null MIME type becomes "", which isAllowedMimeType rejects.
                val mimeType = AudioUtil.getMimeType(context, uri) ?: ""
                if (hasAllowedExtension(filePath) && isAllowedMimeType(mimeType)) {
                    return true
                } else {
                    toastEvent.postDispatchValue(context.resources.getString(R.string.audio_import_type_error))
                }
            }
        } catch (e: Throwable) {
            // 解析失败时视为不可导入
        }
        return false
    }

    private fun isValidDuration(duration: Long): Boolean {
        // 0 is rejected, 3000 is accepted, and any value above Int.MAX_VALUE is rejected.
        val range = 1..Int.MAX_VALUE
        return range.contains(duration)
    }


    private fun isNotDeleted(filePath: String): Boolean {
        return !deletedFilePaths.contains(filePath)
    }

    private fun hasAllowedExtension(filePath: String): Boolean {
        // "/x/song.mp3" gives "mp3", a path without a dot is compared whole, and the match is
        // case-sensitive, so "MP3" fails.
        val fileExtension = filePath.substring(filePath.lastIndexOf('.') + 1)
        return supportedExtensions.contains(fileExtension)
    }

    private fun isAllowedMimeType(mimeType: String?): Boolean {
        return mimeType in supportedMimeTypes
    }

    /**
     * 加载上次未清理的删除文件
     */
    private fun loadDeletedFiles() {
        // The stored "p1,p2," splits into p1, p2 and a trailing empty string, which the loop
        // skips.
        val deletedFiles = prefs.getString(DELETED_FILES, "")

        if (deletedFiles.isEmpty()) {
            return
        }

        for (path in deletedFiles.split(",")) {
            if (path.isNotEmpty()) {
                deletedFilePaths.add(path)
            }
        }
    }

    /**
     * 保存删除文件路径
     * MediaStore中的文件只记录路径，其他文件直接删除
     */
    private fun saveDeletedFiles(audios: List<Audio>) {
        // Appends to the stored string; "" plus "/a.mp3" becomes "/a.mp3,".
        val deletedFiles = prefs.getString(DELETED_FILES, "")
        val newList = StringBuilder(deletedFiles)
        for (audio in audios) {
            if (audio.fromMediaStore) {
                // Each path is followed by a comma. loadDeletedFiles and unmarkDeleted both rely on
                // this format.
                newList.append(audio.filePath).append(",")
                deletedFilePaths.add(audio.filePath)
            } else {
                audio.delete()
            }
        }
        prefs.putString(DELETED_FILES, newList.toString())
    }
    /**
     * 恢复删除标记
     */
    private fun unmarkDeleted(audio: Audio) {
        if (audio.fromMediaStore) {
            deletedFilePaths.remove(audio.filePath)
            val deletedFiles = prefs.getString(DELETED_FILES, "")
            if (deletedFiles.isNotEmpty()) {
                // Removes "path," from the stored string, the same form saveDeletedFiles appends.
                val newList = deletedFiles.replace("${audio.filePath},", "")
                prefs.putString(DELETED_FILES, newList)
            }
        }
    }

    private val prefs: PreferenceStore
        get() = prefsLazy.value

    fun release(context: Context) {
        // Stops only while playing, always releases, then nulls the field so playAudio would
        // create a fresh player.
        mediaPlayer?.takeIf { it.isPlaying }?.stop()
        mediaPlayer?.release()
        mediaPlayer = null

        context.contentResolver.unregisterContentObserver(mediaStoreObserver)
    }
}
