/*
 * Routes calls from Lynx JavaScript to annotated native methods on handler objects registered per
 * container, and answers each call through its callback with a JSON object holding code, msg and
 * optional data. registerHandler scans the handler's class once for LynxBridgeMethod methods,
 * stores their MethodDesc in methodCache keyed by class, and adds the handler to the set for its
 * container ID. dispatch looks up that container's handlers, picks the first whose class has the
 * requested name, applies the optional debounce and hands execMethod to the method's executor.
 * execMethod turns the call's params into arguments, invokes the method through invokeMethod and,
 * for methods without a Callback parameter, sends the return value back through the callback
 * helpers. Reply codes used here are 1 for success, -2 for no such method, -4 for a debounced call
 * and -5 for an exception during execution.
 */
package com.lm.components.lynx.bridge

import android.text.TextUtils
import com.bytedance.helios.sdk.a_2
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.behavior.LynxLog
import com.lm.components.lynx.bridge.annotation.DefaultValue
import com.lm.components.lynx.bridge.annotation.LynxBridgeMethod
import com.lm.components.lynx.bridge.annotation.LynxData
import com.lm.components.lynx.bridge.value.TypedValue
import com.lm.components.lynx.contract.JsonDecoder
import com.lm.components.lynx.utils.JsonUtil
import com.lm.components.lynx.view.LynxContainerView
import com.zenlafen.react.bridge.Callback
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

object LynxBridgeManager {
    private const val TAG = "LynxBridgeManager"

    /**
     * Handlers per container ID. CopyOnWriteArraySet keeps insertion order, ignores a second add
     * of an equal handler, and lets dispatch iterate a snapshot while handlers are added or
     * removed.
     */
    private val handlersByContainer = ConcurrentHashMap<String, CopyOnWriteArraySet<TypedValue>>()

    /**
     * Bridge methods per handler class, keyed by bridge name. Each class is filled by cacheMethods
     * and shared by every handler of that class in every container.
     */
    private val methodCache = ConcurrentHashMap<Class<*>, Map<String, MethodDesc>>()

    /**
     * 注册JSB处理对象
     */
    fun registerHandler(handler: TypedValue, view: LynxContainerView) {
        // A failing scan is only logged and the handler is still registered. Its class then has no
        // methodCache entry, so dispatch skips it, and the next registration of that class scans
        // again.
        runCatching {
            cacheMethods(handler)
        }.onFailure {
            LynxLog.instance.error(TAG, "checkAndCache error: $it", it)
        }
        val containerId = view.containerID
        handlersByContainer
            .getOrPut(containerId) { CopyOnWriteArraySet() }
            .add(handler)
    }

    fun unregisterHandler(handler: TypedValue, view: LynxContainerView) {
        val containerId = view.containerID
        handlersByContainer.get(containerId)?.let { set ->
            set.remove(handler)
            // Drops the container's entry once its last handler is removed, so the map keeps no
            // empty sets.
            if (set.isEmpty()) {
                handlersByContainer.remove(containerId)
            }
        }
    }

    internal fun getHandlersWithMethods(containerId: String): Map<TypedValue, Map<String, MethodDesc>> {
        // A handler whose class scan failed maps to an empty method map instead of being left out.
        return handlersByContainer[containerId]
            ?.associateWith { handler -> methodCache[handler.valueClass].orEmpty() }
            ?: emptyMap()
    }

    /**
     * 扫描传入的类中，缓存method注解
     *
     * @param: handler 对象
     */
    private fun cacheMethods(handler: TypedValue) {
        val clazz = handler.valueClass
        // Classes already scanned return early, so the reflection work is done once per class.
        if (methodCache[clazz] != null) {
            return
        }
        LynxLog.instance.debug(TAG, "search lynx bridge method from $clazz")
        val methods: MutableMap<String, MethodDesc> = LinkedHashMap()
        // Class.methods lists public methods, inherited ones included, and those without
        // LynxBridgeMethod are skipped. If two methods share a bridge name, the one stored last
        // replaces the earlier one.
        for (method in clazz.methods) {
            val annotation = method
                .getAnnotation(LynxBridgeMethod::class.java) ?: continue

            val paramAns  = method.parameterAnnotations
            val paramType = method.genericParameterTypes
            val paramTypeSize = paramType.size
            val paramDesc = ArrayList<ParamDesc>(paramTypeSize)

            // One ParamDesc per parameter in declaration order, which execMethod relies on to
            // build the argument array. A parameter without LynxData gets a null key and isParam
            // false; only the first LynxData and first DefaultValue found are used.
            for (i in paramType.indices) {
                val ans = paramAns[i]
                val lynxAn  = ans?.filterIsInstance<LynxData>()?.firstOrNull()
                val defaultAn = ans?.filterIsInstance<DefaultValue>()?.firstOrNull()
                paramDesc.add(
                    ParamDesc(
                        lynxAn?.key,
                        paramType[i],
                        lynxAn?.isParam ?: false,
                        defaultAn)
                )
            }
            // A method taking a Callback is treated as async: execMethod does not report its
            // return value, so the method has to invoke the callback itself. Any other method has
            // its return value sent back once it returns.
            val isSyncByDefault = paramDesc.none { it.type == Callback::class.java }
            val methodDesc = MethodDesc(
                methodName = annotation.name,
                callOn = annotation.thread,
                debounce = annotation.sync,
                isSync = isSyncByDefault,
                method = method,
                returnDesc = ReturnDesc(method.genericReturnType),
                params = paramDesc,
            )
            // Rejected methods stay out of the map, so calls to them end in the "not found" reply.
            if (isValidMethod(methodDesc)) {
                LynxLog.instance.debug(TAG, "find Annotation bridge method : $methodDesc from $clazz")
                methods[methodDesc.methodName] = methodDesc
            } else {
                LynxLog.instance.warn(TAG, "method illegal argument $methodDesc from $clazz")
            }
        }
        methodCache[clazz] = methods
    }

    internal fun dispatch(bridgeSession: BridgeInvocation) {
        // An unknown container gives an empty set, which falls straight through to the not-found
        // reply.
        val handlers = handlersByContainer[bridgeSession.containerID] ?: CopyOnWriteArraySet()
        // forEach is inline, so each return inside the lambda leaves dispatch itself. Only the
        // first handler in registration order whose class has the method runs, and the not-found
        // reply is sent only when none matched.
        handlers.forEach { handler ->
            val methodDes = methodCache[handler.valueClass]?.get(bridgeSession.methodName)
            if (methodDes != null) {
                LynxLog.instance.debug(TAG, "dispatcher: find jsb, class = ${handler.valueClass}, method = ${bridgeSession.methodName}")
                bridgeSession.bindMetadata(methodDes)

                if (methodDes.debounce) {
                    // lastCallTime holds the time of the previous call and is overwritten before the
                    // check, so a rejected call also restarts the window. With a 500 ms interval,
                    // calls at 0, 300 and 600 ms give intervals of 300 and 300, so both later
                    // calls are rejected.
                    val lastTime = methodDes.lastCallTime
                    methodDes.lastCallTime = System.currentTimeMillis()
                    val interval = methodDes.lastCallTime - lastTime
                    if (interval < LynxRuntimeInitializer.instance.dependencies.runtimeConfig.timeoutMs) {
                        LynxLog.instance.error(TAG, "dispatcher: debounce method[${bridgeSession.methodName}], interval[$interval]", null)
                        callbackFail(bridgeSession.callback, -4, "debounce")
                        return
                    }
                }
                // The method runs on the executor from the annotation's thread, so dispatch may
                // return before execution; errors there are reported by execMethod, not here.
                methodDes.callOn.execute {
                    execMethod(bridgeSession, methodDes, handler.value)
                }
                return
            }
        }
        LynxLog.instance.error(TAG, "dispatcher: failed, no registered method[${bridgeSession.methodName}]", null)
        callbackFail(bridgeSession.callback, -2, "not found")
    }

    /**
     * 检查方法的正确性
     */
    private fun isValidMethod(methodDesc: MethodDesc): Boolean {
        // An empty bridge name is rejected before any signature is built; otherwise the whole
        // toSignature string must match MethodDesc.pattern, since matches tests the full string.
        if (methodDesc.methodName.isNotEmpty()) {
            return methodDesc.toSignature().let {
                LynxLog.instance.debug(TAG, methodDesc.methodName + " signature: " + it)
                MethodDesc.pattern.matches(it)
            }
        }
        return false
    }

    fun execMethod(
        bridgeSession: BridgeInvocation,
        methodDesc: MethodDesc,
        target: Any?
    ) {
        try {
            // Turns off Java access checks for the reflective call below.
            methodDesc.method.isAccessible = true
            val args = arrayListOf<Any?>()
            // The params are converted only when a keyed argument needs them. dataObj is the
            // "data" member of that JSON and serves parameters whose LynxData has isParam false.
            val fullObj by lazy {
                JsonUtil.toJson(bridgeSession.params)
            }
            val dataObj by lazy {
                fullObj.optJSONObject("data")
            }

            // A handler that implements JsonDecoder decodes its own complex arguments; otherwise
            // the module provider does.
            val jsonDecoder = if (target is JsonDecoder) target else LynxRuntimeInitializer.instance.dependencies.moduleProvider
            for ((key, type, isParam, defaultValue) in methodDesc.params) {

                // Arguments are chosen in this order: a parameter of ParamDesc.mapType gets all
                // params as a HashMap, one of callbackType gets the call's callback, an unkeyed
                // one gets null, and keyed ones are read from the top level when isParam is set or
                // from "data" otherwise. For a missing key, primitives and String fall back to the
                // matching DefaultValue field, or null without one.
                val value =
                when {
                    type == ParamDesc.mapType -> bridgeSession.params.toHashMap()
                    type == ParamDesc.callbackType -> bridgeSession.callback
                    key == null -> null
                    isParam -> {
                        when {
                            type === Boolean::class.java  || type === Boolean::class.javaObjectType -> {
                                if (fullObj.has(key)) fullObj.getBoolean(key) else defaultValue?.enabled
                            }
                            // org.json getInt coerces, so 3.7 gives 3 and the string "12" gives
                            // 12; getBoolean likewise accepts the strings "true" and "false".
                            type === Int::class.java || type === Int::class.javaObjectType -> {
                                if (fullObj.has(key)) fullObj.getInt(key) else defaultValue?.intValue
                            }
                            type === Long::class.java || type === Long::class.javaObjectType -> {
                                // Longs are read as text and parsed: 42 becomes "42" and then 42L,
                                // while 1.5 or "abc" gives null instead of throwing.
                                if (fullObj.has(key)) fullObj.getString(key).toLongOrNull() else defaultValue?.longValue
                            }
                            type === Float::class.java || type === Float::class.javaObjectType -> {
                                if (fullObj.has(key)) fullObj.getDouble(key).toFloat() else defaultValue?.floatValue
                            }
                            type === Double::class.java || type === Double::class.javaObjectType -> {
                                if (fullObj.has(key)) fullObj.getDouble(key) else defaultValue?.doubleValue
                            }
                            // JSONObject and JSONArray use opt with no default, so a missing key
                            // or a value of another type gives null.
                            type === JSONObject::class.java -> fullObj.optJSONObject(key)
                            type === JSONArray::class.java -> fullObj.optJSONArray(key)
                            type === String::class.java -> {
                                if (fullObj.has(key)) fullObj.getString(key) else defaultValue?.stringValue
                            }
                            else -> fullObj.opt(key)?.run { jsonDecoder.fromJson(toString(), type) }
                        }
                    }
                    else -> {
                        // Same rules as the top-level branch, read from the "data" object instead.
                        when {
                            type === Boolean::class.java || type === Boolean::class.javaObjectType -> {
                                if (dataObj.has(key)) dataObj.getBoolean(key) else defaultValue?.enabled
                            }
                            type === Int::class.java || type === Int::class.javaObjectType -> {
                                if (dataObj.has(key)) dataObj.getInt(key) else defaultValue?.intValue
                            }
                            type === Long::class.java || type === Long::class.javaObjectType -> {
                                if (dataObj.has(key)) dataObj.getString(key).toLongOrNull() else defaultValue?.longValue
                            }
                            type === Float::class.java || type === Float::class.javaObjectType -> {
                                if (dataObj.has(key)) dataObj.getDouble(key).toFloat() else defaultValue?.floatValue
                            }
                            type === Double::class.java || type === Double::class.javaObjectType -> {
                                if (dataObj.has(key)) dataObj.getDouble(key) else defaultValue?.doubleValue
                            }
                            type === JSONObject::class.java -> dataObj.optJSONObject(key)
                            type === JSONArray::class.java -> dataObj.optJSONArray(key)
                            type === String::class.java -> {
                                if (dataObj.has(key)) dataObj.getString(key) else defaultValue?.stringValue
                            }
                            else -> dataObj.opt(key)?.run { jsonDecoder.fromJson(toString(), type) }
                        }
                    }
                }
                args.add(value)
            }
            // args follow parameter order, matching the method's signature.
            val result = invokeMethod(methodDesc.method, target, args.toTypedArray())
            // callback for sync method
            if (methodDesc.isSync) {
                // A BridgeResult goes through callbackResult, a JSONObject becomes data, a String
                // is sent raw, and any other non-null value is serialized by the module provider
                // and parsed into a JSONObject. A null result gives a success reply with no data;
                // serialized text that is not a JSON object throws and ends in the -5 reply.
                when (result) {
                    is BridgeResult -> {
                        callbackResult(bridgeSession.callback, result)
                    }
                    is JSONObject -> {
                        callbackSuccess(bridgeSession.callback, result)
                    }
                    is String -> {
                        callbackSuccessRawData(bridgeSession.callback, result)
                    }
                    else -> {
                        callbackSuccess(bridgeSession.callback,
                            result?.run { JSONObject(LynxRuntimeInitializer.instance.dependencies.moduleProvider.serialize(this)) }
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            // Anything thrown while building arguments, invoking or replying lands here and
            // becomes a -5 reply.
            LynxLog.instance.error(TAG, "execMethod: $Unit", e)
            // reflection wraps what the method throws; the message is the method's own
            val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
            // A null message is interpolated as the text "null".
            callbackFail(bridgeSession.callback, -5, "${cause.message}")
        }
    }

    /**
     * Maps a BridgeResult to a reply: JsonArg data decides between the success helpers, BridgeFail
     * carries its own code and msg.
     */
    fun callbackResult(callback: Callback, result: BridgeResult) {
        LynxLog.instance.debug(TAG,  "callbackResultToJs: response-> " + result)
        when (result) {
            is JsonArg -> {
                when (val resultData = result.data) {
                    null -> {
                        callbackSuccess(callback)
                    }
                    is JSONObject -> {
                        callbackSuccess(callback, resultData)
                    }
                    is String -> {
                        callbackSuccessRawData(callback, resultData)
                    }
                    else -> {
                        // A JsonArg whose data is none of null, JSONObject or String is only
                        // logged, and the callback is never invoked for that call.
                        LynxLog.instance.warn(TAG,  "the branch will never been reached")
                    }
                }
            }
            is BridgeFail -> {
                callbackFail(callback, result.code, result.msg)
            }
        }
    }

    /**
     * 使用完整格式返回结果
     *
     * {
     *    "code": 1, // error code
     *    "msg": "success", // error message
     *    "data": {}, // all other metadata
     * }
     * @param data
     */
    fun callbackSuccess(callback: Callback, data: JSONObject? = null) {
        // Success envelope: code 1 and msg "success"; "data" is added only when given, so a null
        // data leaves the key out.
        val result = JSONObject()
        result.put("code", 1)
        result.put("msg", "success")
        if (data != null) {
            result.put("data", data)
        }
        LynxLog.instance.debug(TAG, "callbackSuccessToJs: response-> $data")
        callback.invoke(JsonUtil.toJson(result))
    }

    /**
     * 直接返回data，不进行数据包装
     */
    fun callbackSuccessRawData(callback: Callback, data: String) {
        val result = JSONObject()
        result.put("code", 1)
        result.put("msg", "success")
        // An empty string leaves "data" out; any other text is stored as a string value, not
        // parsed, so JavaScript receives it as text.
        if (!TextUtils.isEmpty(data)) {
            result.put("data", data)
        }
        LynxLog.instance.debug(TAG, "callbackSuccessToJsRawData: response-> $data")
        callback.invoke(JsonUtil.toJson(result))
    }

    /**
     * 在JSB方法处理失败时回调
     */
    fun callbackFail(callback: Callback, code: Int = 0, msg: String = "fail", data: JSONObject? = null) {
        // Without arguments the reply is code 0 with msg "fail"; dispatch and execMethod pass
        // their own negative codes.
        val result = JSONObject()
        result.put("code", code)
        result.put("msg", msg)
        if (data != null) {
            result.put("data", data)
        }
        LynxLog.instance.debug(TAG, "callbackFailToJs: response-> $data")
        callback.invoke(JsonUtil.toJson(result))
    }

    /**
     * 包裹正常的回调结果，用来兼容前端lynx-api的格式
     * "{ "code": 1; "data": {}}"
     *
     * @param data 具体的回调数据
     * @return 外层带code，拼接在正常回调外层的格式
     */
    fun wrapResult(data: JSONObject) = JSONObject().apply {
        // Unlike callbackSuccess there is no msg and data is always present; this only builds the
        // object and invokes no callback.
        this.put("code", 1)
        this.put("data", data)
    }

    private fun invokeMethod(method: Method, target: Any?, args: Array<Any?>): Any? {

        // a_2.a is called before the call; when the first element of the pair it returns is true,
        // its second element is returned and the method is not invoked. Otherwise the method is
        // invoked and its result is passed to a_2.a before being returned.
        a_2.a(110000)
        val pair = a_2.a(
            method,
            arrayOf(target, args),
            110000,
            "java.lang.Object",
            true,
            "com_lm_components_lynx_bridge_LynxBridgeManager_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
        )
        if (pair.first as Boolean) {
            return pair.second
        } else {
            // Spreads args as the method's parameters. An exception thrown by the method arrives
            // wrapped in InvocationTargetException and is unwrapped in execMethod's catch.
            val result = method.invoke(target, *args)
            a_2.a(result, method, arrayOf(target, args), "com_lm_components_lynx_bridge_LynxBridgeManager_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
            return result
        }
    }
}
