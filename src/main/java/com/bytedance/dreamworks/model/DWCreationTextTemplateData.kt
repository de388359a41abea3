/*
 * Holds a text template's identifiers, path, dependent and fallback-font resources, title slots
 * and duration, and converts it to and from org.json objects. toJson writes each nested list
 * through the element's own toJson. parse reads the same keys back through EffectInfo.parse and
 * TextTemplateTitleData.parse, so the two sides stay symmetric in their keys.
 */
package com.bytedance.dreamworks.model

import org.json.JSONArray
import org.json.JSONObject

class DWCreationTextTemplateData(
    var path: String = "",
    val effectId: String = "",
    val effectName: String = "",
    val resourceId: String = "",
    val dependResourceParams: ArrayList<EffectInfo> = ArrayList(),
    val fallbackTextFontList: ArrayList<EffectInfo> = ArrayList(),
    val textTemplateTitleData: ArrayList<TextTemplateTitleData> = ArrayList(),
    var duration: Double = 3.0
) {

    /**
     * Keys here must match those read in parse; renaming one side breaks round trips.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("path", path)
        json.put("effectId", effectId)
        json.put("effectName", effectName)
        json.put("resourceId", resourceId)
        // Each list is always written, as an empty array when it has no entries, so parse still
        // finds the key.
        json.put("dependResourceParams", JSONArray().apply {
            dependResourceParams.forEach {
                put(it.toJson())
            }
        })
        json.put("fallbackTextFontList", JSONArray().apply {
            fallbackTextFontList.forEach {
                put(it.toJson())
            }
        })
        json.put("textTemplateTitleData", JSONArray().apply {
            textTemplateTitleData.forEach {
                put(it.toJson())
            }
        })
        json.put("duration", duration)
        return json
    }

    companion object {

        fun parse(json: JSONObject): DWCreationTextTemplateData {
            // optString already returns an empty string for a missing key, so each absent text
            // field reads as empty.
            val path = json.optString("path") ?: ""
            val effectId = json.optString("effectId") ?: ""
            val effectName = json.optString("effectName") ?: ""
            val resourceId = json.optString("resourceId") ?: ""

            val dependResourceParamsJson: JSONArray? =
                json.optJSONArray("dependResourceParams")
            val dependResourceParams = ArrayList<EffectInfo>()
            // A missing or non-array value leaves the list empty; otherwise elements are parsed in
            // array order.
            dependResourceParamsJson?.let { jsonArray ->
                val length = jsonArray.length()
                for (i in 0 until length) {
                    dependResourceParams.add(EffectInfo.parse(jsonArray.optJSONObject(i)))
                }
            }

            val fallbackTextFontListJson = json.optJSONArray("fallbackTextFontList")
            val fallbackTextFontList = ArrayList<EffectInfo>()
            fallbackTextFontListJson?.let { jsonArray ->
                val length = jsonArray.length()
                for (i in 0 until length) {
                    fallbackTextFontList.add(EffectInfo.parse(jsonArray.optJSONObject(i)))
                }
            }

            val textTemplateTitleDataJson = json.optJSONArray("textTemplateTitleData")
            val textTemplateTitleData = ArrayList<TextTemplateTitleData>()
            textTemplateTitleDataJson?.let { jsonArray ->
                val length = jsonArray.length()
                for (i in 0 until length) {
                    textTemplateTitleData.add(TextTemplateTitleData.parse(jsonArray.optJSONObject(i)))
                }
            }

            // A missing or non-numeric duration falls back to 3.0, the same default as the
            // constructor.
            val duration = json.optDouble("duration", 3.0)
            return DWCreationTextTemplateData(
                path,
                effectId,
                effectName,
                resourceId,
                dependResourceParams,
                fallbackTextFontList,
                textTemplateTitleData,
                duration
            )
        }
    }
}
