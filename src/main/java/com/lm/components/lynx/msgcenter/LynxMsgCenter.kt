/*
 * Routes named events between Lynx container views and native handlers, matching each listener by
 * event key and exact tag. A view subscribes by sending a "lynx.register" message through
 * handleJsEvent, and sendEvent delivers an event to every listener of that key. Each delivery to a
 * view gets a fresh packet ID, and its callback waits in pendingResponses until the view replies
 * with that ID. If fewer listeners accept an event than the requested count, the event is parked
 * in pendingSendList and replayed to later listeners of that key. registerLynxView must run before
 * a view's register message so findLynxView can resolve the view.
 */
package com.lm.components.lynx.msgcenter

import android.text.TextUtils
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.JavaOnlyArray
import com.lm.components.lynx.behavior.LynxLog
import com.lm.components.lynx.bridge.LynxBridgeManager
import com.lm.components.lynx.utils.IdGenerator
import com.lm.components.lynx.utils.JsonUtil
import com.lm.components.lynx.view.LynxContainerView
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONException
import org.json.JSONObject

object LynxMsgCenter {

    /**
     * Packet ID to the view listener that received that packet; an entry leaves only when
     * handleJsEvent gets a reply carrying that ID.
     */
    private val pendingResponses = ConcurrentHashMap<String, LynxMsgInfo>()
    /**
     * Weak references, so registration does not keep a view alive; lookups compare containerID.
     */
    private val lynxViews = arrayListOf<WeakReference<LynxContainerView>>()
    private val eventListeners = ConcurrentHashMap<String, CopyOnWriteArraySet<LynxMsgInfo>>()
    /**
     * Events that reached fewer listeners than requested, each carrying its remaining deliveries
     * in resendCount.
     */
    private val pendingSendList = CopyOnWriteArraySet<PendingEvent>()

    private fun generatePacketId(): String {
        return IdGenerator.generateId()
    }

    private fun addEventListener(eventKey: String, msgInfo: LynxMsgInfo) {
        val listeners = eventListeners[eventKey] ?: CopyOnWriteArraySet()
        listeners.add(msgInfo)
        eventListeners[eventKey] = listeners

        // Parked events for this key are replayed to the new listener only.
        handlePendingEvent(eventKey, msgInfo)
    }

    private fun handlePendingEvent(eventKey: String, msgInfo: LynxMsgInfo) {
        // Iterating a CopyOnWriteArraySet walks a snapshot, so removing an entry inside the loop
        // is allowed.
        for (pendingEvent in pendingSendList) {
            if (eventKey == pendingEvent.eventName) {
                LynxLog.debug("LynxMsgCenter", "handlePendingEvent->resend event: $eventKey")
                if (sendEventInternal(msgInfo, pendingEvent.eventName, pendingEvent.tag, pendingEvent.params, pendingEvent.callback)) {
                    // A replay only counts when the tags match; e.g. count 3 with one success
                    // leaves resendCount 2, so two later matching registrations drain it.
                    pendingEvent.resendCount--
                    if (pendingEvent.resendCount <= 0) {
                        pendingSendList.remove(pendingEvent)
                    }
                }
            }
        }
    }

    fun registerLynxView(lynxView: LynxContainerView) {
        lynxViews.add(WeakReference(lynxView))
    }

    fun unregisterLynxView(lynxView: LynxContainerView) {
        for (weakLynxView in lynxViews) {
            if (weakLynxView.get()?.containerID == lynxView.containerID) {
                lynxViews.remove(weakLynxView)
                break
            }
        }

        // Listeners whose view has this containerID are dropped, and a key with no listeners left
        // is removed entirely.
        for (entry in eventListeners) {
            val eventKey = entry.key
            val listeners = entry.value
            for (listener in listeners) {
                if (listener is LynxViewMsgInfo) {
                    val containerId = listener.lynxViewRef?.get()?.containerID
                    if (containerId == lynxView.containerID) {
                        listeners.remove(listener)
                    }
                }
            }

            if (listeners.isEmpty()) {
                eventListeners.remove(eventKey)
            } else {
                eventListeners[eventKey] = listeners
            }
        }
    }

    /**
     * count is the number of deliveries wanted; any shortfall is parked for listeners that
     * register later.
     */
    fun sendEvent(eventKey: String, tag: String, params: JSONObject?, count: Int = 1, callback: (Any?) -> Unit) {
        LynxLog.debug("LynxMsgCenter", "sendEvent, eventKey: $eventKey")

        if (TextUtils.isEmpty(eventKey)) {
            LynxLog.warn("LynxMsgCenter", "sendEvent eventKey empty")
            return
        }

        val listeners = eventListeners[eventKey]
        // With no listeners at all the event is dropped, not parked, so count only matters once
        // the key has a listener.
        if (listeners == null || listeners.isEmpty()) {
            LynxLog.warn("LynxMsgCenter", "sendEvent eventKey[$eventKey]: no method registered")
            return
        } else {
            var sendCount = 0
            // each lynx view is tried only once per event, whether the send succeeds or not
            val sendedList = arrayListOf<Long>()
            for (listener in listeners) {
                if (listener is LynxViewMsgInfo) {
                    // A listener whose view has been collected is skipped and does not count as a
                    // delivery.
                    val lynxView = listener.lynxViewRef?.get() ?: continue
                    val viewHash = lynxView.hashCode().toLong()
                    if (sendedList.contains(viewHash)) {
                        continue
                    }
                    sendedList.add(viewHash)
                    if (sendEventInternal(listener, eventKey, tag, params, callback)) {
                        sendCount++
                    }
                } else {
                    if (sendEventInternal(listener, eventKey, tag, params, callback)) {
                        sendCount++
                    }
                }
            }

            // keep the remaining deliveries until a matching listener registers
            if (sendCount < count) {
                // Example: count 2 with one accepting listener parks the event with resendCount 1.
                val pendingEvent = PendingEvent(eventKey, tag, params, callback)
                pendingEvent.resendCount = count - sendCount
                pendingSendList.add(pendingEvent)
            }
        }
    }

    private fun sendEventInternal(msgInfo: LynxMsgInfo, eventName: String, tag: String, params: JSONObject?, callback: (Any?) -> Unit): Boolean {
        // The event tag is non-null, so a listener whose tag is null never matches.
        val tagMatched = msgInfo.tag == tag
        if (!tagMatched) return false

        when (msgInfo) {
            is LynxViewMsgInfo -> {
                // The same packet ID keys the callback in both the listener and pendingResponses,
                // so the view's reply can find it.
                val packetId = generatePacketId()
                // These fields are written into the caller's own params object.
                params?.put("eventName", eventName)
                params?.put("packetID", packetId)
                params?.put("needResponse", true)

                val eventParams = params?.let { LynxBridgeManager.wrapResult(it) }
                msgInfo.callbacks[packetId] = callback
                pendingResponses[packetId] = msgInfo

                val lynxView = msgInfo.lynxViewRef?.get()
                // If the view has been collected the call is skipped, yet the delivery still
                // counts and the callback stays pending.
                lynxView?.onLynxEvent("lv.notification", JavaOnlyArray().apply { pushMap(eventParams?.let { JsonUtil.toWritableMap(it) }) })
                LynxLog.debug("LynxMsgCenter", "sendEventInternal, lynx send event, params = $eventParams")
                return true
            }

            is NativeMsgInfo -> {
                LynxLog.debug("LynxMsgCenter", "sendEventInternal, native send event, params = $params")
                // Native handlers are called synchronously with the callback itself; no packet ID
                // is tracked.
                msgInfo.handler(eventName, params, callback)
                return true
            }
        }

        return false
    }

    @Throws(JSONException::class)
    fun handleJsEvent(containerID: String, jsParams: JSONObject, callback: Callback) {
        LynxLog.debug("LynxMsgCenter", "handleJsEvent-> receive js event: $jsParams")
        val eventName = jsParams.optString("eventName")
        val tag = jsParams.optString("tag")

        // The data.events array lists event keys; each becomes a listener for this container with
        // the message's tag, then the JS callback reports success.
        if ("lynx.register" == eventName) {
            val lynxView = findLynxView(containerID)
            val events = jsParams.optJSONObject("data")
                .optJSONArray("events")
            val eventList = arrayListOf<String>()
            var index = 0
            val len = events.length()
            while (index < len) {
                eventList.add(events[index] as String)
                index++
            }
            for (i in eventList.indices) {
                LynxLog.debug("LynxMsgCenter", "handleJsEvent from lynx register, eventName = ${eventList[i]}, tag = $tag")
                addEventListener(eventList[i], LynxViewMsgInfo(WeakReference(lynxView), tag))
            }
            LynxBridgeManager.callbackSuccess(callback)
        } else {
            // A packetID marks a reply to an earlier send, accepted only when that packet went to
            // this same container.
            val packetId = jsParams.optString("packetID")
            if (!TextUtils.isEmpty(packetId)) {
                val response = pendingResponses[packetId] as? LynxViewMsgInfo
                if (response == null || response.lynxViewRef?.get()?.containerID != containerID) {
                    LynxLog.warn("LynxMsgCenter", "handleJsEvent no pending response for packetID: $packetId")
                    return
                }
                // The callback receives the whole reply; both entries are removed afterwards, so
                // each packet is answered once.
                response.callbacks[packetId]?.invoke(jsParams)
                pendingResponses.remove(packetId)
                response.callbacks.remove(packetId)
            } else {
                // Any other message is an event from the view, forwarded to listeners with count
                // 1.
                sendEvent(eventName, tag, jsParams, callback = CallbackAdapter(callback))
            }
        }
    }

    private fun findLynxView(containerID: String): LynxContainerView? {
        for (weakLynxView in lynxViews) {
            // The first live view with a matching containerID wins.
            if (weakLynxView.get()?.containerID == containerID) return weakLynxView.get()
        }
        return null
    }

    /**
     * Adapts the JS Callback to the function type that sendEvent and the handlers expect.
     */
    private class CallbackAdapter(private val callback: Callback) : (Any?) -> Unit {

        override fun invoke(result: Any?) {
            dispatchResult(result)
        }

        private fun dispatchResult(result: Any?) {
            // A JSONObject result is parsed back from its toString(); a null or empty result sends
            // success with null, and a non-JSON string throws JSONException.
            val resultStr = result?.toString()?.takeIf { !TextUtils.isEmpty(it) }
            val resultJson = resultStr?.let {
                JSONObject(it)
            }
            LynxBridgeManager.callbackSuccess(callback, resultJson)
        }
    }

    class PendingEvent(
        @JvmField val eventName: String,
        @JvmField val tag: String,
        @JvmField val params: JSONObject?,
        @JvmField val callback: (Any?) -> Unit
    ) {
        /**
         * Set by sendEvent to count minus successes and decremented on each successful replay.
         */
        @JvmField
        var resendCount = 0
    }
}
