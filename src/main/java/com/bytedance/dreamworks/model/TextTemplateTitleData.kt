/*
 * Stores one title slot of a text template: its index, editable text, rectangle and default title.
 * It serialises to org.json with the rectangle nested under points as four edges.
 */
package com.bytedance.dreamworks.model

import android.graphics.RectF
import org.json.JSONObject

class TextTemplateTitleData(
    val index: Int,
    var text: String,
    val points: RectF = RectF(),
    val defaultTitle: String = ""
) {

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("index", index)
        json.put("text", text)
        val rectF = JSONObject().apply {
            put("left", points.left)
            put("top", points.top)
            put("right", points.right)
            put("bottom", points.bottom)
        }
        json.put("points", rectF)
        json.put("defaultTitle", defaultTitle)
        return json
    }

    companion object {

        fun parse(json: JSONObject): TextTemplateTitleData {
            // A missing index reads as 0.
            val index = json.optInt("index")
            val text = json.optString("text") ?: ""

            var rectF: RectF = RectF()
            // Without a points object the rectangle stays all zeros. A points object that lacks an
            // edge gives NaN for that edge, since optDouble returns NaN by default.
            json.optJSONObject("points")?.let { pointObj ->
                rectF = RectF(
                    pointObj.optDouble("left").toFloat(),
                    pointObj.optDouble("top").toFloat(),
                    pointObj.optDouble("right").toFloat(),
                    pointObj.optDouble("bottom").toFloat()
                )
            }

            val defaultTitle = json.optString("defaultTitle") ?: ""
            return TextTemplateTitleData(index, text, rectF, defaultTitle)
        }
    }
}
