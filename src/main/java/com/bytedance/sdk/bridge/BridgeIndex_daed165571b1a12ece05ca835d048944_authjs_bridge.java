/*
 * Maps the bridge names config and app.config to AuthBridge and, on demand, looks up the matching
 * Java methods by reflection. Each method is recorded with its bridge name, permission string,
 * thread mode and parameter layout. getSubscriberInfoMap is the entry point: it fills the
 * name-to-class table if empty, registers the class that owns the requested name, then copies
 * every registered class entry into the caller's map.
 */
package com.bytedance.sdk.bridge;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bytedance.sdk.bridge.model.BridgeHost;
import com.bytedance.sdk.bridge.js.auth.AuthBridge;
import org.json.JSONObject;

public  class BridgeIndex_daed165571b1a12ece05ca835d048944_authjs_bridge implements SubscriberIndex{
    private static Map<Class<?>, SubscriberMethodMap> sSubscriberInfoMap = new ConcurrentHashMap<>();
    private static Map<String, Class<?>> sClassNameMap = new ConcurrentHashMap<>();

    public void putSubscriberInfoMap(Class<?> subscriberClass) {
        if(subscriberClass.equals(AuthBridge.class)) {
            try {
                // The ParamInfo array lines up with the Java parameters. ParamInfo(1) stands where
                // BridgeHost is, and the JSONObject is described by the key __all_params__ with a
                // null default.
                putSubscriberInfo(AuthBridge.class, AuthBridge.class.getDeclaredMethod("config", BridgeHost.class, JSONObject.class), "config", "public", "ASYNC", new ParamInfo[]{new ParamInfo(1), new ParamInfo(0, JSONObject.class, "__all_params__", null, false)});
                putSubscriberInfo(AuthBridge.class, AuthBridge.class.getDeclaredMethod("appConfig", BridgeHost.class, JSONObject.class), "app.config", "public", "ASYNC", new ParamInfo[]{new ParamInfo(1), new ParamInfo(0, JSONObject.class, "__all_params__", null, false)});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                // Dropping the whole class entry means a partly registered class is not handed
                // out.
                sSubscriberInfoMap.remove(AuthBridge.class);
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
        // For a name not in the table, such as "foo", nothing is registered, and the caller still
        // receives whatever classes earlier calls registered.
        if(sClassNameMap.containsKey(methodName)) {
            putSubscriberInfoMap(sClassNameMap.get(methodName));
        }
        map.putAll(sSubscriberInfoMap);
    }

    private void getSubscriberClassMap() {
        try{
            sClassNameMap.put("config", AuthBridge.class);
            sClassNameMap.put("app.config", AuthBridge.class);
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
