/*
 * Moves monitoring events from any calling thread onto one background HandlerThread: most dispatch
 * methods post their event under a fixed message code, and MessageHandler chooses the receivers by
 * that code. Privacy events first pass through every registered PrivacyEventHandler, then reach
 * either the added consumers or, when marked auto-test, the SkyEye and auto-test consumers. Binder
 * events go to the added consumers, and the remaining kinds go to the primary consumer, with
 * exception events also going to the exception consumer. Consumers, handlers and the JSB fetcher
 * can be set at any time and are read when each message is handled.
 */
package com.bytedance.helios.api.consumer

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.bytedance.helios.api.consumer.internal.AppOpsApmEvent
import com.bytedance.helios.api.consumer.internal.AvStatisticsEvent
import com.bytedance.helios.api.exception.ExceptionEvent
import com.bytedance.helios.api.exception.ThreadExceptionHandler
import java.util.concurrent.CopyOnWriteArrayList

object EventDispatcher {

    /**
     * Every posted event lands on this handler's single thread, so events are handled one at a
     * time in the order sent.
     */
    val handler: Handler

    init {
        val thread = HandlerThread("helios.consumer", 0)
        // a daemon, so the dispatch thread never keeps the process alive on its own
        thread.isDaemon = true
        thread.start()
        thread.uncaughtExceptionHandler = ThreadExceptionHandler.instance
        handler = MessageHandler(thread.looper)
    }
    /**
     * A plain list, so each read and write of it is done inside synchronized(lock).
     */
    private val consumers = mutableListOf<Consumer>()

    /**
     * Copy-on-write, so addHandler can run while the dispatch thread is iterating.
     */
    private val handlers: MutableList<PrivacyEventHandler> = CopyOnWriteArrayList()
    /**
     * Read on the dispatch thread when a message is handled, so a consumer set late still gets
     * events already queued; while it is null those events are dropped.
     */
    private var primaryConsumer: Consumer? = null
    private var exceptionConsumer: Consumer? = null
    private var fetcher: JsbEventFetcher? = null
    private val lock = Any()

    class MessageHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Catching here keeps one failing event from ending the dispatch thread; the Throwable
            // goes to the exception consumer, if set, tagged "Reporter".
            try {
                processMessage(msg)
            } catch (t: Throwable) {
                exceptionConsumer?.onEvent(ExceptionEvent(Thread.currentThread(), t, "Reporter"))
            }
        }

        // what 与下方各 dispatch 方法发送的消息类型一一对应
        private fun processMessage(message: Message) {
            when (message.what) {
                1000 -> {
                    val event = message.obj as PrivacyEvent
                    // Handlers run before any consumer sees the event.
                    handlers.forEach {
                        it.handle(event)
                    }
                    dispatchPrivacyEventToConsumers(event)
                }

                1001 -> {
                    primaryConsumer?.onEvent(message.obj as PerfEvent)
                }

                1002 -> {
                    val event = message.obj as SampleRateResultEvent
                    primaryConsumer?.onEvent(event)
                }
                1003 -> {
                    val event = message.obj as UploadALogEvent
                    primaryConsumer?.onEvent(event)
                }
                1006 -> {
                    val event = message.obj as AppOpsApmEvent
                    primaryConsumer?.onEvent(event)
                }
                1004 -> {
                    val event = message.obj as ExceptionEvent
                    // The exception consumer gets each exception event before the primary
                    // consumer.
                    exceptionConsumer?.onEvent(event)
                    primaryConsumer?.onEvent(event)
                }
                1005 -> {
                    val event = message.obj as PrivacyEvent
                    handlers.forEach {
                        it.handle(event)
                    }
                    // Auto-test events skip the added consumers and the JSB step; these consumers
                    // come from ConsumerBase, which yields a no-op if the class is missing.
                    SkyEyeConsumerHolder.getSkyEyeConsumer().onEvent(event)
                    AutoTestConsumerHolder.getAutoTestConsumer().onEvent(event)
                }
                1009 -> {
                    val event = message.obj as AvStatisticsEvent
                    primaryConsumer?.onEvent(event)
                }
                1008 -> {
                    val event = message.obj as ApiStatisticsEvent
                    primaryConsumer?.onEvent(event)
                }
                1010 -> {
                    dispatchBinderEvent(message.obj as BinderEvent)
                }
            }
        }
    }

    @JvmStatic
    fun getJsbEventFetcher(): JsbEventFetcher? = fetcher

    @JvmStatic
    fun setJsbEventFetcher(fetcher: JsbEventFetcher) {
        this.fetcher = fetcher
    }

    @JvmStatic
    fun dispatchPrivacyEvent(event: PrivacyEvent, autoTest: Boolean = false) {
        if (autoTest) {
            handler.obtainMessage(1005, event).sendToTarget()
        } else {
            handler.obtainMessage(1000, event).sendToTarget()
        }
    }

    @JvmStatic
    fun dispatchApiStatisticsEvent(apiStatisticsEvent: ApiStatisticsEvent) {
        handler.obtainMessage(1008, apiStatisticsEvent).sendToTarget()
    }

    @JvmStatic
    fun dispatchAppOpsApmEvent(event: AppOpsApmEvent) {
        handler.obtainMessage(1006, event).sendToTarget()
    }

    @JvmStatic
    fun dispatchPerfEvent(event: PerfEvent) {
        handler.obtainMessage(1001, event).sendToTarget()
    }

    @JvmStatic
    fun dispatchSampleRateResultEvent(sampleRateResultEvent: SampleRateResultEvent) {
        handler.obtainMessage(1002, sampleRateResultEvent).sendToTarget()
    }

    @JvmStatic
    fun dispatchUploadALogEvent(uploadALogEvent: UploadALogEvent) {
        handler.obtainMessage(1003, uploadALogEvent).sendToTarget()
    }

    @JvmStatic
    fun dispatchExceptionEvent(exceptionEvent: ExceptionEvent) {
        handler.obtainMessage(1004, exceptionEvent).sendToTarget()
    }

    @JvmStatic
    fun dispatchAvStatisticsEvent(avStatisticsEvent: AvStatisticsEvent) {
        handler.obtainMessage(1009, avStatisticsEvent).sendToTarget()
    }

    fun addConsumer(consumer: Consumer?) {
        // Null is ignored and duplicates are kept, so a consumer added twice gets each event
        // twice.
        consumer?.also {
            synchronized(lock){
                consumers.add(it)
            }
        }
    }

    fun setPrimaryConsumer(consumer: Consumer?) {
        primaryConsumer = consumer
    }

    fun setExceptionConsumer(consumer: Consumer?) {
        exceptionConsumer = consumer
    }

    fun addHandler(handler: PrivacyEventHandler) {
        handlers.add(handler)
    }

    fun dispatchPrivacyEventToConsumers(event: PrivacyEvent) {
        // When source is null and the fetcher holds at least one JSB event, jsbEvents gets that
        // list and source becomes "jsb". Otherwise the event is unchanged.
        if (event.source == null) {
            fetcher?.jsbEvents
                    ?.takeIf { it.isNotEmpty() }
                    ?.also {
                        event.jsbEvents = it
                        event.source = "jsb"
                    }
        }
        // Consumers run while holding lock, so addConsumer on another thread waits until this
        // dispatch ends.
        synchronized(lock) {
            consumers.forEach { consumer ->
                consumer.onEvent(event)
            }
        }
    }

    fun dispatchBinderEvent(event: BinderEvent) {
        // Binder events reach only the added consumers, with no handlers and no JSB step.
        synchronized(lock){
            consumers.forEach { consumer ->
                consumer.onEvent(event)
            }
        }
    }
}
