/*
 * Collects settings through chained setters and, in build(), turns them into a container
 * configuration, a bullet service loader and then a LynxContainerView. The configuration gets the
 * module map, global props merged with query items and the container ID, the extra data, group
 * settings, the view client and registered behaviors. After wrapping the container, build() copies
 * the settings onto the view, registers every handler plus a LynxCommonBridge, and attaches
 * monitoring.
 */
package com.lm.components.lynx.view

import android.content.Context
import com.bytedance.android.monitorV2.lynx.jsb.LynxViewMonitorModule
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.YxLynxViewClient
import com.lm.components.lynx.behavior.BehaviorRegistry
import com.lm.components.lynx.bridge.LynxCommonBridge
import com.lm.components.lynx.bridge.LynxModuleBridge
import com.lm.components.lynx.bridge.value.TypedValue
import com.lm.components.lynx.monitor.LynxMonitorReporter
import com.lm.components.lynx.utils.ContainerIdGenerator
import com.zenlafen.tasm.LynxView
import com.zenlafen.tasm.LynxViewClient
import org.json.JSONObject

class LynxViewBuilder(private val context: Context) {

    private var queryItemsParams = JSONObject()
    private var extraData: String = ""
    /**
     * Accepts any object; build() passes TypedValue instances unchanged and wraps the rest with
     * TypedValue.wrap.
     */
    private val bridgeHandlers = arrayListOf<Any>()
    private var groupName: String = "lm-lynx-group"
    private var groupEnabled: Boolean = true
    private var cacheEnabled: Boolean = false
    /**
     * Generated once per builder, so every view built from the same builder instance gets the same
     * ID.
     */
    private var containerID: String = ContainerIdGenerator.generate()
    private var bindVisibilityChanged: Boolean = false
    private var drawLynxAnchor: Boolean = false
    private var lynxViewClient: LynxViewClient = YxLynxViewClient()
    private var customInfo: JSONObject = JSONObject()

    /**
     * LynxView 模板渲染时使用的 extraData。
     */
    fun setExtraData(extraData: String): LynxViewBuilder {
        this.extraData = extraData
        return this
    }

    /**
     * 可以传递 LynxView 渲染模板时获取的全局参数。
     */
    fun setQueryItemsParams(queryItemsParams: JSONObject): LynxViewBuilder {
        // Keeps the caller's JSONObject reference; build() reads its keys then and also hands this
        // same object to the view.
        this.queryItemsParams = queryItemsParams
        return this
    }

    /**
     * LynxView 渲染过程回调
     */
    fun setLynxViewClient(lynxViewClient: LynxViewClient): LynxViewBuilder {
        this.lynxViewClient = lynxViewClient
        return this
    }

    /**
     * 设置 contract
     */
    fun setBridgeHandlers(handlers: List<Any>): LynxViewBuilder {
        // Appends rather than replaces, so repeated calls accumulate handlers.
        this.bridgeHandlers.addAll(handlers)
        return this
    }

    /**
     * 是否绑定 LynxUI 可见性事件
     */
    fun setBindVisibilityChanged(flag: Boolean): LynxViewBuilder {
        this.bindVisibilityChanged = flag
        return this
    }

    fun build(): LynxContainerView {
        // 创建容器配置，用于设置容器相关信息
        val config = com.bytedance.g.a.c_2()

        // 设置 hybridMonitor 模块
        val monitorModule = com.bytedance.android.monitorV2.lynx.jsb.a_2()
        // Map.plus lets an entry in the dependencies' module map keyed bridge or hybridMonitor
        // replace the built-in one.
        config.o = mapOf(
            "bridge" to com.bytedance.g.a.e.b_2(LynxModuleBridge::class.java),
            "hybridMonitor" to com.bytedance.g.a.e.b_2(
                LynxViewMonitorModule::class.java,
                monitorModule
            )
        ).plus(
            LynxRuntimeInitializer.dependencies.getModuleMap().mapValues {
                com.bytedance.g.a.e.b_2(
                    it.value
                )
            }
        )

        // 设置 globalProps
        val globalProps = LynxRuntimeInitializer.dependencies.runtimeConfig.extraParams
        // The later map wins on duplicate keys, so an extraParams entry named containerID or
        // queryItems is replaced; for example, extraParams {containerID: "a"} ends up holding this
        // builder's generated ID instead.
        config.a(
            globalProps.keys().asSequence()
                .associateWith { globalProps.opt(it) ?: "" }
                .plus(
                    mapOf(
                        "queryItems" to queryItemsParams.keys().asSequence()
                            .associateWith { queryItemsParams.opt(it) ?: "" },
                        "containerID" to containerID
                    )
                )
        )

        // 传入Lynx模板渲染时，需要的参数对象
        config.q = com.bytedance.g.a.e.a_2.b.a(extraData)

        // 设置 group 及缓存配置
        config.a(groupName, groupEnabled, cacheEnabled, null)

        //设置 client
        config.a(lynxViewClient)

        //注册属性 behavior
        config.p = BehaviorRegistry.instance.getBehaviors()

        // 通过 env 判断 debug
        val bulletBuilder =
            com.bytedance.ies.bullet.service.base.a.a_2(
                context,
                LynxRuntimeInitializer.dependencies.viewConfig.isDebug
            )
        bulletBuilder.a.a(com.bytedance.g.a.c_2::class.java, config)
        val bulletLoader =
            com.bytedance.ies.bullet.service.base.a.b_2("yx_lynx", bulletBuilder)
        val lynxService = bulletLoader.a(com.bytedance.ies.bullet.service.base.c.b_2::class.java)
        // 调用 LynxService 的 build 方法构建 container
        val lynxContainer = lynxService?.b(
            bulletLoader
        )
        // 获取 LynxView
        val view = lynxContainer?.a()
        // The monitor module already placed under hybridMonitor gets the view only now, once the
        // container exists; if the service or container is null it gets null and LynxContainerView
        // creates its own LynxView.
        monitorModule.a = view as? LynxView
        val lynxView = LynxContainerView(context, lynxContainer)
        lynxView.containerID = containerID
        lynxView.bindVisibilityChanged = bindVisibilityChanged
        lynxView.customInfo = customInfo
        lynxView.queryItemsParams = queryItemsParams
        // Unlike the config, which received a new map built from it, the view gets the extraParams
        // JSONObject itself.
        lynxView.globalProps = LynxRuntimeInitializer.dependencies.runtimeConfig.extraParams
        lynxView.drawLynxAnchor = drawLynxAnchor
        lynxView.addBridgeHandlers(bridgeHandlers.map {
            if (it is TypedValue) {
                it
            } else {
                TypedValue.wrap(it)
            }
        })

        // Registered after the caller's handlers, wrapping a bridge that holds this view.
        lynxView.addBridgeHandler(
            TypedValue.wrap(LynxCommonBridge(lynxView))
        )

        LynxMonitorReporter.attachMonitor(lynxView, customInfo, JSONObject(config.m))

        return lynxView

    }
}
