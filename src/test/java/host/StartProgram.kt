package host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.bytedance.heycan.developer.config.DevConfig
import com.lemon.upgrade.storage.DownloadUtils
import com.ss.android.common.applog.UrlConfig
import org.robolectric.RuntimeEnvironment
import localserver.LocalServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/**
 * The program's start under Robolectric, its host here (not a test: surefire runs it only when named).
 * With the local server stand-in running, it creates the Application from the manifest, launches the
 * launcher activity, or the activity, intent action or deep link given in -Dstart.intent, then runs
 * the steps of -Dstart.do (";"-separated: tap:<view id>, type:<view id>=<text>, back), following the
 * activities each step starts. After each step it prints the screen (view tree with ids, classes and
 * texts, a shown dialog, the latest toast) and writes a PNG of it to -Dstart.png (default
 * target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val server = LocalServer.start()
        println("local server: " + server.baseUrl())
        // the app's backend hosts (the developer server setting), the event SDK's endpoint and the
        // upgrade check point at the local server
        DevConfig.customServer = server.baseUrl()
        UrlConfig.CHINA.setHost(server.baseUrl())
        DownloadUtils.checkVersionUrl = server.baseUrl() + "/check_version/v6/"
        var activity = follow(launch(startIntent()))
        show(activity, "start")
        for (step in System.getProperty("start.do", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            when {
                step == "back" -> activity.onBackPressed()
                step.startsWith("tap:") -> find(activity, step.removePrefix("tap:"))?.performClick()
                step.startsWith("type:") -> {
                    val (id, text) = step.removePrefix("type:").split('=', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                    (find(activity, id) as? TextView)?.text = text
                }
                else -> println("unknown step: $step")
            }
            ShadowLooper.idleMainLooper()
            activity = follow(activity)
            show(activity, step)
        }
    }

    private fun startIntent(): Intent {
        val given = System.getProperty("start.intent", "")
        return when {
            given.isEmpty() -> app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("the manifest has no launcher activity")
            given.contains("://") -> Intent(Intent.ACTION_VIEW, Uri.parse(given))
            given.contains('.') && runCatching { Class.forName(given) }.isSuccess -> Intent().setClassName(app, given)
            else -> Intent(given)
        }.setPackage(app.packageName)
    }

    /** The activity that [activity] started (and so on, past trampolines such as the launcher), or itself. */
    private fun follow(activity: Activity): Activity {
        val next = shadowOf(activity).nextStartedActivity ?: return activity
        return follow(launch(next))
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        val name = intent.component?.className
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
            ?: error("no activity answers $intent")
        println("launch: $name ${intent.dataString ?: ""}")
        return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
    }

    private fun find(activity: Activity, idName: String): View? {
        val id = listOf(app.packageName, "android").map { app.resources.getIdentifier(idName, "id", it) }.firstOrNull { it != 0 }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val view = id?.let { dialog?.findViewById<View>(it) ?: activity.findViewById<View>(it) }
        if (view == null) println("no view with id $idName")
        return view
    }

    private fun show(activity: Activity, step: String) {
        println("== after $step: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        val decor = activity.window.decorView
        dump(decor, "")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("-- dialog ${it.javaClass.name}")
            dump(it.window!!.decorView, "")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("-- toast: $it") }
        val file = File(System.getProperty("start.png", "target/screen.png"))
        if (decor.width > 0 && decor.height > 0) {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("-- screen: ${file.absolutePath}")
        }
    }

    private fun dump(view: View, indent: String) {
        if (view.visibility == View.GONE) return
        val id = if (view.id != View.NO_ID) runCatching { "#" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.let { tv -> " \"${tv.text}\"" + (tv.hint?.let { " hint=\"$it\"" } ?: "") } ?: ""
        val checked = (view as? CompoundButton)?.let { " checked=${it.isChecked}" } ?: ""
        val hidden = if (view.visibility == View.INVISIBLE) " (invisible)" else ""
        println("$indent${view.javaClass.simpleName}$id$text$checked$hidden")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
