/*
 * Gathers per-name sample rates from three JSON objects into one map from each name to a
 * three-slot array of doubles. The array holds the normal-monitor rate at index 0, the
 * error-monitor rate at 1 and the intercept rate at 2. The map is built on the first call to
 * toLineFormat and cached.
 */
package com.bytedance.timonlibrary.monitor.settings

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CustomSampleRateConfig constructor(
        @SerializedName("monitor_normal")
        val monitorNormal: JsonObject = JsonObject(),
        @SerializedName("monitor_error")
        val monitorError: JsonObject = JsonObject(),
        @SerializedName("intercept_error")
        val interceptError: JsonObject = JsonObject()
) : Serializable {
    //格式化后的 <name, <监控普通上报频率, 监控错误上报频率, 拦截上报频率>>
    @Expose(serialize = false, deserialize = false)
    private var linesFormat: HashMap<String, DoubleArray>? = null

    override fun toString(): String {
        return "CustomSampleRateConfig(" +
                "monitorError='$monitorError'," +
                "interceptError=$interceptError)"
    }

    /**
     * Returns the cached map once built, so later changes to the three JsonObjects are not seen.
     * Example: monitor_normal {"a":0.5} and intercept_error {"a":1} give "a" → [0.5, 0.0, 1.0].
     */
    fun toLineFormat(): HashMap<String, DoubleArray> {
        linesFormat?.let {
            return it
        }
        linesFormat = HashMap()
        monitorNormal.entrySet().forEach {
            parseLineFormat(0, linesFormat!!, it)
        }
        monitorError.entrySet().forEach {
            parseLineFormat(1, linesFormat!!, it)
        }
        interceptError.entrySet().forEach {
            parseLineFormat(2, linesFormat!!, it)
        }
        return linesFormat!!
    }

    /**
     * Reuses the name's existing array so all three sources fill one entry. A value that can't be
     * read as a double (an object, an array, non-numeric text) throws and is skipped, and that
     * slot stays 0.0.
     */
    private fun parseLineFormat(idx: Int, linesFormat: HashMap<String, DoubleArray>, it: MutableMap.MutableEntry<String, JsonElement>) {
        try {
            val list = linesFormat[it.key] ?: DoubleArray(3)
            list[idx] = it.value.asDouble
            linesFormat[it.key] = list
        } catch (ignore: Exception) {
        }
    }
}
