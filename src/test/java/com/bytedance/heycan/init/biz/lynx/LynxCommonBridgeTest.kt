/*
 * Robolectric tests of two bridge calls a Lynx page makes. "app.uploading" sends a local file to
 * the local server's uploader and reports its states as global notification events. "app.login"
 * opens the account flow and answers once the first-login guide is done. Both tests go through
 * page(), which brings the Lynx runtime up as the app's start does and opens the featured-material
 * template in a HeycanLynxActivity. Calls go through callModule with a map holding the container
 * id and the data, and the reply arrives in a Callback as a ReadableMap converted to JSON.
 */
package com.bytedance.heycan.init.biz.lynx

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.bytedance.account.sdk.login.LoginTestHost
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout
import com.bytedance.heycan.R
import com.bytedance.heycan.account.setting.guide.VegaBindingActivity
import com.bytedance.sdk.account.impl.PassportServer
import com.lm.components.lynx.view.LynxContainerView
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.init.biz.uploader.UploaderInitializer
import com.bytedance.heycan.lynx.bridge.route.LynxRouteBuilder
import com.bytedance.heycan.lynx.ui.HeycanLynxActivity
import com.bytedance.heycan.lynx.ui.HeycanLynxFragment
import com.lm.components.lynx.utils.JsonUtil
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import localserver.LocalServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import com.bytedance.heycan.lynx.bridge.LynxInitializer as LynxRuntime

@RunWith(RobolectricTestRunner::class)
class LynxCommonBridgeTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun thePageUploadsAFileAndHearsItsStates() {
        val server = LocalServer.start()
        // Set before the uploader init, so the server address is in place when the uploader
        // starts.
        DevConfig.customServer = server.baseUrl()
        // the uploader and the template host as the app's start sets them up, then the runtime
        UploaderInitializer.init(app)
        val container = page().second
        val page = container.realLynxView!!
        // 2048 bytes counting up and wrapping every 256, so the stored copy can be compared byte
        // for byte.
        val file = File(app.cacheDir, "cover.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }

        var reply: JSONObject? = null
        val params = JsonUtil.toJavaOnlyMap(JSONObject().put("containerID", container.containerID).put("data",
            JSONObject().put("files", JSONArray().put(JSONObject().put("path", file.path).put("isImage", true)))))
        page.callModule("bridge", "call", "app.uploading", params, Callback { reply = JsonUtil.toJson(it[0] as ReadableMap) })
        // Collects the upload's states in the order the page received them: each notification is
        // unwrapped to its inner event, and only uploadStateChanged payloads are kept.
        fun states() = page.globalEvents.filter { it.name == "notification" }
            .map { JsonUtil.toJson(it.params[0] as ReadableMap).getJSONObject("data") }
            .filter { it.getString("eventName") == "uploadStateChanged" }
            .map { it.getJSONObject("data") }
        // The upload runs off the main thread, so the loop drains the main looper and sleeps 20 ms
        // until a success state arrives or 10 seconds pass.
        val deadline = System.currentTimeMillis() + 10_000
        while (states().none { it.getString("state") == "success" } && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }

        // The reply lists one id per file sent; the single file's id must equal the id in the
        // success event.
        val id = reply!!.getJSONObject("data").getJSONArray("ids").getInt(0)
        // The first state the page hears is start, before any success.
        assertEquals("start", states().first().getString("state"))
        // single() also fails if success was reported more than once.
        val success = states().single { it.getString("state") == "success" }.getJSONObject("data")
        assertEquals(id, success.getInt("id"))
        // Reads the object back from the server by the storage key carried in the success event.
        assertArrayEquals(file.readBytes(), URL(server.baseUrl() + "/bduploader/object?key=" + success.getString("tosKey")).readBytes())
    }

    @Test
    fun thePageHearsAFirstLoginThatGoesThroughTheGuide() {
        LoginTestHost.configure(app, LoginTestHost.loginOrder())
        val (activity, container) = page()
        var reply: JSONObject? = null
        container.realLynxView!!.callModule("bridge", "call", "app.login",
            JsonUtil.toJavaOnlyMap(JSONObject().put("containerID", container.containerID).put("data", JSONObject())),
            Callback { reply = JsonUtil.toJson(it[0] as ReadableMap) })

        // a new user signs in by SMS; the first login opens the guide from the page's screen, and skipping it ends the login
        idle()
        // The login screen was only recorded as started from the page's activity, so it is built
        // here from that intent.
        val login = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // "137" followed by eight digits from the clock; padStart keeps the number at eleven
        // digits when the remainder is short, and a fresh number makes the login a first one.
        val mobile = "137" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        login.findViewById<EditText>(R.id.et_mobile)!!.setText(mobile)
        // Sets the static field enabled of DebouncedClickListener to true by reflection before the
        // SMS button is clicked.
        DebouncedClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
        login.findViewById<View>(R.id.btn_get_sms)!!.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        (login.supportFragmentManager.findFragmentById(R.id.fl_container)!!.requireView()
            .findViewById<CodeInputLayout>(R.id.sms_code_input_layout)!!.getChildAt(0) as EditText).setText(PassportServer.get().lastCode(mobile))
        // Entering the code the passport server last sent for this number, then idling, completes
        // the SMS sign-in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The guide is started from the page's activity, not from the login screen.
        val guide = shadowOf(activity).nextStartedActivity
        assertEquals(VegaBindingActivity::class.java.name, guide.component!!.className)
        // Returning a result for the guide ends the login, which sends the page its reply.
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, null)

        assertEquals("success", reply!!.getJSONObject("data").getString("status"))
    }

    private fun page(): Pair<HeycanLynxActivity, LynxContainerView> {
        LynxInitializer.init(app)
        // Marks the runtime as not ready before initLynx, as on a fresh start of the app.
        LynxRuntime.readySignal.value = false
        LynxRuntime.initLynx()
        val intent = LynxRouteBuilder.create(app)
            .setSchemaUrl("heycan://lynxview?channel=image_lynx_heycan_featured_material&bundle=pages/feed/template.js")
            .setQueryMap(mapOf()).toIntent()
        val activity = Robolectric.buildActivity(HeycanLynxActivity::class.java, intent).setup().get()
        idle()
        // The activity must hold exactly one fragment, the Lynx page; single() fails otherwise.
        return activity to (activity.supportFragmentManager.fragments.single() as HeycanLynxFragment).lynxView!!
    }

    /**
     * Runs every task queued on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
