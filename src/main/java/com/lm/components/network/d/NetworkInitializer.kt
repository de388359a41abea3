/*
 * Brings up the networking stack inside the constructor and holds callbacks to run once start is
 * called. The constructor's order is: cronet adapter registration, TTNet dependency,
 * common-parameter JSON, TTNet init with the hooks, kernel pre-init, a progress report, then the
 * common header interceptor. Any failure propagates out of the constructor.
 */
package com.lm.components.network.d

import android.app.Application
import com.bytedance.ttnet.TTNetInit
import com.lm.components.network.Callback
import com.lm.components.network.NetworkCallback
import com.lm.components.network.NetworkManager
import com.lm.components.network.client.CommonHeaderInterceptor

class NetworkInitializer(commonParamsJson: String, callback: NetworkCallback?) {

    private val tasks = mutableListOf<Callback>()

    private var inited = false

    init {
        try {
            //init ttnet
            NetworkDepend.initCronet()

            TTNetInit.setTTNetDepend(TTNetDepend(callback))
            NetworkManager.instance().dataStore.reportJson(commonParamsJson)
            NetworkManager.instance().log?.info(
                "yxcore-yxnetwork-NetworkManager",
                "initInternal InitManager tryInitTTNet"
            )
            // Requires NetworkManager's context to be an Application instance, since it is cast,
            // and non-null for MonitorHook.
            TTNetInit.tryInitTTNet(
                NetworkManager.instance().context, NetworkManager.instance().context as Application,
                ApiProcessHooker(), MonitorHook(NetworkManager.instance().context!!), null, true, false
            )
            TTNetInit.preInitCronetKernel()
            NetworkManager.instance().dataReport?.reportMap(
                "wsp_core_init_step",
                mapOf("step" to "sdk_ttnet_init")
            )

            // 设置通用公参的拦截器
            NetworkManager.instance().dataStore.addInterceptor(CommonHeaderInterceptor())
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Sets inited, then calls onComplete on each queued task in list order.
     */
    fun start() {
        inited = true
        for (task in tasks) {
            task.onComplete()
        }
    }
}
