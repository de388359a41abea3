/*
 * Registers AppBridgeHandler as the receiver of ten bridge names, several of which differ from the
 * Java method names; for example, fetch runs appFetch and login runs gotoLoginPage.
 * getSubscriberInfoMap fills the name table on first use. For a requested name it knows, it
 * reflects over all ten methods, wraps each in a SubscriberMethod keyed by its bridge name, and
 * copies the class-to-methods map into the caller's map. getSubscriberClassMap(Map) hands out the
 * name table alone.
 */
package com.bytedance.sdk.bridge;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.bytedance.heycan.webview.bridge.AppBridgeHandler;
import com.bytedance.sdk.bridge.model.BridgeHost;
import org.json.JSONObject;

public  class BridgeIndex_heycan_webview implements SubscriberIndex{
    private static Map<Class<?>, SubscriberMethodMap> sSubscriberInfoMap = new HashMap<>();
    private static Map<String, Class<?>> sClassNameMap = new HashMap<>();

    public void putSubscriberInfoMap(Class<?> subscriberClass) {
        // Classes other than AppBridgeHandler leave both maps untouched.
        if(subscriberClass.equals(AppBridgeHandler.class)) {
            try {
                // Each ParamInfo array follows the Java parameter order. ParamInfo(1) sits where
                // BridgeHost is, and each other entry gives the Java type, JSON key and default;
                // for example, getLMGetInfo reads its String from the key type, defaulting to "".
                putSubscriberInfo(AppBridgeHandler.class, AppBridgeHandler.class.getDeclaredMethod("getLMGetInfo", BridgeHost.class, String.class), "LMGetInfo", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(1), new ParamInfo(0, String.class, "type", "", false)});
                putSubscriberInfo(AppBridgeHandler.class, AppBridgeHandler.class.getDeclaredMethod("getAppInfo", BridgeHost.class, String.class), "getAppInfo", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(1), new ParamInfo(0, String.class, "type", "", false)});
                // fetch takes seven Java parameters: the host; url and method strings defaulting
                // to ""; three JSONObjects (params, data, header) defaulting to null; and
                // needCommonParams as a primitive boolean defaulting to false.
                putSubscriberInfo(AppBridgeHandler.class, AppBridgeHandler.class.getDeclaredMethod("appFetch", BridgeHost.class, String.class, String.class, JSONObject.class, JSONObject.class, JSONObject.class, boolean.class), "fetch", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(1), new ParamInfo(0, String.class, "url", "", false), new ParamInfo(0, String.class, "method", "", false), new ParamInfo(0, JSONObject.class, "params", null, false), new ParamInfo(0, JSONObject.class, "data", null, false), new ParamInfo(0, JSONObject.class, "header", null, false), new ParamInfo(0, boolean.class, "needCommonParams", false, false)});
                putSubscriberInfo(AppBridgeHandler.class, AppBridgeHandler.class.getDeclaredMethod("sendLogV3", BridgeHost.class, String.class, JSONObject.class), "sendLogV3", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(1), new ParamInfo(0, String.class, "eventName", "", false), new ParamInfo(0, JSONObject.class, "params", null, false)});
                // The bridge name reportApplog differs in case from the Java method reportAppLog,
                // and callers must use the bridge name. lastHours defaults to 0 when absent.
                putSubscriberInfo(AppBridgeHandler.class, AppBridgeHandler.class.getDeclaredMethod("reportAppLog", BridgeHost.class, int.class), "reportApplog", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(1), new ParamInfo(0, int.class, "lastHours", 0, false)});
                // LMCloseWebView is served by the Java method LMCCloseWebView. The lookup uses the
                // Java spelling, and the map key uses the bridge spelling.
                putSubscriberInfo(AppBridgeHandler.class, AppBridgeHandler.class.getDeclaredMethod("LMCCloseWebView", BridgeHost.class), "LMCloseWebView", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(1)});
                putSubscriberInfo(AppBridgeHandler.class, AppBridgeHandler.class.getDeclaredMethod("multipleCloseWebView", BridgeHost.class, int.class), "multipleClose", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(1), new ParamInfo(0, int.class, "pageCount", 0, false)});
                putSubscriberInfo(AppBridgeHandler.class, AppBridgeHandler.class.getDeclaredMethod("closeWebView", BridgeHost.class), "close", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(1)});
                putSubscriberInfo(AppBridgeHandler.class, AppBridgeHandler.class.getDeclaredMethod("openSchema", BridgeHost.class, String.class), "openSchema", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(1), new ParamInfo(0, String.class, "schema", "", false)});
                putSubscriberInfo(AppBridgeHandler.class, AppBridgeHandler.class.getDeclaredMethod("gotoLoginPage", BridgeHost.class), "login", "protected", "ASYNC", new ParamInfo[]{new ParamInfo(1)});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                // A single missing method removes the class entry entirely, so none of the ten
                // names resolve through this index.
                sSubscriberInfoMap.remove(AppBridgeHandler.class);
            }
        }

    }

    private static void putSubscriberInfo(Class<?> subscriberClass, Method method, String methodName, String perm, String threadMode, ParamInfo[] paramInfo) {
        // Makes the reflected method callable later regardless of its Java access modifier.
        method.setAccessible(true);
        SubscriberMethodMap methodMap;
        // The first registration for a class creates its SubscriberMethodMap, and later ones add
        // to that same map.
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
        // The name table is empty only before first use, so it is filled once here.
        // getSubscriberClassMap(Map) refills it on every call.
        if(sClassNameMap.isEmpty()) {
            getSubscriberClassMap();
        }
        if(sClassNameMap.containsKey(methodName)) {
            putSubscriberInfoMap(sClassNameMap.get(methodName));
        }
        // All registered classes are copied, not only the one that owns methodName.
        map.putAll(sSubscriberInfoMap);
    }

    private void getSubscriberClassMap() {
        try{
            sClassNameMap.put("LMGetInfo", AppBridgeHandler.class);
            sClassNameMap.put("getAppInfo", AppBridgeHandler.class);
            sClassNameMap.put("fetch", AppBridgeHandler.class);
            sClassNameMap.put("sendLogV3", AppBridgeHandler.class);
            sClassNameMap.put("reportApplog", AppBridgeHandler.class);
            sClassNameMap.put("LMCloseWebView", AppBridgeHandler.class);
            sClassNameMap.put("multipleClose", AppBridgeHandler.class);
            sClassNameMap.put("close", AppBridgeHandler.class);
            sClassNameMap.put("openSchema", AppBridgeHandler.class);
            sClassNameMap.put("login", AppBridgeHandler.class);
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
