package host

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.graphics.Rect
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.bytedance.apm.constant.Constants
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.mediaselector.SelectorTestHost
import com.bytedance.sdk.account.impl.PassportServer
import com.bytedance.sdk.bridge.js.JsBridge
import com.lemon.upgrade.storage.DownloadUtils
import com.lm.components.lynx.utils.JsonUtil
import com.lm.components.lynx.view.LynxContainerView
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.LynxView
import com.ss.android.common.applog.UrlConfig
import localserver.LocalServer
import nativeengine.ShadowDeviceMediaExtractor
import nativeengine.ShadowDeviceMediaMuxer
import nativeengine.ShadowDeviceMediaMetadataRetriever
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.time.Duration

/**
 * The program's start under Robolectric, its host here (not a test: surefire runs it only when named).
 * With the local server stand-in running (or the one at -Dstart.server), it creates the Application
 * from the manifest, puts the files of -Dstart.media in the phone's media table, launches the launcher
 * activity, or the activity, intent action or deep link given in -Dstart.intent, then runs the steps of
 * -Dstart.do (";"-separated: tap:<view id>[#n], tap:"<text>", tap:@<tag>, type:<view id>=<text>, open:<link>,
 * drag:<view id>=<x1>,<y1>,<x2>,<y2> (a finger moved over the view, in its own pixels),
 * sms:<view id>=<mobile>, wait:<ms>, back (the back key), notification:<n> (a tap on the n-th notification shown),
 * and what a shown page's script does: lynx:<method>=<params json>, js:<method>=<params json>). The phone is on
 * mobile data, or on Wi-Fi with -Dstart.network=wifi. Like the system, it keeps the activity stack: it follows
 * the activities each step starts (by their launch modes), answers permission requests with "allow",
 * hands a finished screen's result to the one below, and prints an intent no activity of the app
 * answers as external. After each step a second passes on the main looper's clock while background
 * work goes on; then it prints the screen (view tree with ids, classes and texts, a shown dialog, the
 * latest toast) and writes a PNG of it to -Dstart.png (default target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StartProgram.PhoneExtractor::class, StartProgram.PhoneRetriever::class, StartProgram.PhoneMuxer::class])
class StartProgram {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /** The activity stack: each activity's controller and the request code it was started for (-1: none). */
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Int>>()
    private val top: Activity get() = stack.last().first.get()
    private val seen = HashMap<View, Any>()
    private val services = HashMap<String, Service>()
    private var notifications = ""
    private var calls = 0

    @Test
    fun start() {
        val server = LocalServer.url()
        println("local server: $server")
        // the app's backend hosts (the developer server setting), the event SDK's endpoint, the APM
        // SDK's default report host and the upgrade check point at the local server
        DevConfig.customServer = server
        UrlConfig.CHINA.setHost(server)
        Constants.setDefaultHost(server)
        DownloadUtils.checkVersionUrl = "$server/check_version/v6/"
        System.getProperty("start.media")?.let { putMedia(File(it)) }
        if (System.getProperty("start.network") == "wifi") onWifi(app).also { println("network: wifi") }
        // other apps on the phone, by package name
        System.getProperty("start.apps", "").split(',').filter { it.isNotBlank() }.forEach { name ->
            shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
                packageName = name
                applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = name }
            })
            // with a launcher screen, as an installed app has
            val main = android.content.ComponentName(name, "$name.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(main)
            shadowOf(app.packageManager).addIntentFilterForActivity(main, android.content.IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            })
        }
        launch(startIntent())
        settle(1000)
        show("start")
        for (step in System.getProperty("start.do", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val (action, arg) = step.substringBefore(':') to step.substringAfter(':', "")
            val (target, value) = arg.substringBefore('=') to arg.substringAfter('=', "")
            when (action) {
                "back" -> backKey()
                "notification" -> tapNotification(arg.toInt())
                "tap" -> find(target)?.let { clickable(it) }?.let { if (it.isEnabled) tap(it) else println("disabled: $target") }
                "drag" -> find(target)?.let { drag(it, value.split(',').map { v -> v.trim().toFloat() }) }
                "type" -> find(target)?.let { it as? TextView ?: firstEditText(it) }?.apply { requestFocus() }?.text = value
                "sms" -> find(target)?.let { it as? TextView ?: firstEditText(it) }?.text = PassportServer.get().lastCode(value)
                "wait" -> settle(arg.toLong())
                "open" -> launch(Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setPackage(app.packageName))
                "lynx" -> lynx(target, value)
                "js" -> js(target, value)
                else -> println("unknown step: $step")
            }
            settle(1000)
            show(step)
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

    /** Lets [ms] pass on the main looper's clock, in real time too, so background work goes on. */
    private fun settle(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(maxOf(1, (ms / 50).toInt())) {
            looper.idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            follow()
        }
    }

    /** What the system does with the activities started and finished since the last look. */
    private fun follow() {
        while (true) {
            val started = shadowOf(top).nextStartedActivityForResult
            if (started != null) {
                val intent = started.intent
                if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                    val names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES") ?: emptyArray()
                    println("allow: ${names.joinToString()}")
                    shadowOf(app).grantPermissions(*names)
                    shadowOf(top).internalCallDispatchActivityResult("@android:requestPermissions:", started.requestCode, Activity.RESULT_OK, Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
                } else {
                    launch(intent, started.requestCode)
                }
                continue
            }
            // a service the app started: made once, then each start delivered
            val service = shadowOf(app).nextStartedService
            if (service != null) {
                val name = service.component?.className ?: continue
                @Suppress("UNCHECKED_CAST")
                services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, service).create().get() }
                    .onStartCommand(service, 0, services.size)
                continue
            }
            // finished activities below the top (trampolines) just go
            stack.dropLast(1).filter { it.first.get().isFinishing }.forEach { stack.remove(it); it.first.destroy() }
            if (stack.size > 1 && top.isFinishing) {
                val (done, requestCode) = stack.removeAt(stack.size - 1)
                val result = shadowOf(done.get()).run { resultCode to resultIntent }
                done.pause().stop().destroy()
                if (requestCode >= 0) shadowOf(top).internalCallDispatchActivityResult(null, requestCode, result.first, result.second)
                stack.last().first.restart().resume()
                println("back to: ${top.javaClass.name}")
                continue
            }
            return
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent, requestCode: Int = -1) {
        val info = intent.component?.let { app.packageManager.getActivityInfo(it, 0) }
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.takeIf { it.packageName == app.packageName }
        if (info == null) {
            println("external: $intent ${intent.dataString ?: ""}")
            return
        }
        println("launch: ${info.name} ${intent.dataString ?: ""}")
        val reuse = stack.indexOfLast { it.first.get().javaClass.name == info.name }.takeIf {
            it >= 0 && (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                || intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                && (it == stack.size - 1 || info.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP)
        }
        if (reuse != null) {
            if (reuse == stack.size - 1) stack.last().first.pause().newIntent(intent).resume()
            else {
                stack.removeAt(stack.size - 1).first.pause().stop().destroy()
                while (stack.size > reuse + 1) stack.removeAt(stack.size - 1).first.destroy()
                stack.last().first.newIntent(intent).restart().resume()
            }
            return
        }
        stack.lastOrNull()?.first?.pause()
        stack.add(Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup() to requestCode)
        stack.getOrNull(stack.size - 2)?.first?.stop()
    }

    /** The view that [target] names: `id`, `id#n` (the n-th with that id, from 1) or `"text"`, in a shown dialog first. */
    private fun find(target: String): View? {
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, top.window.decorView)
        val all = roots.flatMap { views(it) }.filter { it.isShown }
        val found = if (target.startsWith('@')) {
            all.firstOrNull { it.tag?.toString() == target.drop(1) }
        } else if (target.startsWith('"')) {
            all.lastOrNull { (it as? TextView)?.text?.toString()?.trim() == target.trim('"') }
        } else {
            val id = listOf(app.packageName, "android").map { app.resources.getIdentifier(target.substringBefore('#'), "id", it) }.firstOrNull { it != 0 }
            all.filter { it.id == id }.getOrNull(target.substringAfter('#', "1").toInt() - 1)
        }
        if (found == null) println("no view $target")
        return found
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** A finger's tap: a view that takes focus in touch mode (a text field) gets it, as a touch gives it, then the click. */
    private fun tap(view: View) {
        if (view.isFocusableInTouchMode && !view.isFocused) view.requestFocus()
        view.performClick()
    }

    /** The phone's back key: KEYCODE_BACK down and up through the key dispatch of the window in front (a shown dialog's, else the screen's). */
    private fun backKey() {
        val decor = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: top.window.decorView
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            decor.dispatchKeyEvent(KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0))
        }
    }

    /** A tap on the [n]-th notification shown (from 1, as printed): its content intent is sent. */
    private fun tapNotification(n: Int) {
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.getOrNull(n - 1)
            ?: return println("no notification $n")
        notification.contentIntent?.send() ?: println("notification $n has no action")
    }

    /** A finger on [view] at (x1, y1) of its own pixels, moved to (x2, y2) and lifted, through the screen's touch dispatch. */
    private fun drag(view: View, points: List<Float>) {
        val (x1, y1, x2, y2) = points
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        for (i in 0..11) {
            val f = (i - 1).coerceIn(0, 10) / 10f
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val event = MotionEvent.obtain(down, down + i * 20L, action, at[0] + x1 + (x2 - x1) * f, at[1] + y1 + (y2 - y1) * f, 0)
            top.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /** The view itself, or the nearest ancestor a tap on it reaches (rows whose click is on the row). */
    private fun clickable(view: View): View =
        if (view.hasOnClickListeners() || view.isClickable || view.parent !is View) view else clickable(view.parent as View)

    /** What the shown template page's script does: calls an app bridge method by name, with the page's container id. */
    private fun lynx(method: String, params: String) {
        val page = views(top.window.decorView).filterIsInstance<LynxContainerView>().firstOrNull { it.getGlobalVisibleRect(Rect()) }
            ?: return println("no template page")
        val message = JSONObject().put("containerID", page.containerID).put("data", JSONObject(params.ifEmpty { "{}" }))
        page.realLynxView!!.callModule("bridge", "call", method, JsonUtil.toJavaOnlyMap(message),
            Callback { println("-- answer: ${JsonUtil.toJson(it[0] as ReadableMap)}") })
    }

    /** What the shown web page's script does: sends the bridge interface the app added to its WebView a call. */
    private fun js(method: String, params: String) {
        val web = views(top.window.decorView).filterIsInstance<WebView>().firstOrNull() ?: return println("no web page")
        val bridge = shadowOf(web).getJavascriptInterface(JsBridge.INTERFACE_NAME) ?: return println("no bridge on ${web.url}")
        val message = JSONObject().put("func", method).put("params", JSONObject(params.ifEmpty { "{}" })).put("__callback_id", "start-${++calls}")
        bridge.javaClass.getMethod("invoke", String::class.java).apply { isAccessible = true }.invoke(bridge, message.toString())
    }

    private fun firstEditText(view: View): EditText? = views(view).firstNotNullOfOrNull { it as? EditText }

    /** The files of [folder] as the phone's media: one row each in the media table, and what its decoders report. */
    private fun putMedia(folder: File) {
        Robolectric.setupContentProvider(SelectorTestHost.MediaTable::class.java, MediaStore.AUTHORITY)
        for (file in folder.listFiles().orEmpty().filter { it.isFile }.sortedBy { it.name }) {
            val mime = MIME_TYPES[file.extension.lowercase()] ?: continue
            var (width, height, duration) = Triple(0, 0, 0L)
            if (mime.startsWith("image/")) {
                BitmapFactory.Options().apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(file.path, this); width = outWidth; height = outHeight }
            } else readMedia(file.path).let { width = it.first; height = it.second; duration = it.third }
            val table = when (mime.substringBefore('/')) {
                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }
            SelectorTestHost.insert(app, table, file, mime, file.lastModified() / 1000, duration, width, height)
            println("media: ${file.name} $mime ${width}x$height ${duration}ms")
        }
        // decoded audio passes the phone's decoder as it is
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
    }

    private fun show(step: String) {
        val activity = top
        println("== after $step: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        val decor = activity.window.decorView
        dump(decor, "")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("-- dialog ${it.javaClass.name}")
            dump(it.window!!.decorView, "")
        }
        // what the app sent a shown page since the last step: template events, a web bridge answer
        for (page in views(decor)) {
            if (page is LynxView) page.globalEvents.drop(seen.put(page, page.globalEvents.size) as Int? ?: 0)
                .forEach { e -> println("-- to the page: ${e.name} ${e.params.map { (it as? ReadableMap)?.let { m -> JsonUtil.toJson(m) } ?: it }}") }
            if (page is WebView) shadowOf(page).lastEvaluatedJavascript?.takeIf { it != seen.put(page, it) }?.let { println("-- to the page: $it") }
        }
        // the notifications shown, when they change
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .joinToString("; ") { "${it.extras.getCharSequence(Notification.EXTRA_TITLE)} ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }
            .takeIf { it != notifications }?.let { notifications = it; println("-- notifications: $it") }
        val toast = ShadowToast.getLatestToast()
        (ShadowToast.getTextOfLatestToast() ?: toast?.view?.let { v -> views(v).mapNotNull { (it as? TextView)?.text }.joinToString(" ") })
            ?.let { println("-- toast: $it") }
        val file = File(System.getProperty("start.png", "target/screen.png"))
        if (decor.width > 0 && decor.height > 0) {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            // state changes end as on a phone within the second (Robolectric runs no drawable's vector animation: a check box's check)
            decor.jumpDrawablesToCurrentState()
            decor.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("-- screen: ${file.absolutePath}")
        }
    }

    private fun dump(view: View, indent: String) {
        if (view.visibility == View.GONE) return
        val id = if (view.id != View.NO_ID && view.id ushr 24 != 0) runCatching { "#" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.let { tv -> " \"${tv.text}\"" + (tv.hint?.let { " hint=\"$it\"" } ?: "") } ?: ""
        val checked = (view as? CompoundButton)?.let { " checked=${it.isChecked}" } ?: ""
        val state = (if (view.visibility == View.INVISIBLE) " (invisible)" else "") + (if (!view.isEnabled) " (disabled)" else "") +
            (if (view.alpha == 0f || view.scaleX == 0f) " (transparent)" else "")
        println("$indent${view.javaClass.simpleName}$id$text$checked$state")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }

    /** The phone's extractor as the app reads it (nativeengine's device extractor, which fills a sample from
     *  the offset and reads the WAV and muxed files the app writes), also reading other files the app
     *  writes; a PCM sample's time follows the bytes before it. */
    @Implements(MediaExtractor::class)
    class PhoneExtractor : ShadowDeviceMediaExtractor() {
        private var format: MediaFormat? = null
        private var bytes = 0L
        private var last = 0

        @Implementation
        override fun selectTrack(index: Int) = super.selectTrack(index).also { format = getTrackFormat(index) }

        @Implementation
        public override fun readSampleData(buffer: ByteBuffer, offset: Int): Int = super.readSampleData(buffer, offset).also { last = it }

        @Implementation
        public override fun setDataSource(path: String) = super.setDataSource(path.also { readOnce(it) })

        @Implementation
        override fun advance(): Boolean = super.advance().also { if (it) bytes += last }

        @Implementation
        fun getSampleTime(): Long = format?.takeIf { it.getString(MediaFormat.KEY_MIME) == "audio/raw" }
            ?.let { bytes * 1_000_000 / (it.getInteger(MediaFormat.KEY_SAMPLE_RATE) * it.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 2) } ?: 0
    }

    /** The phone's retriever (nativeengine's device retriever, which reads what its muxer wrote): it also
     *  reads the other media files the app writes. */
    @Implements(MediaMetadataRetriever::class)
    class PhoneRetriever : ShadowDeviceMediaMetadataRetriever() {
        @Implementation
        override fun setDataSource(path: String) = super.setDataSource(path.also { readOnce(it) })
    }

    /** The phone's muxer (nativeengine's device muxer, which keeps what it wrote): a lone PCM track (the
     *  sound of a video, as the phone's extractor hands it over) becomes the MPEG-4 file with AAC that a
     *  phone's muxer writes of a video's sound track. */
    @Implements(MediaMuxer::class)
    class PhoneMuxer : ShadowDeviceMediaMuxer() {
        private var path = ""
        private val formats = ArrayList<MediaFormat>()

        @Implementation
        public override fun __constructor__(path: String, format: Int) = super.__constructor__(path.also { this.path = it }, format)

        @Implementation
        public override fun addTrack(format: MediaFormat): Int = super.addTrack(format.also { formats += it })

        @Implementation
        public override fun stop() {
            super.stop()
            val format = formats.singleOrNull()?.takeIf { it.getString(MediaFormat.KEY_MIME) == "audio/raw" } ?: return
            val raw = File("$path.pcm").also { File(path).renameTo(it) }
            run("ffmpeg", "-y", "-v", "error", "-f", "s16le", "-ar", "${format.getInteger(MediaFormat.KEY_SAMPLE_RATE)}",
                "-ac", "${format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)}", "-i", raw.path, "-c:a", "aac", "-f", "mp4", path)
            raw.delete()
        }
    }

    private companion object {
        /** The files the phone's decoders have read. */
        val known = HashSet<String>()

        /** What the phone's decoders report for a video or audio file: its width, height and duration. */
        @Synchronized
        fun readMedia(path: String): Triple<Int, Int, Long> {
            known += path
            var (width, height) = 0 to 0
            // the phone's decoders: ffprobe tells the streams, ffmpeg hands the audio over decoded
            val probe = JSONObject(run("ffprobe", "-v", "error", "-show_format", "-show_streams", "-of", "json", path).decodeToString())
            val duration = (probe.getJSONObject("format").optDouble("duration", 0.0) * 1000).toLong()
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(duration.toInt(), 0))
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "$duration")
            val streams = probe.getJSONArray("streams")
            // a WAV file's samples the device extractor reads from the file itself
            val wav = probe.getJSONObject("format").getString("format_name") == "wav"
            for (i in 0 until streams.length()) {
                val stream = streams.getJSONObject(i)
                val format = if (stream.getString("codec_type") == "video") {
                    width = stream.getInt("width"); height = stream.getInt("height")
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "$width")
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "$height")
                    MediaFormat.createVideoFormat("video/avc", width, height) to ByteArray(0)
                } else if (stream.getString("codec_type") == "audio") {
                    val (rate, channels) = stream.getString("sample_rate").toInt() to stream.getInt("channels")
                    MediaFormat.createAudioFormat("audio/raw", rate, channels).apply {
                        setInteger("bits-per-sample", 16); setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192)
                    } to run("ffmpeg", "-v", "error", "-i", path, "-map", "0:a:0", "-f", "s16le", "-")
                } else continue
                format.first.setLong(MediaFormat.KEY_DURATION, duration * 1000)
                if (!wav) ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format.first, format.second)
            }
            val container = probe.getJSONObject("format").getString("format_name")
            CONTAINERS.entries.firstOrNull { container.contains(it.key) }?.let { (_, mime) ->
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, if (width > 0) mime.replace("audio/", "video/") else mime)
            }
            return Triple(width, height, duration)
        }

        /** A media file the app wrote is read when the app first opens it. */
        @Synchronized
        fun readOnce(path: String) {
            if (path !in known && File(path).isFile) runCatching { readMedia(path) }
        }

        fun run(vararg command: String): ByteArray =
            ProcessBuilder(*command).redirectError(ProcessBuilder.Redirect.INHERIT).start().inputStream.readBytes()

        val CONTAINERS = mapOf("wav" to "audio/x-wav", "mp3" to "audio/mpeg", "mp4" to "audio/mp4")
        val MIME_TYPES = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif", "webp" to "image/webp",
            "mp4" to "video/mp4", "mov" to "video/quicktime", "mp3" to "audio/mpeg", "wav" to "audio/x-wav", "m4a" to "audio/mp4",
        )
    }
}

/** The phone on Wi-Fi: the active network is a connected Wi-Fi one (mobile data is Robolectric's default). */
fun onWifi(app: Application) {
    val manager = app.getSystemService(ConnectivityManager::class.java)!!
    shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    })
}
