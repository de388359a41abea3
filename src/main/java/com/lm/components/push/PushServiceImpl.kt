/*
 * Builds the push client configuration from PushSdk's settings, callbacks and reporters, and hands
 * the result to b_2.a(). Once start sees a non-empty did and iid, a one-time step runs on the
 * thread pool: it passes the session id and common params on and logs which push channels are
 * available. Pass-through messages are offered to PushSdk.receiveHandler first, and that handler
 * builds the notification for the messages it accepts. Any other message is shown through
 * onHandMessage. A notification click opens the configured receiver class with the push extra
 * attached. initPushConfig sets appContext, so it must run before start.
 */
package com.lm.components.push

import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.SparseArray
import com.bytedance.push.PushBody
import com.bytedance.push.a_2
import com.bytedance.push.c_2
import com.bytedance.push.d.f
import com.bytedance.push.d.l
import com.bytedance.push.d.m
import com.bytedance.push.d.t
import com.bytedance.push.d.u
import com.bytedance.push.d.x
import com.bytedance.push.b_2
import com.bytedance.push.third.PushManager
import com.lm.components.push.api.PushPriority
import com.lm.components.push.message.PushReceiveData
import com.lm.components.push.internal.MessageShowHandler
import com.ss.android.common.c.d_2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * 推送服务实现: 配置推送 SDK, 在拿到有效的 did, iid 后注册推送
 */
class PushServiceImpl  {

    val TAG = "PushServiceImpl"
    /**
     * Only initPushConfig sets this. If start runs first, tryConfigPush gets a null context and
     * the availability check is skipped.
     */
    private var appContext: Context? = null

    /**
     * 标识服务初始化开始
     */
    private val initStarted = AtomicBoolean(false)

    /**
     * 用于配置推送服务相关属性
     */
    @Synchronized
    fun initPushConfig(application: Application, pushListener: m?) {
        PushSdk.logger?.info("yxcore-yxpush", "${TAG} initPushConfig() pushSDK start")
        appContext = application

        // 基础配置
        val pushConfig = a_2().apply {
            // The six flags are copied only when config is set. Otherwise the object keeps
            // whatever its constructor set.
            PushSdk.config?.let {
                a = it.isReportLatestToken()
                f = it.isEnableAutoStart()
                e = it.isEnableBadge()
                d = it.isMiuiRedirect()
                c = it.isEnableSelfPush()
                b = it.isCheckSignature()
            }
        }

        // A null or empty host aborts init with IllegalArgumentException before any client is built
        // or registered.
        val host = PushSdk.config?.getHost()
        if (host == null || host.isEmpty()) {
            throw IllegalArgumentException("For PushConfig withHost(). A valid URL must be returned")
        }

        // A null keyConfig passes through. Missing sound and debug flags default to false.
        val pushClient = c_2.a_2(application, pushConfig, host)
            .a(PushSdk.config?.isSoundEnabled() ?: false)
            .b(PushSdk.config?.isDebugMode() ?: false)
            .a(PushAppInfoProvider())
            .a(pushListener)
            .a(d_2.c(application))
            .a(PushSdk.keyConfig)
            .a(DefaultPushChecker)
            .a(PushTextFallback)
            .a(PushEventReporter())
            .a(PushStatsReporter)
            .a(object : u {
                // 已交给 receiveHandler 处理的透传消息, 由其构建通知
                val passThroughMessages = ConcurrentHashMap<PushBody, Boolean>()

                // A body is passed to the handler only when its y field is 1 and a handler is
                // present. A true result stores the body in the map, which tells the notification
                // method below to ask the handler for the notification.
                override fun a(context: Context?, from: Int, body: PushBody?): Boolean {
                    var ret = false
                    if (body != null && body.y == 1 && PushSdk.receiveHandler != null) {
                        PushSdk.logger?.info("yxcore-yxpush", "${TAG} PushManager.receiveHandler != null -> onReceivePassThoughMsg")
                        ret = PushSdk.receiveHandler!!.onPassThrough(context, from, body)
                        if (ret) {
                            passThroughMessages[body] = ret
                        }
                    }
                    return ret
                }

                // A stored body is removed before the handler is called, so each accepted body
                // leads to at most one buildNotification call, and that call may return null. Any
                // other body is shown through onHandMessage and null is returned. A null body
                // reaches onHandMessage as a null message.
                override fun a(context: Context?, from: Int, body: PushBody?, smallIcon: Bitmap?): Notification? {
                    var notification: Notification? = null
                    if (body != null && passThroughMessages[body] == true) {
                        PushSdk.logger?.info("yxcore-yxpush", "${TAG} PushManager.receiveHandler != null -> buildNotification")
                        passThroughMessages.remove(body)
                        notification = PushSdk.receiveHandler!!.buildNotification(context, from, body, smallIcon)
                    }else {
                        onHandMessage(context, body?.a(), from, smallIcon)
                    }
                    return notification
                }

                // Always declines, whatever the input.
                override fun b(context: Context?, from: Int, body: PushBody?): Boolean {
                    return false
                }
            })
            .a(object : t {
                override fun a(
                    context: Context,
                    from: Int,
                    originData: PushBody?
                ): JSONObject? {
                    PushSdk.logger?.info("yxcore-yxpush", "${TAG} onClickPush(): context = [" + context + "], " +
                        "originData = [" + originData?.a() + "], from = [" + from + "], extra = [" + originData?.h + "]");
                    // If the body or its p field is null, nothing is launched.
                    if (originData == null || originData.p == null) {
                        return null
                    }
                    val data = PushReceiveData()
                    val raw: String = originData.a()
                    data.parseMessage(raw, 0, from)

                    val className: Class<*>? = PushSdk.config?.getReceiverClass()
                    try {
                        val intent = Intent(context, className)
                        // Together these flags start the activity in a new task and clear any
                        // existing task first.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.data = Uri.parse(PushSdk.config?.getNotificationOpenUrl())
                        val pushExtra = originData.k
                        val pushParams = pushExtra?.toString()
                        // This is null when the body's k field is null.
                        intent.putExtra("extra_push_body_source", pushParams)
                        intent.putExtra("from_notification", true)
                        intent.putExtra("msg_from", 1)
                        context.startActivity(intent)
                    }catch (e: java.lang.Exception) {
                        PushSdk.logger?.error("yxcore-yxpush", TAG + e.message, e)
                    }
                    return null
                }
            })
            .a()

        // The init step is tracked only after this hand-off, and only if the host check above
        // passed.
        b_2.a().a(pushClient)

        PushSdk.report?.trackWithParams("wsp_core_init_step", mapOf("step" to "sdk_push_init"))
        PushSdk.logger?.info("yxcore-yxpush", "${TAG} init pushSDK end")

        com.ss.android.pushmanager.b.b_2.a().b(appContext, false);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // This second call happens only on API levels 22 and 23.
            com.ss.android.pushmanager.b.b_2.a().a(appContext, false);
        }
        // Flushes after the init-step event has been tracked.
        PushSdk.report?.flush()
    }

    /**
     * Overrides nothing, so only the interface's own default behaviour applies.
     */
    private object DefaultPushChecker : com.bytedance.push.d.a_2

    private object PushTextFallback : x {
        /**
         * A null text becomes an empty string. Any other text is returned unchanged.
         */
        override fun a(context: Context?, text: String?): String {
            // 不处理文案降级
            return text ?: ""
        }
    }

    /**
     * Both event forms go straight to PushSdk.report. If report is null, they are dropped.
     */
    private class PushEventReporter : f {
        override fun a(
            context: Context?,
            category: String?,
            tag: String?,
            label: String?,
            value: Long,
            extValue: Long,
            extra: JSONObject?
        ) {
            PushSdk.report?.trackEvent(context, category, tag, label, value, extValue, extra);
        }

        override fun a(eventName: String?, jsonObject: JSONObject?) {
            PushSdk.report?.trackJson(eventName, jsonObject)
        }
    }

    private object PushStatsReporter : com.bytedance.push.h.a_2 {
        override fun a(
            eventName: String?,
            category: JSONObject?,
            metric: JSONObject?,
            extra: JSONObject?
        ) {
            PushSdk.report?.trackDetailed(eventName, category, metric, extra)
        }
    }

    /**
     * Supplies the channel id and name from config, or empty strings when config is null.
     */
    private class PushAppInfoProvider : com.bytedance.push.d.b_2 {
        override fun a(): String {
            return PushSdk.config?.getChannelId() ?: ""
        }

        override fun b(): String {
            return PushSdk.config?.getChannelName() ?: ""
        }

    }

    /**
     * This runs on the thread pool, scheduled once from syncInitPush. The session id goes to the
     * frontier object before the common params are passed on. The start step is then tracked and
     * channel availability is logged.
     */
    fun tryConfigPush(context: Context?) {
        PushSdk.logger?.verbose("yxcore-yxpush","${TAG} tryConfigPush")
        PushSdk.logger?.verbose("yxcore-yxpush","getSessionKey()：${PushSdk.report?.getSessionId()}，getSSIDs()：${PushSdk.report?.getCommonParams()}")
        val frontier = com.bytedance.push.frontier.b_2.a(context)
        frontier.a(PushSdk.report?.getSessionId())
        val pushCore: l = b_2.a()
        pushCore.a(PushSdk.report?.getCommonParams(), false)

        PushSdk.report?.trackWithParams("wsp_core_init_step", mapOf("step" to "sdk_push_start"))

        checkPushAvailability(context)
    }

    fun start(did: String?, iid: String?) {
        var idsReady = false
        synchronized(this) {
            // Both ids must be non-null and non-empty. For example, did "123" with iid "" gives
            // false. Nothing happens, and initStarted stays false, so a later call with both ids
            // can still start.
            idsReady = did != null && did.isNotEmpty() && iid != null && iid.isNotEmpty()
        }
        PushSdk.logger?.info("yxcore-yxpush","${TAG} start() mIsMainProcess ready：${idsReady}，did：${did}，iid：${iid}")
        if (idsReady) {
            syncInitPush(did, iid)
        }
    }

    private fun syncInitPush(did: String?, iid: String?) {
        // The first call that reaches this point wins, and every later one returns here. The ids
        // are used only for logging and the emptiness check below. tryConfigPush does not receive
        // them.
        if (!initStarted.compareAndSet(false, true)) {
            return
        }

        val configRunnable: Runnable = Runnable {
            PushSdk.logger?.info("yxcore-yxpush", "${TAG} syncInitPush, did= $did, iid= $iid, mIsTryConfigPush= $isTryConfigPush")
            // The flag is set before the task is submitted. If threadPool is null, the flag still
            // ends up true and tryConfigPush never runs.
            if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(iid) && !isTryConfigPush) {
                isTryConfigPush = true  // 只做一次
                PushSdk.threadPool?.execute(Runnable {
                    tryConfigPush(appContext)
                }, "Config_Push_Thread", PushPriority.BACKGROUND)
            }
        }

        // getPushDelayTime is used as a delay in milliseconds. With 0, the config step runs at once on
        // the calling thread. With 3000, it is posted to the main looper and runs about 3 s later.
        // With config null, the comparison is false, so the step is posted with a 0 delay.
        if (PushSdk.config?.getPushDelayTime() ==0L) {
            configRunnable.run()
        }else {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.postDelayed(configRunnable, PushSdk.config?.getPushDelayTime() ?: 0L)
        }
    }

    /**
     * Only the runnable in syncInitPush sets this. If it is already true when that runnable runs,
     * tryConfigPush is skipped.
     */
    var isTryConfigPush: Boolean = false

    //检测本机上推送服务的状态
    private fun checkPushAvailability(context: Context?) {
        // The check runs only when isSoundEnabled is true and context is non-null. Debug mode
        // checks keys 5 and 2. Otherwise it checks 1, 6, 7, 8, 10 and 11, plus 2. The results are
        // only logged.
        if (PushSdk.config?.isSoundEnabled() == true && context != null) {
            val keyArray = SparseArray<String>()
            if (PushSdk.config?.isDebugMode() == true) {
                keyArray.put(5, "FCM_PUSH")
            } else {
                keyArray.put(1, "MI_PUSH")
                keyArray.put(6, "UMENG_PUSH")
                keyArray.put(7, "HW_PUSH")
                keyArray.put(8, "MZ_PUSH")
                keyArray.put(10, "OPPO_PUSH")
                keyArray.put(11, "VIVO_PUSH")
            }
            keyArray.apply {
                put(2, "MYSELF_PUSH")
            }.let {
                // SparseArray keeps its keys sorted, so outside debug mode the order is 1, 2, 6,
                // 7, 8, 10, 11.
                for (k in 0 until it.size()) {
                    val key = it.keyAt(k)
                    val enable = PushManager.inst().isPushAvailable(context, key)
                    PushSdk.logger?.info("yxcore-yxpush","${TAG} check push support, ${it[key]}: $enable")
                }
            }
        }
    }

    /**
     * 处理消息
     */
    fun onHandMessage(context: Context?, message: String?, from: Int, smallIcon: Bitmap?) {
        PushSdk.logger?.info("yxcore-yxpush","${TAG} onHandMessage() called with: tid = ${Thread.currentThread().id}" +
                "context = [" + context + "], obj = [" + message + "], from = [" + from + "]");
        // A null context returns before anything is parsed or shown.
        if (context == null) {
            return;
        }

        try {
            var data = PushReceiveData()
            // A null message is parsed as an empty string.
            data.parseMessage(message ?: "", 0 , from)
            MessageShowHandler.show(context, data, smallIcon);
            // This runs only if show returned without throwing.
            PushSdk.config?.setPushEnabled(true);
        }catch (e: Throwable) {
            PushSdk.logger?.debug("yxcore-yxpush","${TAG} onHandMessage catch throwable, msg=${e.message}")
        }
    }
}
