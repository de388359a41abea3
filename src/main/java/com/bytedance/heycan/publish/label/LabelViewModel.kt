/*
 * Holds the state of a label-picking screen and publishes selected, recommended and searched
 * labels through LiveData. Recommended tags, tag suggestions and the word check come from
 * background-coroutine network calls that post their results. Label names become LabelInfo objects
 * through a shared cache, so a selection flag set on one instance shows in every list holding it.
 * Recent names live in memory and are saved per media type through LabelStorage. Names from the
 * smart-tag source are tracked so their labels are marked as new.
 */
package com.bytedance.heycan.publish.label

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.label.model.CheckDirty
import com.bytedance.heycan.publish.label.model.LabelInfo
import com.bytedance.heycan.publish.label.model.RecommendData
import com.bytedance.heycan.publish.label.model.ThinkData
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.publish.network.Response
import com.bytedance.heycan.publish.network.ResponseParser
import com.bytedance.heycan.util.CoroutineUtils
import com.google.gson.Gson
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

class LabelViewModel : ViewModel() {
    /**
     * Must be assigned before fetchRecommendTags, getRecentLabels or saveRecentTags run, since
     * they read its kind or type; reading it unassigned throws.
     */
    lateinit var media: Media

    @JvmField
    val selectedLabels = MutableLiveData<List<LabelInfo>>()
    @JvmField
    val recommendLabels = MutableLiveData<List<LabelInfo>>()
    @JvmField
    val searchLabels = MutableLiveData<List<LabelInfo>>()
    @JvmField
    val validWord = MutableLiveData<String>()
    /**
     * Posted true when the suggestions for a query do not contain the query itself, meaning the
     * typed word would be a new tag.
     */
    @JvmField
    val tagAvailable = MutableLiveData<Boolean>()
    /**
     * Pairs a code with a string: 0 when the word-check request fails, 1 when the word is hit, 2
     * when the 15-label limit is reached.
     */
    @JvmField
    val errorEvent = MutableLiveData<Pair<Int, String>>()

    /**
     * Most recent first and capped at 20 by saveRecentTags; filled lazily from LabelStorage's
     * comma-joined string.
     */
    private var recentTags = mutableListOf<String>()
    /**
     * Tracks membership for selectedLabels and enforces the 15-label limit in selectLabel.
     */
    private var selectedSet = hashSetOf<LabelInfo>()

    /**
     * Cache pair used by getLabelInfo: this set records seen names and labelInfoSet holds their
     * instances; copy-on-write sets let background coroutines add entries while others read.
     */
    private val tagNameSet = CopyOnWriteArraySet<String>()

    private val labelInfoSet = CopyOnWriteArraySet<LabelInfo>()

    /**
     * Filled by mergeTags; toLabelInfos marks labels whose names are here as new, and
     * getSelectedTagNames filters by it.
     */
    private val smartTagSet = mutableSetOf<String>()

    /**
     * Empty input is ignored and leaves an existing selection untouched; otherwise the given items
     * are flagged selected in place.
     */
    fun setSelectedLabels(data: List<LabelInfo>) {
        if (data.isNotEmpty()) {
            data.forEach {
                it.isSelected = true
            }
            selectedLabels.postValue(data)
            selectedSet = HashSet(data)
        }
    }

    fun fetchRecommendTags() {
        CoroutineUtils.launchInBackground {
            val jsonObject = JSONObject()
            jsonObject.put("effect_type", media.getKind())
            val response = PublishConfig.network.request(
                API_REC_TAGS,
                jsonObject,
                true,
                emptyMap()
            )
            // A failed or textless response becomes a synthetic Response with ret -1, so the check
            // below routes it to the error log.
            val result = if (response.isSuccess() && response.text != null) {
                val json = JSONObject(response.text)
                ResponseParser.parse<RecommendData>(json).also {
                    val data = json.optJSONObject("data")
                    if (data != null) {
                        // Assigns Gson's parse of the data object to the response's data field.
                        it.data = Gson().fromJson(data.toString(), RecommendData::class.java)
                    }
                }
            } else Response<RecommendData>(-1, "network error", "", 0L)
            AppLogger.log(TAG, "$API_REC_TAGS param: $jsonObject ,return: $result, data: ${result.data}")
            if (result.ret == 0) {
                result.data?.recTags?.let {
                    // On success the names are also stored comma-joined in LabelStorage; missing
                    // recTags posts an empty list, while a failed request posts nothing.
                    LabelStorage.recommendData = it.joinToString(",")
                    recommendLabels.postValue(toLabelInfos(it))
                } ?: recommendLabels.postValue(arrayListOf())
            } else {
                AppLogger.logError(TAG, "$API_REC_TAGS Error: $result")
            }
        }
    }

    fun searchTags(word: String?) {
        // An empty query clears results synchronously with value, so callers must be on the main
        // thread.
        if (word.isNullOrEmpty()) {
            searchLabels.value = arrayListOf()
            return
        }
        CoroutineUtils.launchInBackground {
            val jsonObject = JSONObject()
            jsonObject.put("query", word)
            jsonObject.put("count", 30)
            val response = PublishConfig.network.request(
                API_SUG_TAGS, jsonObject,
                true,
                emptyMap()
            )
            val result = if (response.isSuccess() && response.text != null) {
                val json = JSONObject(response.text)
                ResponseParser.parse<ThinkData>(json).also {
                    val data = json.optJSONObject("data")
                    if (data != null) {
                        it.data = Gson().fromJson(data.toString(), ThinkData::class.java)
                    }
                }
            } else Response<ThinkData>(-1, "network error", "", 0L)
            AppLogger.log(TAG, "$API_SUG_TAGS return: $result")
            if (result.ret == 0) {
                result.data?.sugTags?.let {
                    tagAvailable.postValue(!it.contains(word))
                    searchLabels.postValue(toLabelInfos(it))
                }
            } else {
                AppLogger.logError(TAG, "$API_SUG_TAGS Error: $result")
            }
        }
    }

    /**
     * Returns an empty list when neither memory nor storage holds names; the split result is
     * cached in recentTags so later calls skip storage.
     */
    fun getRecentLabels(): MutableList<LabelInfo> {
        if (recentTags.isEmpty()) {
            val usedId = LabelStorage.getUsedId(media.type)
            if (usedId.isNotEmpty()) {
                recentTags = usedId.split(",").toMutableList()
            } else {
                return arrayListOf()
            }
        }
        return toLabelInfos(recentTags)
    }

    /**
     * Merges smart, server and last-selected names into at most 15 labels, trimming the ends of
     * stTags first, then serverTags, then lastSelectedTags. Example: sizes 10, 8 and 3 give excess
     * 6, so stTags drops its last 6 and keeps 4, for 4+8+3=15. The input lists are changed in
     * place.
     */
    fun mergeTags(
        stTags: MutableList<String>,
        serverTags: MutableList<String>,
        lastSelectedTags: MutableList<String>,
        lastSmartTags: List<String>
    ): MutableList<LabelInfo> {
        var result = mutableListOf<LabelInfo>()
        if (stTags.isNotEmpty() || serverTags.isNotEmpty() || lastSelectedTags.isNotEmpty()) {
            var excess = stTags.size + serverTags.size + lastSelectedTags.size - 15
            while (excess > 0) {
                if (stTags.isNotEmpty()) {
                    excess = trimTags(stTags, excess)
                } else if (serverTags.isNotEmpty()) {
                    excess = trimTags(serverTags, excess)
                } else {
                    excess = trimTags(lastSelectedTags, excess)
                }
            }
            // Recorded before toLabelInfos so the merged smart tags come out flagged as new.
            smartTagSet.addAll(stTags + lastSmartTags)
            result = toLabelInfos(stTags + serverTags + lastSelectedTags)
        }
        return result
    }

    /**
     * Removes up to count items from the end of list and returns what is still to remove; a 4-item
     * list with count 6 is cleared and 2 is returned, while count 3 removes 3 items and returns 0.
     */
    private fun trimTags(list: MutableList<String>, count: Int): Int {
        var excess = count
        if (excess >= list.size) {
            excess -= list.size
            list.clear()
        } else {
            for (i in 0 until excess) {
                list.removeLast()
            }
            excess = 0
        }
        return excess
    }

    /**
     * Posts the word to validWord only when the check returns ret 0 without a hit; a hit or a
     * failed request posts an errorEvent instead.
     */
    fun checkAntidirt(word: String) {
        CoroutineUtils.launchInBackground {
            val jsonObject = JSONObject()
            jsonObject.put("words", word)
            jsonObject.put("scene", 1)
            val response = PublishConfig.network.request(
                API_CHECK_ANTI_DIRT, jsonObject, true, emptyMap()
            )
            val result = if (response.isSuccess() && response.text != null) {
                val json = JSONObject(response.text)
                ResponseParser.parse<CheckDirty>(json).also {
                    val data = json.optJSONObject("data")
                    if (data != null) {
                        it.data = Gson().fromJson(data.toString(), CheckDirty::class.java)
                    }
                }
            } else Response<CheckDirty>(-1, "network error", "", 0L)
            AppLogger.log(TAG, "$API_CHECK_ANTI_DIRT return: $result")
            if (result.ret == 0) {
                if (result.data?.isHit == true) {
                    errorEvent.postValue(Pair(1, "other"))
                } else {
                    validWord.postValue(word)
                }
            } else {
                errorEvent.postValue(Pair(0, "other"))
                AppLogger.logError(TAG, "$API_CHECK_ANTI_DIRT Error: $result")
            }
        }
    }

    fun toggleLabel(label: LabelInfo) {
        if (label.isSelected) {
            deselectLabel(label)
        } else {
            selectLabel(label)
        }
    }

    /**
     * Appends to the list currently held by selectedLabels and reposts that same list; a label
     * already in selectedSet only gets its flag set again.
     */
    fun selectLabel(label: LabelInfo) {
        if (!selectedSet.contains(label)) {
            if (selectedSet.size < 15) {
                label.isSelected = true
                selectedSet.add(label)
                selectedLabels.value.let {
                    if (it.isNullOrEmpty()) {
                        selectedLabels.postValue(mutableListOf(label))
                    } else {
                        selectedLabels.postValue(it.also { items ->
                            (items as MutableList<LabelInfo>).add(label)
                        })
                    }
                }
            } else {
                errorEvent.postValue(Pair(2, "hashtag_cnt_limit"))
            }
        } else {
            label.isSelected = true
        }
    }

    /**
     * Reposts a fresh list built from selectedSet, so after any removal the order follows the hash
     * set, not the order of selection.
     */
    fun deselectLabel(label: LabelInfo) {
        selectedSet.remove(label)
        label.isSelected = false
        if (selectedSet.isNotEmpty()) {
            selectedLabels.postValue(selectedSet.toMutableList())
        } else {
            selectedLabels.postValue(ArrayList())
        }
    }

    /**
     * Each name goes through getLabelInfo, so repeated names share one instance, and isNew is
     * recomputed from smartTagSet on every conversion.
     */
    fun toLabelInfos(names: List<String>): MutableList<LabelInfo> {
        val result = arrayListOf<LabelInfo>()
        names.forEach {
            val labelInfo = getLabelInfo(it)
            labelInfo.isNew = smartTagSet.contains(it)
            result.add(labelInfo)
        }
        return result
    }

    fun getLabelInfo(name: String): LabelInfo {
        return if (tagNameSet.contains(name)) {
            // Names and instances are added to the cache together below, so a cached name is
            // expected to have a matching instance here.
            labelInfoSet.firstOrNull { it.value == name } as LabelInfo
        } else {
            LabelInfo(name, false).also {
                labelInfoSet.add(it)
                tagNameSet.add(name)
            }
        }
    }

    /**
     * Unseen names go to the front and each insertion past 20 drops the oldest, while names
     * already present keep their place; saving [a, b] into [x] yields [b, a, x]. The list is then
     * stored comma-joined for the media type.
     */
    fun saveRecentTags(list: List<String>) {
        list.forEach {
            if (!recentTags.contains(it)) {
                recentTags.add(0, it)
                if (recentTags.size > 20) recentTags.removeLast()
            }
        }
        LabelStorage.saveUsedId(media.type, recentTags.joinToString(","))
    }

    /**
     * 选中标签中属于智能标签的名称
     */
    fun getSelectedTagNames(): MutableList<String> {
        // Reads selectedLabels.value, so updates still pending from postValue are not yet
        // included.
        val result = arrayListOf<String>()
        selectedLabels.value?.forEach {
            if (smartTagSet.contains(it.value)) {
                result.add(it.value)
            }
        }
        return result
    }

    companion object {
        private const val TAG = "LabelSetting"
        private const val API_SUG_TAGS = "/artist/v1/tools/get_sug_tags"
        private const val API_CHECK_ANTI_DIRT = "/artist/v1/tools/check_antidirt"
        private const val API_REC_TAGS = "/artist/v1/tools/get_rec_tags"
    }
}
