// Stands in for the effect SDK's execution context: its config (network client, JSON converter),
// task runner, the result callbacks of running requests by task flag (observed through viewer), the
// services requests are sent with, the download pipeline (de-duplicated through TaskDispatcher) and
// the store of downloaded files.
package com.ss.ugc.effectplatform

import com.ss.ugc.effectplatform.bridge.json.JsonConverter
import com.ss.ugc.effectplatform.callback.ResultCallback
import com.ss.ugc.effectplatform.network.http.INetworkClient
import com.ss.ugc.effectplatform.task.TaskManager
import com.ss.ugc.effectplatform.task.pipeline.DownloadTask2
import com.ss.ugc.effectplatform.task.pipeline.TaskDispatcher
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class ExecutionContext(networkClient: INetworkClient, jsonConverter: JsonConverter? = null) {
    class Config(val networkClient: INetworkClient, val jsonConverter: JsonConverter?)

    class Services(val requestHandler: INetworkClient)

    class Viewer(private val callbacks: MutableMap<String, ResultCallback<Any>>) {
        @Suppress("UNCHECKED_CAST")
        fun <T> observe(taskFlag: String, callback: ResultCallback<T>) {
            callbacks[taskFlag] = callback as ResultCallback<Any>
        }
    }

    class Pipeline {
        fun offer(task: DownloadTask2, taskManager: TaskManager) = TaskDispatcher.enqueue(task, taskManager)
    }

    class Store {
        fun find3rdDownload(path: String): Boolean = File(path).exists()
    }

    private val config = Config(networkClient, jsonConverter)
    private val services = Services(networkClient)
    val requestManager = TaskManager()
    val callbacks: MutableMap<String, ResultCallback<Any>> = ConcurrentHashMap()
    val viewer = Viewer(callbacks)
    val pipeline = Pipeline()
    val store = Store()

    fun getConfig(): Config = config

    fun services(): Services = services

    /** The converter network answers are parsed with. */
    fun network(): JsonConverter? = config.jsonConverter

    /** The converter cached answers are written and read with. */
    fun getCacheStore(): JsonConverter? = config.jsonConverter
}
