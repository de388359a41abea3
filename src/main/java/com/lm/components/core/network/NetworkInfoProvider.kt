/*
 * Answers the network layer's device queries from ReportManager, so ids, the device model, common
 * params and header info all come from the reporting component. Null ids become empty strings,
 * while getStringParam passes a null result through.
 */
package com.lm.components.core.network

import android.content.Context
import com.lm.components.network.Device
import com.lm.components.report.ReportManager
import org.json.JSONObject

class NetworkInfoProvider : Device {
    override fun getDeviceId(): String =
        ReportManager.getIdProvider().getDeviceId() ?: ""

    override fun getClientId(): String =
        ReportManager.getIdProvider().getClientId() ?: ""

    override fun getDeviceModel(): String =
        ReportManager.getParamsProvider().getDeviceModel()

    override fun reset() = ReportManager.flushCommonParams()

    /**
     * pullIfMissing is passed to ReportManager unchanged.
     */
    override fun getStringParam(key: String?, pullIfMissing: Boolean): String? {
        return ReportManager.getCommonParam(key, pullIfMissing)
    }

    override fun updateExtraParams(params: MutableMap<String, String>?, pullIfMissing: Boolean) {
        return ReportManager.setCommonParams(params, pullIfMissing)
    }

    override fun fillDeviceInfo(context: Context?, params: JSONObject?) {
        return ReportManager.setHeaderInfo(context, params)
    }

    /**
     * Merges the provider's extra params into the caller's map, overwriting matching keys. Nothing
     * is added when they are null.
     */
    override fun setExtraParams(idmap: MutableMap<String, String>) {
        ReportManager.getParamsProvider().getExtraParams()?.let { map ->
            idmap.putAll(map)
        }
    }
}
