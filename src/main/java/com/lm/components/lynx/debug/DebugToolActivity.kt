/*
 * Builds a read-only debug screen for one container from a container id and an optional
 * JSON-encoded LynxDebugData taken from the launching intent. It assembles eight tabs, each a
 * LogViewer or JsonViewer filled from the runtime singleton, the bridge registry or the decoded
 * debug data. Tabs go in order into a local list that a ViewPager adapter serves by index, so the
 * list order fixes both tab position and the default page. The channel read from the card env is
 * shared by two tabs: CardEnv shows it with its local version appended, and Gecko Channel
 * highlights it.
 */
package com.lm.components.lynx.debug

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bytedance.geckox.utils.l
import com.bytedance.heycan.R
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.bridge.LynxBridgeManager
import com.lm.components.lynx.bridge.value.LazyValue
import com.lm.components.lynx.contract.JsonDecoder
import com.lm.components.lynx.view.json.JsonViewer
import com.lm.components.lynx.view.logviewer.LogViewer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Debug 页面
 */
class DebugToolActivity : AppCompatActivity() {

    /**
     * Intent extra keys; the caller must supply CONTAINER_ID_KEY for any tabs to be built, while
     * DEBUG_DATA_KEY is optional.
     */
    companion object {
        const val CONTAINER_ID_KEY = "com.lm.components.lynx.debug.container_id"
        const val DEBUG_DATA_KEY = "com.lm.components.lynx.debug.lynx_debug_data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_tool)

        // Without a container id nothing else runs, so the activity shows only the inflated layout
        // with no pager adapter set.
        val containerId = intent.getStringExtra(CONTAINER_ID_KEY) ?: return
        // A missing or empty extra falls back to a default LynxDebugData without decoding; a
        // non-empty one is decoded through the module provider's fromJson.
        val debugData = intent.getStringExtra(DEBUG_DATA_KEY)?.takeIf { it.isNotEmpty() }?.let {
            LynxRuntimeInitializer.instance.dependencies.moduleProvider.fromJson(it, LynxDebugData::class.java)
        } ?: LynxDebugData()

        // Insertion order here is the pager's tab order; the default page index set at the end
        // relies on CardEnv being added second.
        val tabs = mutableListOf<DebugTab>()

        // parse JSON string or return empty JSONObject
        fun parseOrEmpty(json: String?): JSONObject {
            // Null and empty both count as absent; a non-empty string that is not valid JSON still
            // makes the JSONObject constructor throw JSONException.
            return if (!json.isNullOrEmpty()) {
                JSONObject(json)
            } else JSONObject()
        }

        // 本地 Gecko channel 及其版本，按 channel 名排序
        val geckoInfo = JSONObject().apply {
            // Each returned pair becomes one entry keyed by its first element; because put
            // replaces, a repeated key keeps only the value that comes last after sorting.
            l.a(
                File(LynxRuntimeInitializer.instance.geckoRootPath),
                LynxRuntimeInitializer.instance.dependencies.geckoProvider.accessKey()
            )
                .sortedWith { lhs, rhs ->
                    compareValues(
                        lhs.first,
                        rhs.first
                    )
                }
                .forEach {
                    put(it.first, it.second)
                }
        }

        // CardEnv 的 channel 后附加本地版本号
        val envObj = parseOrEmpty(debugData.cardEnv)
        // Example: channel "foo" with geckoInfo {"foo": 12} becomes "foo(12)", a channel not in
        // geckoInfo becomes "foo(0)", and a card env with no channel key yields "(0)".
        val channel = envObj.optString("channel", "")
        envObj.put("channel", "$channel(${geckoInfo.optString(channel, "0")})")

        // Logcat tab
        run {
            val logcat = LogViewer(this)
            // If the runtime has no debug tool, the Logcat tab is still added, with an empty event
            // list.
            val logEntries = LynxRuntimeInitializer.instance.debugTool?.getEvents(containerId) ?: emptyList()
            logcat.setEvents(logEntries)
            tabs.add(DebugTab("Logcat", logcat))
        }

        // CardEnv
        run {
            val envJv = JsonViewer(this).apply {
                level = -1
                // Triples whatever horizontal item padding the viewer starts with, so 8 becomes
                // 24.
                itemPaddingHorizontal *= 3
                setJSONData(envObj)
            }
            tabs.add(DebugTab("CardEnv", envJv))
        }

        // Query items
        run {
            val queryItemsViewer = JsonViewer(this).apply {
                // Only non-empty queryProps are handed to JSONObject; an empty value leaves this
                // tab with no data set.
                if (debugData.queryProps.isNotEmpty()) {
                    setJSONData(JSONObject(debugData.queryProps))
                }
            }
            tabs.add(DebugTab("QueryItems", queryItemsViewer))
        }

        // Global props
        run {
            val globalPropsViewer = JsonViewer(this).apply {
                // Same rule as QueryItems: empty globalProps leave the viewer without data.
                if (debugData.globalProps.isNotEmpty()) {
                    setJSONData(JSONObject(debugData.globalProps))
                }
            }
            tabs.add(DebugTab("GlobalProps", globalPropsViewer))
        }

        // Lynx JSB
        run {
            val jsbApiJv = JsonViewer(this).apply {
                level = 2
                val jsbInfo = JSONObject().apply {
                    // One top-level entry per handler registered for this container, keyed by the
                    // handler class's simple name plus "(L)" for LazyValue handlers, so a lazy and
                    // an eager handler of the same class get separate keys instead of overwriting
                    // each other.
                    LynxBridgeManager.getHandlersWithMethods(containerId).forEach {
                        put(
                            if (it.key is LazyValue<*>) {
                                "${it.key.valueClass.simpleName}(L)"
                            } else it.key.valueClass.simpleName,
                            JSONObject().apply {
                                if (it.key is LazyValue<*>) {
                                    // Only lazy handlers carry isInitialized, so the field is
                                    // absent for eager ones.
                                    put("isInitialized", (it.key as LazyValue<*>).isInitialized)
                                }
                                // 依据实现接口获知是否按照自定义格式序列化
                                put("deserializationStrategy", JsonDecoder::class.java.isAssignableFrom(it.key.valueClass))
                                put("methods", JSONObject().apply {
                                    it.value.forEach { method ->
                                        put(
                                            method.key,
                                            JSONObject().apply {
                                                // Each parameter descriptor becomes one object in
                                                // the iteration order of params, with its type
                                                // rendered through toString.
                                                put("params", JSONArray().apply {
                                                    method.value.params.forEach {
                                                        put(
                                                            JSONObject()
                                                                .put("key", it.key)
                                                                .put("type", it.type.toString())
                                                                .put("defaultValue", it.defaultValue)
                                                                .put("isParam", it.isParam)
                                                        )
                                                    }
                                                })
                                                put("returnType", method.value.returnDesc.type.toString())
                                                put("callOn", method.value.callOn.name)
                                                put("debounce", method.value.debounce)
                                                put("isSync", method.value.isSync)
                                            }
                                        )
                                    }
                                })
                            }
                        )
                    }
                }
                setJSONData(jsbInfo)
            }
            tabs.add(DebugTab("Lynx JSB", jsbApiJv))
        }

        // Gecko channel
        run {
            val jv = JsonViewer(this).apply {
                // Highlights the raw channel, without the version suffix added for CardEnv, so it
                // matches the plain channel keys in geckoInfo.
                setHighlightText(channel)
                setJSONData(geckoInfo)
            }
            tabs.add(DebugTab("Gecko Channel", jv))
        }

        // Settings
        run {
            // Settings are shown straight from the data provider's jsonData, with no empty check
            // as the props tabs have.
            val settingsInfo = LynxRuntimeInitializer.instance.dependencies.dataProvider.jsonData
            val jv = JsonViewer(this).apply {
                setJSONData(settingsInfo)
            }
            tabs.add(DebugTab("Settings", jv))
        }

        // NativeItems
        run {
            val nativeItemInfo = LynxRuntimeInitializer.instance.dependencies.jsonStore.toJson()
            val jv = JsonViewer(this).apply {
                setMaxLinesOfItem(3)
                setJSONData(nativeItemInfo)
            }
            tabs.add(DebugTab("NativeItems", jv))
        }

        // 绑定 ViewPager
        findViewById<ViewPager>(R.id.debugViewPager)!!.apply {
            // The adapter hands out the prebuilt tab views instead of creating new ones, so
            // instantiateItem re-adds the same View each time and destroyItem must detach it;
            // adding a View that still has a parent throws IllegalStateException.
            adapter = object : PagerAdapter() {
                override fun getPageTitle(position: Int): CharSequence? = titleAt(position)
                override fun getCount(): Int = tabs.size
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val view = tabs[position].view
                    container.addView(view)
                    return view
                }
                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }
                // Titles come from DebugTab.name, so the strings passed when building tabs are the
                // visible labels.
                fun titleAt(position: Int): String = tabs[position].name
                // Identity comparison holds because instantiateItem returns the page view itself
                // as its key object.
                override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
            }
        }

        // 默认进入 CardEnv（index=1）
        findViewById<ViewPager>(R.id.debugViewPager)!!.currentItem = 1
    }
}
