/*
 * Keeps process-wide state under its own lock: modules per WebView and for all WebViews,
 * annotation-read method maps per class, and index-listed classes per JS name, which init fills
 * once before adding AuthBridge globally. A call runs PageInterface.invoke, then the main-thread
 * handler, then call, which parses the message, finds the module and method, checks the url,
 * builds arguments from ParamInfo and invokes by reflection. A page reaches methods only between
 * registerWebView and either unregisterWebView or ON_DESTROY.
 */
package com.bytedance.sdk.bridge.js

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.sdk.bridge.BridgeIndexRegistry
import com.bytedance.sdk.bridge.BridgeMethodInfo
import com.bytedance.sdk.bridge.Logger
import com.bytedance.sdk.bridge.ParamInfo
import com.bytedance.sdk.bridge.SubscriberIndex
import com.bytedance.sdk.bridge.SubscriberMethod
import com.bytedance.sdk.bridge.SubscriberMethodMap
import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.api.BridgeService
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.js.auth.AuthBridge
import com.bytedance.sdk.bridge.js.settings.JsBridgeSettings
import com.bytedance.sdk.bridge.js.spec.JsBridgeContext
import com.bytedance.sdk.bridge.model.BridgeResult
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException

/**
 * Serves a page's JS calls. A registered WebView gets the "NativeBridge" interface; the page calls
 * NativeBridge.invoke('{"func": name, "params": {...}, "__callback_id": id}'). The method for the
 * name comes from the generated indexes (BridgeIndexRegistry) or, for a module no index lists, from
 * its annotations (a privilege given there stands for its access); it runs on the main thread on the module registered for that WebView (or for
 * every WebView), once BridgeRegistry grants it to the page's url. The answer goes back through
 * the call's JsBridgeContext. Registering a WebView runs the app's BridgeService setup first, and
 * serves it only while the JS settings have the bridge on.
 */
object JsBridge {
    private const val TAG = "JsBridge"
    const val INTERFACE_NAME = "NativeBridge"
    /**
     * A param with this key receives the whole params object and is never reported missing.
     */
    private const val ALL_PARAMS = "__all_params__"

    /**
     * JavaScript interface methods run on a background thread; this handler moves calls to the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val globalModules = mutableListOf<Any>()
    /**
     * An empty list still marks a registered WebView; unregisterWebView drops the entry together
     * with its modules.
     */
    private val webViewModules = mutableMapOf<WebView, MutableList<Any>>()
    /**
     * Filled only for classes no index lists, once per class, and reused for later instances.
     */
    private val annotatedMethods = mutableMapOf<Class<*>, SubscriberMethodMap>()
    private val indexedClasses = mutableMapOf<String, MutableList<Class<*>>>()

    init {
        loadIndexes().forEach { index ->
            val names = mutableMapOf<String, Class<*>>()
            index.getSubscriberClassMap(names)
            // Two indexes naming one JS name both add their class, so a name can map to several
            // classes.
            names.forEach { (name, cls) -> indexedClasses.getOrPut(name) { mutableListOf() }.add(cls) }
        }
        registerModule(AuthBridge(), null)
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    @JvmStatic
    fun registerWebView(webView: WebView, webViewClient: WebViewClient?, lifecycle: Lifecycle?) {
        // Setup, JavaScript and the client are applied before the enabled check, so they take
        // effect even with the bridge off.
        ServiceManager.getService(BridgeService::class.java)?.initBridgeSDK()
        webView.settings.javaScriptEnabled = true
        webViewClient?.let { webView.webViewClient = it }
        if (!JsBridgeSettings.isEnabled()) {
            return
        }
        webView.addJavascriptInterface(PageInterface(webView), INTERFACE_NAME)
        // getOrPut keeps any modules registered for this WebView before the WebView itself was
        // registered.
        synchronized(this) { webViewModules.getOrPut(webView) { mutableListOf() } }
        // Without a lifecycle, only an explicit unregisterWebView removes the WebView from the
        // map.
        lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                unregisterWebView(webView)
            }
        })
    }

    @JvmStatic
    fun unregisterWebView(webView: WebView) {
        webView.removeJavascriptInterface(INTERFACE_NAME)
        synchronized(this) { webViewModules.remove(webView) }
    }

    /** Registers a module for one WebView, or for every WebView when webView is null. */
    @JvmStatic
    fun registerModule(module: Any, webView: WebView?) {
        synchronized(this) {
            if (webView == null) globalModules.add(module) else webViewModules.getOrPut(webView) { mutableListOf() }.add(module)
            // Classes listed by any index are left to indexedMethod, even for names that index
            // lacks.
            if (indexedClasses.values.none { module.javaClass in it } && module.javaClass !in annotatedMethods) {
                annotatedMethods[module.javaClass] = readAnnotations(module.javaClass)
            }
        }
    }

    private class PageInterface(private val webView: WebView) {
        @JavascriptInterface
        fun invoke(message: String) {
            // Posting keeps each call and its reply on the main thread, in arrival order.
            mainHandler.post { call(webView, message) }
        }
    }

    /** Runs one call of the page; must be on the main thread. */
    fun call(webView: WebView, message: String) {
        // A message that is not a JSON object is only logged; no reply can go back without a
        // callback id.
        val json = try {
            JSONObject(message)
        } catch (e: Exception) {
            Logger.error(TAG, "bad message: $message")
            return
        }
        val name = json.optString("func")
        val params = json.optJSONObject("params") ?: JSONObject()
        // Made before lookup so that not-found and privilege errors reach the same callback id.
        val context = JsBridgeContext(webView, null, webView.url, json.optString("__callback_id"))
        val (module, method) = find(webView, name) ?: run {
            context.sendResult(BridgeResult.createErrorResult("method not found: $name"))
            return
        }
        if (!BridgeRegistry.isAllowed(webView.url, method)) {
            context.sendResult(BridgeResult.createErrorResult("no privilege: $name"))
            return
        }
        val args = arrayOfNulls<Any>(method.paramInfos.size)
        method.paramInfos.forEachIndexed { i, info ->
            if (info.paramType == ParamInfo.CONTEXT) {
                args[i] = context
            } else {
                // The first missing required key stops the whole call with one error; optional
                // keys fall back to their defaults.
                if (info.required && info.key != ALL_PARAMS && !params.has(info.key)) {
                    context.sendResult(BridgeResult.createErrorResult("missing param: ${info.key}"))
                    return
                }
                args[i] = value(params, info)
            }
        }
        try {
            // On success nothing is sent here; any reply goes through the context passed as an
            // argument. Reflection wraps the method's own exception, whose cause is logged,
            // reported and returned; other exceptions, such as an argument type mismatch, are only
            // logged and returned.
            method.method.invoke(module, *args)
        } catch (e: InvocationTargetException) {
            Logger.error(TAG, "$name failed: ${e.targetException}")
            ServiceManager.getService(BridgeService::class.java)?.reportErrorInfo(TAG, "$name failed: ${e.targetException}")
            context.sendResult(BridgeResult.createErrorResult(e.targetException.toString()))
        } catch (e: Exception) {
            Logger.error(TAG, "$name failed: $e")
            context.sendResult(BridgeResult.createErrorResult(e.toString()))
        }
    }

    private fun find(webView: WebView, name: String): Pair<Any, BridgeMethodInfo>? = synchronized(this) {
        // This WebView's modules come before the global ones, each list in registration order; the
        // first module serving the name wins.
        val modules = webViewModules[webView].orEmpty() + globalModules
        for (module in modules) {
            val method = annotatedMethods[module.javaClass]?.getMethod(name) ?: indexedMethod(module.javaClass, name)
            if (method != null) return module to method
        }
        null
    }

    private fun indexedMethod(cls: Class<*>, name: String): SubscriberMethod? {
        // Loads no index unless one lists this exact class for the name; a subclass does not
        // match.
        if (indexedClasses[name]?.contains(cls) != true) return null
        for (index in loadIndexes()) {
            val methods = mutableMapOf<Class<*>, SubscriberMethodMap>()
            // Each index fills a fresh map for this name only; the first index holding the method
            // wins.
            index.getSubscriberInfoMap(methods, name)
            methods[cls]?.getMethod(name)?.let { return it }
        }
        return null
    }

    /** The generated indexes of the app's handlers. */
    private fun loadIndexes(): List<SubscriberIndex> = BridgeIndexRegistry.loadIndexes()

    private fun value(params: JSONObject, info: ParamInfo): Any? {
        if (info.key == ALL_PARAMS) return params
        if (!params.has(info.key)) return info.defaultValue
        return when (info.type) {
            // Values are coerced by the opt calls: e.g. "12" for an Int gives 12, and "abc" gives
            // 0.
            String::class.java -> params.optString(info.key)
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> params.optInt(info.key)
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> params.optLong(info.key)
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> params.optBoolean(info.key)
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> params.optDouble(info.key)
            JSONObject::class.java -> params.optJSONObject(info.key)
            JSONArray::class.java -> params.optJSONArray(info.key)
            else -> params.opt(info.key)
        }
    }

    private fun readAnnotations(cls: Class<*>): SubscriberMethodMap {
        val map = SubscriberMethodMap()
        for (method in cls.methods) {
            // Class.methods lists public methods only, inherited ones included, so only those can
            // be bridge methods.
            val bridge = method.getAnnotation(BridgeMethod::class.java) ?: continue
            val infos = method.parameterAnnotations.mapIndexed { i, annotations ->
                if (annotations.any { it is BridgeContext }) {
                    ParamInfo(ParamInfo.CONTEXT)
                } else {
                    // A parameter with neither BridgeContext nor BridgeParam makes first() throw,
                    // so registerModule fails.
                    val param = annotations.filterIsInstance<BridgeParam>().first()
                    ParamInfo(ParamInfo.PARAM, method.parameterTypes[i], param.value, defaultOf(method.parameterTypes[i], param), param.required)
                }
            }
            // An empty privilege falls back to access; e.g. privilege "" with access "protected"
            // gives "protected".
            val access = bridge.privilege.ifEmpty { bridge.access }
            // sync is stored as threadMode, but call still runs every method on the main thread.
            map.putMethod(bridge.value, SubscriberMethod(method, bridge.value, access, bridge.sync, infos.toTypedArray()))
        }
        return map
    }

    /**
     * Boxed and other types default to null, which an absent optional key passes to the method.
     */
    private fun defaultOf(type: Class<*>, param: BridgeParam): Any? = when (type) {
        String::class.java -> param.defaultString
        Int::class.javaPrimitiveType -> param.defaultInt
        Long::class.javaPrimitiveType -> param.defaultLong
        Boolean::class.javaPrimitiveType -> param.defaultBoolean
        Double::class.javaPrimitiveType -> param.defaultDouble
        else -> null
    }
}
