/*
 * Runs the push SDK in a Robolectric sandbox where the test supplies everything itself: the shared
 * network stack, a network client, and a ComponentProvider whose settings, event tracker and
 * receive handler record what the SDK does into events. The test initializes and starts the SDK,
 * waits for the token callback, and then delivers two messages through MessageHandler. For each
 * message it checks the notification produced and the activity its click opens. The first message
 * is left to the SDK and shown under tag app_notify; the second is taken by the app's receive
 * handler and shown under tag push with the app's title.
 */
package com.lm.components.push

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.bytedance.push.PushBody
import com.bytedance.push.d.m
import com.lm.components.network.NetworkFixture
import com.lm.components.network.client.NetworkClient
import com.lm.components.push.api.ComponentProvider
import com.lm.components.push.api.EventTracker
import com.lm.components.push.api.Logger2
import com.lm.components.push.api.PushMonitor
import com.lm.components.push.api.PushPriority
import com.lm.components.push.api.PushReceiveHandler
import com.lm.components.push.api.PushThreadPool
import com.lm.components.push.config.PushKeyConfig
import com.lm.components.push.config.PushSettings
import com.lm.components.push.internal.MessageHandler
import com.ss.android.push.c
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
// A sandbox without the app's start (a plain Application): the test sets up what the app's start
// sets up once per class loader.
@Config(application = Application::class,
    instrumentedPackages = ["com.bytedance.dreamworks.", "com.bytedance.heycan.codec.", "com.lm.components.push."])
class PushSdkTest {

    /**
     * Target of the notification clicks; the assertions compare the started activity's class name
     * with this class.
     */
    class ReceiverActivity : Activity()

    /**
     * The list is polled while the SDK may still be appending to it, which is why a
     * CopyOnWriteArrayList is used.
     */
    private val events = CopyOnWriteArrayList<String>()

    /**
     * Delivers a message as a push arrives: it builds MessageHandler with the JSON under the
     * message extra and from set to 2, runs its start command, then idles the main looper for 100
     * ms so that posted work, such as showing the notification, runs before the assertions.
     */
    private fun deliver(message: String) {
        Robolectric.buildService(MessageHandler::class.java,
            Intent().putExtra("message", message).putExtra("from", 2)).create().startCommand(0, 1)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    @Test
    fun registersHandsOnPassThroughShowsAndOpensOnClick() {
        NetworkFixture.start()
        val app = RuntimeEnvironment.getApplication()
        // the app's network client, which report init hands to the SDKs
        com.bytedance.common.utility.j.a(NetworkClient())
        val provider = object : ComponentProvider {
            override fun getSettings() = object : PushSettings {
                override fun setPushEnabled(enabled: Boolean) { events += "enabled:$enabled" }
                override fun isSoundEnabled() = false
                override fun getBadgeCount() = 0
                override fun getPushChannelId() = "push_channel"
                override fun getPushChannelName() = "Push"
                override fun isDebugMode() = false
                override fun getChannelId() = "push_channel"
                override fun getChannelName() = "Push"
                override fun getReceiverClass(): Class<*> = ReceiverActivity::class.java
                override fun getNotificationOpenUrl() = "heycan://push"
                // The SDK's host is the local server, so its requests stay inside the test
                // process.
                override fun getHost() = NetworkFixture.server.baseUrl()
                override fun getPushDelayTime() = 0L
            }
            override fun getKeyConfig() = object : PushKeyConfig {
                override fun getMiPushCredentials() = android.util.Pair("", "")
                override fun getOppoPushCredentials() = android.util.Pair("", "")
                override fun getUmengPushCredentials(): c<String, String, String> = c.a("", "", "")
                override fun getMeizuPushCredentials() = android.util.Pair("", "")
            }
            override fun getThreadManager() = object : PushThreadPool {
                // Runs each task at once on the calling thread, so SDK work submitted here
                // finishes inside the call that submitted it.
                override fun execute(task: Runnable?, name: String?, priority: PushPriority?) = task!!.run()
            }
            override fun getLogger() = object : Logger2 {
                override fun verbose(tag: String, message: String) {}
                override fun error(tag: String, message: String, throwable: Throwable) {}
                override fun info(tag: String, message: String) {}
                override fun debug(tag: String, message: String) {}
                override fun warn(tag: String, message: String) {}
            }
            override fun getEventTracker() = object : EventTracker {
                override fun trackEvent(context: Context?, category: String?, tag: String?, label: String?,
                                        value: Long?, extValue: Long?, extra: JSONObject?) { events += "$label:$value" }
                // Records only the step param, which yields the sdk_push_init and sdk_push_start
                // entries; it throws if params is null or has no step.
                override fun trackWithParams(event: String, params: Map<String, String>?) { events += params!!.getValue("step") }
                override fun trackJson(event: String?, params: JSONObject?) {}
                override fun trackDetailed(event: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {}
                override fun getCommonParams() = mapOf("device_id" to "did-1", "aid" to "1128")
                override fun getSessionId() = "session-1"
                override fun flush() {}
            }
            override fun getMonitor() = object : PushMonitor {}
            override fun getReceiveHandler() = object : PushReceiveHandler {
                // Returns true, taking the message for the app, only when body.k is non-null;
                // otherwise the SDK shows the message itself.
                override fun onPassThrough(context: Context?, from: Int, body: PushBody) = body.k != null
                // Builds the app's own notification on push_channel. The app: prefix on the title
                // is what tells it apart from the SDK's notification in the assertions.
                override fun buildNotification(context: Context?, from: Int, body: PushBody, smallIcon: Bitmap?): Notification =
                    Notification.Builder(context, "push_channel").setContentTitle("app:" + body.title)
                        .setSmallIcon(android.R.drawable.stat_notify_chat).build()
            }
        }
        // Its callback adds a token: entry to events, and the wait loop below looks for that
        // entry.
        PushSdk.initialize(app, provider, object : m {
            override fun a(success: Boolean, type: Int) { events += "token:${com.bytedance.push.b_2.a().b()}" }
        })
        PushSdk.start("did-1", "iid-1")
        // Polls for up to 5 seconds in 20 ms steps, since the token entry may arrive after start
        // returns; past the deadline, the assertions below report the events seen.
        val deadline = System.currentTimeMillis() + 5000
        while (events.none { it.startsWith("token:") } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(events.toString(), events.containsAll(listOf("sdk_push_init", "sdk_push_start")))
        // Only the push- prefix of the token is checked.
        assertTrue(events.toString(), events.any { it.startsWith("token:push-") })

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // a plain message: the SDK shows it as a local notification, which opens the receiver
        deliver("""{"id":12,"title":"Hello","text":"World","pass_through":1,"open_url":"heycan://a"}""")
        val local = notifications.getNotification("app_notify", 12)
        assertEquals("Hello", shadowOf(local).contentTitle)
        // By this point the SDK has shown notification 12 and has turned push on through
        // PushSettings.setPushEnabled.
        assertTrue(events.containsAll(listOf("news_notify_show:12", "enabled:true")))
        // Sending the content intent and idling the main looper lets the click be handled, after
        // which Robolectric holds the started activity for nextStartedActivity.
        local.contentIntent.send()
        ShadowLooper.idleMainLooper()
        assertEquals(ReceiverActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // a pass-through message the app takes: its own notification; a click opens the receiver
        deliver("""{"id":11,"title":"Offer","text":"x","pass_through":1,"open_url":"heycan://b","extra":{"k":"v"}}""")
        val own = notifications.getNotification("push", 11)
        assertEquals("app:Offer", shadowOf(own).contentTitle)
        own.contentIntent.send()
        ShadowLooper.idleMainLooper()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ReceiverActivity::class.java.name, opened.component!!.className)
        // The started intent carries the message's extra object, serialized as a JSON string,
        // under extra_push_body_source.
        assertEquals("{\"k\":\"v\"}", opened.getStringExtra("extra_push_body_source"))
    }
}
