/*
 * Switches a non-root Activity between translucent and opaque at runtime by calling Activity's
 * hidden convertToTranslucent and convertFromTranslucent through reflection. The decor view
 * background is cleared at construction. makeTranslucent finds Activity's nested
 * TranslucentConversionListener type once, builds a proxy for it and passes the proxy, with the
 * current ActivityOptions where the platform takes them. translucentUnsupported is set when a step
 * throws, when no proxy exists, or when the platform calls the proxy, and it blocks later attempts
 * until makeOpaque succeeds.
 */
package com.bytedance.heycan.util

import android.app.Activity
import android.app.ActivityOptions
import android.graphics.Color
import android.os.Build
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

class TranslucentActivityHelper(activity: Activity) {

    private var translucentListenerClass: Class<*>? = null
    private var translucentProxy: Any? = null
    @JvmField
    var translucentUnsupported = false

    init {
        activity.window.decorView.setBackgroundColor(Color.TRANSPARENT)
    }

    fun makeTranslucent(activity: Activity) {
        if (activity.isTaskRoot) {
            return
        }
        if (translucentUnsupported) {
            return
        }
        try {
            if (translucentListenerClass == null) {
                // Nested classes are scanned by simple name because the type is hidden; if several
                // match, the last one wins.
                Activity::class.java.declaredClasses.forEach {
                    if (it.simpleName.contains("TranslucentConversionListener")) {
                        translucentListenerClass = it
                    }
                }
            }
            val listenerClass = translucentListenerClass
            if (translucentProxy == null && listenerClass != null) {
                // Any callback on this listener, whatever the method, marks translucency
                // unsupported and returns null.
                translucentProxy = Proxy.newProxyInstance(
                    listenerClass.classLoader,
                    arrayOf(listenerClass),
                    InvocationHandler { proxy, method, args -> translucentUnsupported = true; null }
                )
            }
            // From Lollipop on, the hidden method also takes ActivityOptions; optionsObj stays
            // null when getActivityOptions is missing or throws, and null is then passed on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                var optionsObj: Any? = null
                try {
                    val method: Method =
                        Activity::class.java.getDeclaredMethod("getActivityOptions")
                    method.isAccessible = true
                    optionsObj = method.invoke(activity)
                } catch (ignored: Exception) {
                }
                val method: Method = Activity::class.java.getDeclaredMethod(
                    "convertToTranslucent",
                    listenerClass,
                    ActivityOptions::class.java
                )
                method.isAccessible = true
                method.invoke(activity, translucentProxy, optionsObj)
            } else {
                val method: Method = Activity::class.java.getDeclaredMethod(
                    "convertToTranslucent",
                    listenerClass
                )
                method.isAccessible = true
                method.invoke(activity, translucentProxy)
            }
        } catch (t: Throwable) {
            translucentUnsupported = true
        }
        // This also covers the case where no listener type was found, so later calls return early.
        if (translucentProxy == null) {
            translucentUnsupported = true
        }
    }

    fun makeOpaque(activity: Activity) {
        if (activity.isTaskRoot) {
            return
        }
        try {
            val method: Method = Activity::class.java.getDeclaredMethod("convertFromTranslucent")
            method.isAccessible = true
            method.invoke(activity)
            // A successful opaque conversion re-enables later makeTranslucent attempts.
            translucentUnsupported = false
        } catch (t: Throwable) {
            //ignore
        }
    }

}
