/*
 * Turns registered events into name/value maps for a reporter callback, filling each key from
 * per-owner params. The manager is itself an owner, and its map holds the global params, including
 * the current_page value set by enterPage and exitPage. A report runs on the main thread and looks
 * up each key first in the owner's map, then in the global map, and otherwise uses "". An owner's
 * map is dropped when that owner reaches ON_DESTROY.
 */
package com.bytedance.heycan.util.report

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.OnLifecycleEvent
import com.bytedance.heycan.util.thread.MainThreadUtils

object ReportManager : LifecycleOwner {
    /**
     * Stays null until setReporter is called, so reports built before then are discarded.
     */
    private var reporter: ((event: String, params: HashMap<String, String>) -> Unit)? = null

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Each owner's params by key. The entry for ReportManager itself is the global map.
     */
    private val paramsByOwner = HashMap<LifecycleOwner, HashMap<String, ReportParamData>>()

    /**
     * Maps each param key to the events that list it. Registering an event again appends it again.
     */
    private val eventsByParam = HashMap<String, ArrayList<CharSequence>>()

    /**
     * Keyed by event.toString(), which for an AliasedName is its name, so reports look events up
     * by name and not by alias.
     */
    private val eventMap = HashMap<String, ReportEvent>()

    private val pageStack = ArrayList<String>()

    fun setReporter(reporter: (event: String, params: HashMap<String, String>) -> Unit) {
        this.reporter = reporter
    }

    /**
     * With no owner, the param is global and no destroy observer is attached. If the same key
     * already exists, its observer is removed from this owner's lifecycle before the param is
     * replaced.
     */
    fun putParam(key: String, value: Any, owner: LifecycleOwner? = null, autoRelease: Boolean = false) {
        val _owner = owner ?: this
        val data = getParamsForOwner(_owner)
        val paramData = ReportParamData(key, value, autoRelease)
        // Drops the param again once the given owner is destroyed
        val observer = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                // Clears the key from the map captured at put time.
                data.remove(key)
            }
        }
        owner?.lifecycle?.addObserver(observer)
        paramData.observer = observer
        data[key]?.observer?.let {
            _owner.lifecycle.removeObserver(it)
        }
        data[key] = paramData
    }

    /**
     * Does nothing for an unregistered event. Example: with keys [page, AliasedName(uid,
     * user_id)], page=home on the owner and uid=7 in the global map, the reporter gets {page=home,
     * user_id=7}.
     */
    fun reportEvent(event: String, owner: LifecycleOwner?) {
        MainThreadUtils.runOnMainThread {
            val _owner = owner ?: this
            val data = getParamsForOwner(_owner)
            val globalData = paramsByOwner[this]
            eventMap[event]?.let {
                val reportParams = HashMap<String, String>()
                for (key in it.paramsKeys) {
                    // The owner's value wins over the global one. With a null owner, both lookups
                    // hit the global map.
                    val paramValue = data[key.toString()]?.value ?: globalData?.get(key.toString())?.value
                    val valueString = paramValue?.toString() ?: ""
                    if (key is AliasedName) reportParams[key.alias] = valueString else reportParams[key.toString()] = valueString
                }
                val eventName = (it.event as? AliasedName)?.alias ?: event
                reporter?.invoke(eventName, reportParams)
            }
        }
    }

    /**
     * Builds params as reportEvent does, then adds the data entries under their raw keys,
     * overriding any registered ones. With autoRelease, each entry is also stored as a global
     * param string for later reports.
     */
    fun reportEventWithData(event: String, data: Map<String, Any>, owner: LifecycleOwner?, autoRelease: Boolean = false) {
        MainThreadUtils.runOnMainThread {
            val _owner = owner ?: this
            val paramMap = getParamsForOwner(_owner)
            val globalData = paramsByOwner[this]
            eventMap[event]?.let {
                val reportParams = HashMap<String, String>()
                for (key in it.paramsKeys) {
                    val paramValue = paramMap[key.toString()]?.value ?: globalData?.get(key.toString())?.value
                    val valueString = paramValue?.toString() ?: ""
                    if (key is AliasedName) reportParams[key.alias] = valueString else reportParams[key.toString()] = valueString
                }
                data.forEach {
                    reportParams[it.key] = it.value.toString()
                    if (autoRelease) {
                        putParam(it.key, it.value.toString())
                    }
                }
                val eventName = (it.event as? AliasedName)?.alias ?: event
                reporter?.invoke(eventName, reportParams)
            }
        }
    }

    fun registerEvent(event: CharSequence, vararg paramsKeys: CharSequence) {
        paramsKeys.forEach {
            eventsByParam.getOrPut(it.toString()) { ArrayList() }.add(event)
        }
        // A later registration under the same name replaces this key list.
        eventMap[event.toString()] = ReportEvent(event, arrayOf(*paramsKeys))
    }

    /**
     * The names some callers use for registerEvent, reportEvent, reportEventWithData and putParam.
     */
    fun registerEvent(key: String, attributes: Array<String>) = registerEvent(key, *attributes)

    fun reportEventDefer(event: CharSequence, vararg paramsKeys: CharSequence) = registerEvent(event, *paramsKeys)

    fun sendEvent(event: String, owner: LifecycleOwner?) = reportEvent(event, owner)

    fun reportEventWithParams(event: String, data: Map<String, Any>, owner: LifecycleOwner?) =
        reportEventWithData(event, data, owner)

    fun onEvent(event: String, data: Map<String, Any>, owner: LifecycleOwner?) = reportEventWithData(event, data, owner)

    fun putCommonParam(key: String, value: Any) = putParam(key, value)

    /**
     * Acts as its name in every CharSequence call and in toString. Reports use alias as the output
     * key or event name.
     */
    class AliasedName(val name: String, val alias: String) : CharSequence {
        override val length: Int = name.length

        override fun get(index: Int): Char = symbolAt(index)

        fun symbolAt(index: Int) = name[index]

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            return name.subSequence(startIndex, endIndex)
        }

        override fun toString(): String {
            return name
        }
    }

    fun enterPage(name: String) {
        pageStack.add(name)
        putParam("current_page", name)
    }

    fun exitPage(name: String) {
        // Removes only the last matching entry; current_page falls back to the new top or "".
        pageStack.lastIndexOf(name).let { if (it >= 0) pageStack.removeAt(it) }
        putParam("current_page", if (pageStack.isEmpty()) "" else pageStack.last())
    }

    /**
     * Example: the stack [home, list, detail] gives list. Fewer than two entries gives "".
     */
    fun getPreviousPage() = if (pageStack.size > 1) pageStack[pageStack.size - 2] else ""

    /**
     * An existing map is returned even for a finishing owner. Only a new map is stored, and it is
     * removed when the owner reaches ON_DESTROY. A finishing Activity and a detached Fragment both
     * count as finishing.
     */
    fun getParamsForOwner(owner: LifecycleOwner): HashMap<String, ReportParamData> {
        val isFinishing = when (owner) {
            is Activity -> owner.isFinishing
            is Fragment -> owner.isDetached
            else -> false
        }
        var paramMap = paramsByOwner[owner]
        if (paramMap == null) {
            paramMap = HashMap()
            // A finishing owner gets a throwaway map that is not kept
            if (!isFinishing) {
                paramsByOwner[owner] = paramMap
                owner.lifecycle.addObserver(object : LifecycleObserver {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    fun onDestroy() {
                        paramsByOwner.remove(owner)
                    }
                })
            }
        }
        return paramMap
    }
}
