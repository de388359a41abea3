/*
 * Exposes native services to Lynx templates through methods tagged with a bridge name, whose
 * arguments are pulled from the call's data by their LynxData keys. Most methods forward to a host
 * dependency held by LynxRuntimeInitializer, such as the network bridge, the settings provider,
 * the reporter, the key-value store or the navigator. Replies reach the template either through
 * the JS Callback via LynxBridgeManager or as the method's return value. Each download state
 * change is pushed twice: once through LynxMsgCenter, and once as a "notification" event on the
 * LynxContainerView given to the constructor.
 */
package com.lm.components.lynx.bridge

import android.text.TextUtils
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.behavior.LynxLog
import com.lm.components.lynx.bridge.annotation.CallThread
import com.lm.components.lynx.bridge.annotation.DefaultValue
import com.lm.components.lynx.bridge.annotation.LynxBridgeMethod
import com.lm.components.lynx.bridge.annotation.LynxData
import com.lm.components.lynx.LynxDependencies.LynxNavigator.LynxNavigatorCallback
import com.lm.components.lynx.g.DisplayUtils
import com.lm.components.lynx.utils.JsonUtil
import com.lm.components.lynx.msgcenter.LynxMsgCenter
import com.lm.components.lynx.view.LynxContainerView
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.JavaOnlyArray
import org.json.JSONObject

internal class LynxCommonBridge(private val lynxView: LynxContainerView) {

    /**
     * Builds a FetchRequest from the template's arguments and hands it to the host bridge's
     * invokeMethod. A null isBySign is treated as false; appFetchBySign is the only caller here
     * that passes true.
     */
    @LynxBridgeMethod("app.fetch")
    fun appFetch(@LynxData("url") url: String,
                 @LynxData("method") method: String,
                 @LynxData("data") data: JSONObject?,
                 @LynxData("header") header: JSONObject?,
                 @LynxData("params") queries: JSONObject?,
                 isBySign: Boolean?,
                 callback: Callback) {

        LynxLog.debug("LynxCommonBridge", "receive jsb [app.fetch] url = $url, method = $method, data = $data, header = $header, queries = $queries, isBySign = $isBySign callback = ${callback.hashCode()}")

        // An empty url or method fails with code 0 before any request is built, so the host bridge
        // is never reached.
        if (url.isEmpty() || method.isEmpty()) {
            LynxBridgeManager.callbackFail(callback, 0)
            return
        }

        // Each query value is flattened with optString, so numbers and nested objects arrive as
        // their string form. LinkedHashMap keeps the JSON key iteration order; headers below
        // follow the same rule.
        val queryMap = LinkedHashMap<String, String>()
        queries?.keys()?.run {
            while (this.hasNext()) {
                val key = this.next()
                queryMap[key] = queries.optString(key)
            }
        }

        val headerMap = LinkedHashMap<String, String>()
        header?.keys()?.run {
            while (this.hasNext()) {
                val key = this.next()
                headerMap[key] = header.optString(key)
            }
        }

        // A missing body becomes an empty JSONObject, so FetchRequest always gets an object.
        val request = FetchRequest(url, method, data ?: JSONObject(), headerMap, queryMap)
        LynxLog.debug("LynxCommonBridge", "receive jsb [app.fetch] request = $request")
        LynxRuntimeInitializer.dependencies.bridge.invokeMethod(request, isBySign ?: false) {
            // Only response code 1 counts as success. Any other code, for example 0 or 404, goes
            // to callbackFail, which still carries the full response JSON as data so the template
            // can inspect it.
            if (it.code == 1) {
                LynxBridgeManager.callbackSuccess(callback, it.toJson())
            } else {
                LynxLog.warn("LynxCommonBridge", "receive jsb [app.fetch] fail, response error code: ${it.code}")
                LynxBridgeManager.callbackFail(callback, 0, data = it.toJson())
            }
        }
    }

    /**
     * Same as app.fetch, but with signing forced on.
     */
    @LynxBridgeMethod("app.fetchBySign")
    fun appFetchBySign(@LynxData("url") url: String,
                       @LynxData("method") method: String,
                       @LynxData("data") data: JSONObject?,
                       @LynxData("header") header: JSONObject?,
                       @LynxData("params") queries: JSONObject?,
                       callback: Callback) {
        appFetch(url, method, data, header, queries, true, callback)
    }

    /**
     * Answers through a returned BridgeResult rather than a callback. An empty or missing setting
     * yields BridgeFail with code 0.
     */
    @LynxBridgeMethod(name = "app.getSettings")
    fun appGetSettings(@LynxData("key") key: String): BridgeResult {
        LynxLog.debug("LynxCommonBridge", "receive jsb [app.getSettings] key = $key")
        val value = LynxRuntimeInitializer.dependencies.dataProvider.getString(key)
        return when (TextUtils.isEmpty(value)) {
            true -> BridgeFail(0, "value is empty")
            // The stored value must be JSON object text; a non-empty string that does not parse
            // makes the JSONObject constructor throw JSONException.
            false -> JsonArg.wrap(JSONObject(value))
        }
    }

    @LynxBridgeMethod("app.sendLogV3")
    fun appSendLogV3(@LynxData("eventName") eventName: String,
                     @LynxData("params") params: JSONObject?) {
        LynxLog.debug("LynxCommonBridge", "receive jsb [app.sendLogV3] eventName = $eventName, params = $params")
        // Null params are reported as an empty JSON object, so the reporter never receives null.
        LynxRuntimeInitializer.dependencies.reporter.reportJson(eventName, params ?: JSONObject())
    }

    @LynxBridgeMethod("view.open", thread = CallThread.MAIN)
    fun viewOpen(@LynxData("url") url: String) {
        LynxLog.debug("LynxCommonBridge", "receive jsb [view.open] url= $url")
        // Opens the url with no extra data; view.openLynxView below passes its data along instead.
        LynxRuntimeInitializer.dependencies.bridge.openSchema(url, null)
    }

    @LynxBridgeMethod("view.openLynxView", thread = CallThread.MAIN)
    fun viewOpenLynxView(@LynxData("schema") schema: String,
                         @LynxData("data") data: JSONObject?) {
        LynxLog.debug("LynxCommonBridge", "receive jsb [view.openLynxView] schema = $schema, data = $data")
        LynxRuntimeInitializer.dependencies.bridge.openSchema(schema, data)
    }

    /**
     * Both arguments are marked isParam. LynxMsgCenter receives the callback, so the reply comes
     * from there rather than from this method.
     */
    @LynxBridgeMethod("lv.sendEvent")
    fun lynxSendEvent(@LynxData("containerID", isParam = true) containerID: String,
                      @LynxData("data", isParam = true) params: JSONObject,
                      callback: Callback) {
        LynxMsgCenter.handleJsEvent(containerID, params, callback)
    }

    /**
     * When the template omits duration, the DefaultValue annotation supplies 1.
     */
    @LynxBridgeMethod("view.toast")
    fun showToast(@LynxData("text") text: String,
                  @LynxData("duration") @DefaultValue(intValue = 1) duration: Int) {
        LynxLog.debug("LynxCommonBridge", "receive jsb [view.toast] text = $text, duration = $duration")
        LynxRuntimeInitializer.dependencies.bridge.showToast(text, duration)
    }

    @LynxBridgeMethod("app.setNativeItem")
    fun setNativeItem(@LynxData("key") key: String,
                      @LynxData("value") value: String) {
        LynxLog.debug("LynxCommonBridge", "receive jsb [app.setNativeItem] key=$key value=$value")
        LynxRuntimeInitializer.dependencies.jsonStore.setItem(key, value)
    }

    @LynxBridgeMethod("app.getNativeItem")
    fun getNativeItem(@LynxData("key") key: String): String {
        LynxLog.debug("LynxCommonBridge", "receive jsb [app.getNativeItem] key=$key")
        // A missing key yields "": the store's default and the null fallback both end in an empty
        // string, so the template never receives null. An empty result only logs a warning.
        val data = LynxRuntimeInitializer.dependencies.jsonStore.getItem(key, "") ?: ""
        if (data.isNullOrEmpty()) {
            LynxLog.warn("LynxCommonBridge", "receive jsb [app.getNativeItem] data is empty")
        }
        return data
    }

    @LynxBridgeMethod("app.isAppInstalled")
    fun isAppInstalled(@LynxData("pkgName") packageName: String): JSONObject {
        LynxLog.debug("LynxCommonBridge", "receive jsb [app.isAppInstalled] packageName= $packageName")
        // Reply shape is {"isAppInstalled": true} or {"isAppInstalled": false}.
        return JSONObject().also {
            it.put("isAppInstalled", DisplayUtils.isPackageInstalled(LynxRuntimeInitializer.dependencies.context, packageName))
        }
    }

    @LynxBridgeMethod("app.alog")
    fun printLog(@LynxData("text") text: String?) {
        // Only writes the template's text to the debug log; a null text is logged as "null".
        LynxLog.debug("LynxCommonBridge", "js printLog, $text")
    }

    @LynxBridgeMethod("app.copyToClipboard")
    fun copyToClipboard(@LynxData("content") content: String) {
        LynxRuntimeInitializer.dependencies.bridge.copyToClipboard(content)
    }

    /**
     * Reports an event named by msg, with each data value stringified through a string template.
     * For example, {"count":3,"ok":true} becomes the params count="3" and ok="true", and
     * JSONObject.NULL becomes "null".
     */
    @LynxBridgeMethod(name = "app.ensureNotReachHere")
    fun ensureNotReachHere(@LynxData("message") msg: String,
                           @LynxData("data") data: JSONObject?) {
        val params = LinkedHashMap<String, String>()
        data?.keys()?.run {
            while (this.hasNext()) {
                val key = this.next()
                params[key] = "${data.opt(key)}"
            }
        }
        LynxRuntimeInitializer.dependencies.reporter.reportEvent(msg, params)
    }

    @LynxBridgeMethod("app.download")
    fun download(params: HashMap<String, Any>, callback: Callback) {
        val jsonParams = JSONObject(params)
        val data = jsonParams.optJSONObject("data") ?: return
        LynxLog.debug("LynxCommonBridge", "receive jsb [app.download] params=$params")
        val id = data.optString("id")
        val url = data.optString("url")
        val name = data.optString("name")
        val mimeType = data.optString("mimeType")
        // url, name and mimeType are required and a missing one fails with -1; an empty id is
        // accepted. The callback is used only on this failure path, and progress reaches the
        // template solely through notifyDownloadState events.
        if (url.isEmpty() || name.isEmpty() || mimeType.isEmpty()) {
            LynxBridgeManager.callbackFail(callback, -1, "param error: $params")
            return
        }
        // If no navigator is configured, nothing starts and no event is sent. Each navigator
        // callback maps to one event type; note that progress updates use the type "process".
        LynxRuntimeInitializer.dependencies.navigator?.download(id, url, name, mimeType,
                object : LynxNavigatorCallback {
                    override fun onStart() {
                        notifyDownloadState("start", DownloadState(id))
                    }

                    override fun onSuccess(path: String) {
                        notifyDownloadState("success", DownloadState(id, path = path))
                    }

                    override fun onProgress(progress: Int) {
                        notifyDownloadState("process", DownloadState(id, progress = progress))
                    }

                    override fun onFail(msg: String) {
                        notifyDownloadState("fail", DownloadState(id, errMsg = msg))
                    }

                    override fun onCancel() {
                        notifyDownloadState("cancel", DownloadState(id))
                    }
                })
    }

    @LynxBridgeMethod("app.cancelDownload")
    fun cancelDownload(params: HashMap<String, Any>, callback: Callback) {
        val jsonParams = JSONObject(params)
        val data = jsonParams.optJSONObject("data") ?: return
        LynxLog.debug("LynxCommonBridge", "receive jsb [app.cancelDownload] params=$params")
        val id = data.optString("id")
        LynxRuntimeInitializer.dependencies.navigator?.cancelDownload(id)
        LynxBridgeManager.callbackSuccess(callback, JSONObject())
        notifyDownloadState("cancel", DownloadState(id))
    }

    /**
     * Builds {"type": type, "data": {"id", "progress", "errMsg", "path"}} with all four detail
     * fields always present. For example, onProgress(40) for id "a" gives
     * {"type":"process","data":{"id":"a","progress":40,"errMsg":"","path":""}}.
     */
    fun notifyDownloadState(type: String, state: DownloadState) {
        val data = JSONObject()
        data.put("type", type)
        val detail = JSONObject()
        detail.put("id", state.id)
        detail.put("progress", state.progress)
        detail.put("errMsg", state.errMsg)
        detail.put("path", state.path)
        data.put("data", detail)
        // Broadcasts through the message center with an empty second argument; the reply is
        // discarded.
        LynxMsgCenter.sendEvent("downloadStatusChange", "", data) {
            // result is ignored
        }

        // Second delivery, straight to this container. The event wrapped by
        // LynxBridgeManager.wrapResult is converted to a JavaOnlyMap and sent as a one-element
        // array under the "notification" event name.
        val args = JavaOnlyArray()
        val json = JSONObject().put("eventName", "downloadStatusChange").put("data", data)
        args.pushMap(JsonUtil.toJavaOnlyMap(LynxBridgeManager.wrapResult(json)))
        lynxView.onLynxEvent("notification", args)

        LynxLog.debug("LynxCommonBridge", "onDownloadStateChanged, state: $type, data: $data")
    }

    /**
     * Fields a state does not use keep their defaults: 0 for progress and "" for errMsg and path.
     */
    class DownloadState(val id: String, var progress: Int = 0, var errMsg: String = "", var path: String = "")
}
