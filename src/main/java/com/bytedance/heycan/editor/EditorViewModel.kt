/*
 * Holds editor state shared by the screens of one activity: the import JSON string, an optional
 * export request, and observable event channels that views post to and observe for playback, tool
 * selection, loading, reset, crop and text editing. The set, notify, show, hide and request
 * methods each wrap one dispatchValue call with a fixed or passed value. The two JSON helpers are
 * inverses: buildSceneParam nests an adjust object under extParams.adjustParam, and
 * parseAdjustParam reads it back from an import string.
 */
package com.bytedance.heycan.editor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.editor.effect.EditorItem
import com.bytedance.heycan.editor.export.ExportParam
import com.bytedance.heycan.ui.event.SingleLiveEvent
import org.json.JSONObject

class EditorViewModel : ViewModel() {
    //外部传入的请求参数json
    @JvmField
    var importParam = ""

    fun setImportParam(importParam: String) {
        this.importParam = importParam
    }

    //执行导出操作的请求参数
    var exportParam: ExportParam? = null

    val playing = SingleLiveEvent<Boolean>()
    val trimPreviewPlaying = SingleLiveEvent<Boolean>()

    //当前是否选中裁剪(时长)工具
    val trimmingSelected = SingleLiveEvent<Boolean>()

    //比例选择的状态（true,false）->(origin,enable)
    val ratioState = SingleLiveEvent<Pair<Boolean, Boolean>>()

    //当前是否选中文字工具
    val textEditSelected = SingleLiveEvent<Boolean>()
    @JvmField
    val loadingVisible = SingleLiveEvent<Boolean>()
    val resetRequested = SingleLiveEvent<Boolean>()
    val edited = MutableLiveData<Boolean>(false)
    /** True while the crop frame is being dragged. */
    val isFrameAdjusting = MutableLiveData<Boolean>(false)
    val mediaLoaded = SingleLiveEvent<Boolean>()
    val cropViewBound = SingleLiveEvent<Boolean>()
    val cropRange = SingleLiveEvent<Pair<Long, Long>>()
    val duration = SingleLiveEvent<Long>()
    val newTextClicked = SingleLiveEvent<Boolean>()
    val typedText = SingleLiveEvent<String>()
    val selectedEffect = SingleLiveEvent<EditorItem>()
    val copyClicked = SingleLiveEvent<Boolean>()
    val deleteClicked = SingleLiveEvent<Boolean>()
    val textSelection = SingleLiveEvent<Pair<String?, String?>>()
    val editTextRequest = SingleLiveEvent<Pair<String, Boolean>>()
    val keyboardVisible = SingleLiveEvent<Boolean>()
    val confirmedText = SingleLiveEvent<String>()
    val panelCollapsed = SingleLiveEvent<Boolean>()

    fun setTrimmingSelected(selected: Boolean) {
        trimmingSelected.dispatchValue(selected)
    }

    fun setRatioState(ratio: Boolean, state: Boolean) {
        ratioState.dispatchValue(Pair(ratio, state))
    }

    fun setTextEditSelected(selected: Boolean) {
        textEditSelected.dispatchValue(selected)
    }

    fun notifyMediaLoaded() {
        mediaLoaded.dispatchValue(true)
    }

    fun notifyCropViewBound() {
        cropViewBound.dispatchValue(true)
    }

    fun showLoading() {
        loadingVisible.dispatchValue(true)
    }

    fun hideLoading() {
        loadingVisible.dispatchValue(false)
    }

    fun requestReset() {
        resetRequested.dispatchValue(true)
    }

    /**
     * Uses the export request's flag when an export request is set; otherwise uses edited, or
     * false if edited has no value yet. For example, with exportParam null and edited holding
     * true, the result is true.
     */
    fun isEdited(): Boolean = exportParam?.isEdited ?: (edited.value ?: false)

    /**
     * Changes the caller's sceneParam in place and replaces any existing extParams. For sceneParam
     * {"id":1} and adjustParam {"rotation":90}, the result is
     * {"id":1,"extParams":{"adjustParam":{"rotation":90}}}. A null adjustParam leaves extParams
     * empty, because org.json removes a key that is put with null.
     */
    fun buildSceneParam(sceneParam: JSONObject, adjustParam: JSONObject?): String {
        return sceneParam.apply {
            put("extParams", JSONObject().also {
                it.put("adjustParam", adjustParam)
            })
        }.toString()
    }

    /**
     * Returns null when extParams or adjustParam is absent; the JSONObject constructor throws
     * JSONException when importParam is not a JSON object.
     */
    fun parseAdjustParam(importParam: String): JSONObject? {
        val extParams = JSONObject(importParam).optJSONObject("extParams")
        return extParams?.optJSONObject("adjustParam")
    }
}
