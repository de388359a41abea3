/*
 * Uses the same scheme as the other generated indexes, for JsBridgeApi. Six bridge names map to
 * that class, and when any of them is requested, all six Java methods are looked up reflectively
 * and stored under their bridge names in a shared static map. Registration is lazy and repeated:
 * each getSubscriberInfoMap call for a known name redoes the reflection before the whole static
 * map is copied into the caller's map.
 */
package com.bytedance.sdk.bridge;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bytedance.sdk.bridge.model.BridgeHost;
import com.bytedance.sdk.bridge.js.JsBridgeApi;
import org.json.JSONObject;

public  class BridgeIndex_daed165571b1a12ece05ca835d048944_js_bridge implements SubscriberIndex{
    private static Map<Class<?>, SubscriberMethodMap> sSubscriberInfoMap = new ConcurrentHashMap<>();
    private static Map<String, Class<?>> sClassNameMap = new ConcurrentHashMap<>();

    public void putSubscriberInfoMap(Class<?> subscriberClass) {
        if(subscriberClass.equals(JsBridgeApi.class)) {
            try {
                // close, setSwipeEnabled and setSwipeDisabled take no Java parameters, so their
                // ParamInfo arrays are empty. onPageVisible and onPageInvisible take only the
                // BridgeHost, marked by ParamInfo(1).
                putSubscriberInfo(JsBridgeApi.class, JsBridgeApi.class.getDeclaredMethod("close"), "close", "public", "ASYNC", new ParamInfo[]{});
                putSubscriberInfo(JsBridgeApi.class, JsBridgeApi.class.getDeclaredMethod("onPageVisible", BridgeHost.class), "onPageVisible", "public", "ASYNC", new ParamInfo[]{new ParamInfo(1)});
                putSubscriberInfo(JsBridgeApi.class, JsBridgeApi.class.getDeclaredMethod("onPageInvisible", BridgeHost.class), "onPageInvisible", "public", "ASYNC", new ParamInfo[]{new ParamInfo(1)});
                putSubscriberInfo(JsBridgeApi.class, JsBridgeApi.class.getDeclaredMethod("setSwipeEnabled"), "setSwipeEnabled", "public", "ASYNC", new ParamInfo[]{});
                putSubscriberInfo(JsBridgeApi.class, JsBridgeApi.class.getDeclaredMethod("setSwipeDisabled"), "setSwipeDisabled", "public", "ASYNC", new ParamInfo[]{});
                // setTitle is the only entry here with the "protected" permission string. Its
                // title value defaults to the empty string, and the JSONObject slot uses the
                // __all_params__ key.
                putSubscriberInfo(JsBridgeApi.class, JsBridgeApi.class.getDeclaredMethod("setTitle", String.class, JSONObject.class), "setTitle", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(0, String.class, "title", "", false), new ParamInfo(0, JSONObject.class, "__all_params__", null, false)});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                // If any of the six lookups fails, the methods already added in this call are
                // discarded along with the class entry.
                sSubscriberInfoMap.remove(JsBridgeApi.class);
            }
        }

    }

    private static void putSubscriberInfo(Class<?> subscriberClass, Method method, String methodName, String perm, String threadMode, ParamInfo[] paramInfo) {
        method.setAccessible(true);
        SubscriberMethodMap methodMap;
        if (sSubscriberInfoMap.containsKey(subscriberClass)) {
            methodMap = sSubscriberInfoMap.get(subscriberClass);
        } else {
            methodMap = new SubscriberMethodMap();
            sSubscriberInfoMap.put(subscriberClass, methodMap);
        }
        methodMap.putMethod(methodName, new SubscriberMethod(method, methodName, perm, threadMode, paramInfo));
    }

    @Override
    public void getSubscriberInfoMap(Map<Class<?>, SubscriberMethodMap> map, String methodName) {
        if(sClassNameMap.isEmpty()) {
            getSubscriberClassMap();
        }
        if(sClassNameMap.containsKey(methodName)) {
            putSubscriberInfoMap(sClassNameMap.get(methodName));
        }
        map.putAll(sSubscriberInfoMap);
    }

    private void getSubscriberClassMap() {
        try{
            // The heycan_webview index also maps the name close, to AppBridgeHandler. Each index
            // keeps its own table, so which class wins in a merged map depends on the order in
            // which the caller merges them.
            sClassNameMap.put("close", JsBridgeApi.class);
            sClassNameMap.put("onPageVisible", JsBridgeApi.class);
            sClassNameMap.put("onPageInvisible", JsBridgeApi.class);
            sClassNameMap.put("setSwipeEnabled", JsBridgeApi.class);
            sClassNameMap.put("setSwipeDisabled", JsBridgeApi.class);
            sClassNameMap.put("setTitle", JsBridgeApi.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getSubscriberClassMap(Map<String, Class<?>> map) {
        getSubscriberClassMap();
        map.putAll(sClassNameMap);
    }
}
