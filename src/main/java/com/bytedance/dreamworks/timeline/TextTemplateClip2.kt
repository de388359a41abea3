/*
 * Text-template clip that writes its optional template data under "textData" with the
 * "text_template" tag.
 */
package com.bytedance.dreamworks.timeline

import com.bytedance.dreamworks.model.DWCreationTextTemplateData
import org.json.JSONException
import org.json.JSONObject

class TextTemplateClip2 : BaseClip() {

    var textData: DWCreationTextTemplateData? = null

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return super.toJson().apply {
            put("type", "text_template")
            // When textData is null the key is left out entirely rather than written as null.
            textData?.let {
                put("textData", it.toJson())
            }
        }
    }

    override fun fromJson(json: JSONObject) {
        super.fromJson(json)
        // When the key is absent, textData keeps its current value instead of being reset to null.
        json.optJSONObject("textData")?.let {
            textData = DWCreationTextTemplateData.parse(it)
        }
    }
}
