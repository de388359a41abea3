package com.bytedance.account.sdk.login

import android.app.Application
import android.content.Context
import com.bytedance.account.sdk.login.callback.SessionListener
import com.bytedance.account.sdk.login.config.LoginPageConfig
import com.bytedance.heycan.init.sdk.passport.PassportInitializer
import com.bytedance.sdk.account.impl.PassportServer
import com.bytedance.sdk.account.monitor.IMonitor
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.model.AuthRequest
import com.bytedance.heycan.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Sets the login UI up as the app's start does (PassportInitializer), and records what reaches the host.
 */
object LoginTestHost {
    val monitorEvents = mutableListOf<String>()

    /** With no [pageConfigJson], the pages keep the app's own config. */
    fun configure(app: Application, pageConfigJson: String? = null): File {
        PassportInitializer.init(app)
        PassportServer.get().reset()
        val outbox = File(app.filesDir, "sms-outbox.txt")
        outbox.delete()
        PassportServer.get().setOutbox(outbox)
        monitorEvents.clear()
        val manager = LoginManager.getInstance()
        manager.contextProvider = object : LoginManager.ContextProvider {
            override fun getContext(): Context = app
            override fun getMonitor(): IMonitor = IMonitor { event, _ -> monitorEvents.add(event) }
        }
        pageConfigJson?.let { manager.setLoginConfig(LoginPageConfig.parse(app, it)) }
        return outbox
    }

    /** The last code the outbox holds for the mobile. */
    fun codeSentTo(outbox: File, mobile: String): String =
        outbox.readLines().last { it.startsWith("$mobile ") }.split(" ")[2]

    /** Runs the main looper past the click debounce and the page swaps. */
    fun idle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    /** Starts the login as the app does and opens the host screen it asks for. */
    fun startLogin(app: Application): XAccountHostActivity {
        LoginManager.getInstance().startLogin(AuthRequest.Builder().setSource("test").build())
        val host = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        idle()
        return host
    }

    /** The login page the host shows. */
    fun page(host: XAccountHostActivity) = host.supportFragmentManager.findFragmentById(R.id.fl_container)!!

    /** Records session events as strings. */
    class Recorder : SessionListener {
        val events = mutableListOf<String>()
        override fun onStart() { events.add("start") }
        override fun onSuccess() { events.add("success") }
        override fun onCancel() { events.add("cancel") }
        override fun onErrorWithTicket(ticket: String?, code: Int, errorMsg: String?) { events.add("error:$code") }
        override fun onFinish(isSuccess: Boolean) { events.add("finish:$isSuccess") }
    }

    /** A page config whose login starts on the given page order (names of LoginMethod). */
    fun loginOrder(vararg methods: String): String =
        JSONObject().put("pageContent", JSONObject().put("login",
            JSONObject().put("common", JSONObject().put("oneKeyLogin", org.json.JSONArray(methods.toList()))))).toString()
}
