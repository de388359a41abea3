/*
 * Hands each started service to HeliosHook.onInvoke with an empty argument array, a fixed id and
 * the service's class name; the intent, flags and startId are not passed on.
 */
package com.bytedance.helios.sdk.utils;

import android.app.Service;
import android.content.Intent;

import com.bytedance.helios.sdk.HeliosHook;

public class ServiceLifecycle {
    // Reports Service.onStartCommand calls to the Helios hook.
    public static void onStartCommand(Service service, Intent intent, int flags, int startId) {
        HeliosHook.onInvoke(service, new Object[]{}, 102701, service.getClass().getName());
    }
}
