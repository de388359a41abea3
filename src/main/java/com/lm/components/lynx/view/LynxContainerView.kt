/*
 * Wraps a Lynx container from the bullet service in a FrameLayout, adds its LynxView at
 * construction and registers with LynxMsgCenter. loadTemplate parses the URL, remembers the URI
 * and callbacks, and asks the container to load; reload repeats that with the stored values, and
 * both build results through buildTemplateData. Handlers added through addBridgeHandler are
 * tracked so that onDestroy, which the owner must call, can unregister them.
 */
package com.lm.components.lynx.view

import android.content.Context
import android.graphics.Canvas
import android.net.Uri
import android.widget.FrameLayout
import com.bytedance.ies.bullet.service.base.m
import com.bytedance.ies.bullet.service.base.r
import com.bytedance.ies.bullet.service.base.c.c_2
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.behavior.LynxLog
import com.lm.components.lynx.bridge.LynxBridgeManager
import com.lm.components.lynx.bridge.value.TypedValue
import com.lm.components.lynx.debug.LynxDebugData
import com.lm.components.lynx.debug.attachDebugTag
import com.lm.components.lynx.debug.drawAnchor
import com.lm.components.lynx.debug.generateLynxDebugData
import com.lm.components.lynx.view.LynxEventListener.LynxTemplateData
import com.lm.components.lynx.msgcenter.LynxMsgCenter
import com.lm.components.lynx.f.LynxUriParser
import com.lm.components.lynx.f.LynxUriParser.LynxSchemaInfo
import com.lm.components.lynx.utils.JsonUtil
import com.zenlafen.react.bridge.JavaOnlyArray
import com.zenlafen.tasm.LynxView
import org.json.JSONObject

/**
 * lynx 领域：BulletContainer / LynxRootUI / LynxContext/ LynxView
 */
class LynxContainerView(context: Context, private val lynxContainer: c_2?) :
    FrameLayout(context), LynxEventListener {

    /**
     * layout 中 lynxView 绑编辑态 container_id
     */
    var containerID = ""
        /**
         * Only code in this module sets it; LynxViewBuilder copies its generated ID here right
         * after construction.
         */
        internal set

    internal var customInfo = JSONObject()

    /**
     *  通过 schema Query ItemsQuery 传入的 Lynx 参数
     */
    internal var queryItemsParams = JSONObject()

    /**
     *  通过 LynxEnv 初始化时传入的全局参数（客户端全局参数）
     */
    internal var globalProps = JSONObject()

    /**
     * 是否开启布局边界绘制
     */
    internal var drawLynxAnchor = false

    /**
     * 是否绑定可见性事件
     */
    internal var bindVisibilityChanged = false

    internal var lynxDebugData: LynxDebugData? = null

    private var templateInfo: LynxSchemaInfo? = null

    /**
     * Handlers registered with LynxBridgeManager against this view, kept so onDestroy can
     * unregister each one and then clear the list.
     */
    private val bridgeHandlers = arrayListOf<TypedValue>()

    /**
     * Set by loadTemplate and reused by reload; it stays empty until a URL parses, so a reload
     * before that passes an empty URI.
     */
    private var templateUri = ""

    var successCallback: ((LynxTemplateData) -> Unit)? = null
    var errorCallback: ((Int, String) -> Unit)? = null

    /**
     * Uses the container's view when it is a LynxView; otherwise, including when there is no
     * container, a new LynxView is created, so this starts non-null.
     */
    var realLynxView: LynxView? = lynxContainer?.a() as? LynxView ?: LynxView(context)

    init {
        addView(realLynxView)

        //debug 包展示边框
        if (LynxRuntimeInitializer.dependencies.viewConfig.isDebug) {
            attachDebugTag()
        }
        LynxMsgCenter.registerLynxView(this)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // Drawn after super so the anchor overlay sits on top of the children; it needs both the
        // debug view config and drawLynxAnchor.
        if (LynxRuntimeInitializer.dependencies.viewConfig.isDebug && drawLynxAnchor) {
            drawAnchor(canvas)
        }
    }

    /**
     * 设置 contracts
     */
    fun addBridgeHandler(handler: TypedValue) {
        bridgeHandlers.add(handler)
        LynxBridgeManager.registerHandler(handler, this)
    }

    fun addBridgeHandlers(handlers: List<TypedValue>) {
        handlers.forEach {
            addBridgeHandler(it)
        }
    }

    fun loadTemplate(
        url: String,
        onSuccess: ((LynxTemplateData) -> Unit)?,
        onError: ((Int, String) -> Unit)?
    ) {
        // A URL that fails to parse still overwrites templateInfo with null, while templateUri and
        // the callbacks keep their values from any earlier load.
        templateInfo = LynxUriParser.parse(Uri.parse(url))
        if (templateInfo == null) {
            // Reports -1 with the URL and returns before any callback is stored or a load is
            // started.
            onError?.invoke(-1, "url is not correct, url: $url")
            return
        }

        generateLynxDebugData(templateInfo!!)

        templateUri = templateInfo!!.url
        successCallback = onSuccess
        errorCallback = onError
        // With a null container nothing loads and neither callback fires. This load calls the
        // onSuccess and onError arguments directly, not the stored vars.
        lynxContainer?.a(
            templateInfo!!.url,
            object : m {
                override fun a(result: r?) {
                    onSuccess?.invoke(buildTemplateData(result))
                }

                override fun a(code: Int, message: String?) {
                    onError?.invoke(code, message ?: "")
                }
            }
        )
    }

    fun reload() {
        // Uses the stored callbacks, so the result goes to whatever successCallback and
        // errorCallback hold when the load completes.
        lynxContainer?.a(
            templateUri,
            object : m {
                override fun a(result: r?) {
                    successCallback?.invoke(buildTemplateData(result))
                }

                override fun a(code: Int, message: String?) {
                    errorCallback?.invoke(code, message ?: "")
                }
            }
        )
    }

    override fun onLynxEvent(eventName: String, params: JavaOnlyArray) {
        // Records the event for the debug tool, when one is set, before forwarding it; visibility
        // events also pass through here.
        LynxRuntimeInitializer.debugTool
            ?.recordGlobalEvent(containerID, eventName, params)

        lynxContainer?.a(eventName, params)
    }

    /**
     * 页面展示
     */
    fun onShow() {
        lynxContainer?.b()

        if (bindVisibilityChanged) {
            sendVisibilityEvent(true)
        }
    }

    /**
     * 页面隐藏
     */
    fun onHide() {
        lynxContainer?.c()

        if (bindVisibilityChanged) {
            sendVisibilityEvent(false)
        }
    }

    /**
     * 需要手动调用 onDestroy 才可摧毁 LynxView。
     */
    fun onDestroy() {
        lynxContainer?.d()

        LynxMsgCenter.unregisterLynxView(this)

        bridgeHandlers.forEach {
            LynxBridgeManager.unregisterHandler(it, this)
        }
        bridgeHandlers.clear()
    }

    /**
     * Example: with a null result, filePath is "", isCache false and version 0, while uri, channel
     * and bundle come from the last load, and channel and bundle are empty if templateInfo is
     * null.
     */
    fun buildTemplateData(result: r?): LynxTemplateData {
        return LynxTemplateData(
            uri = templateUri,
            channel = templateInfo?.groupId ?: "",
            bundle = templateInfo?.cardId ?: "",
            filePath = result?.s_2 ?: "",
            isCache = result?.v ?: false,
            version = result?.w ?: 0L
        )
    }

    private fun sendVisibilityEvent(isVisible: Boolean) {
        // Builds {eventName: visibilitychange, data: {type: appear or disappear}}, wraps it with
        // LynxBridgeManager.wrapResult and sends it as a notification event.
        val data = JSONObject().put("type", if (isVisible) "appear" else "disappear")
        LynxLog.info("ExtLynxView", "sendNotifyEvent data:$data")
        val event = LynxBridgeManager.wrapResult(
            JSONObject().put("eventName", "visibilitychange")
                .put("data", data)
        )
        onLynxEvent("notification", JsonUtil.toJavaOnlyArray(event))
    }
}
