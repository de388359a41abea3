/*
 * Implements a Lynx UI element that shows a Lottie animation, taking its data from props: inline
 * json, a file, asset or http(s) source, or a template source whose placeholders are filled from a
 * comma-separated value list. Props arrive through dispatchProperties or the props setter, which
 * call the setters here, and each source path ends in a setAnimation-family call on the view.
 * Images inside the animation are fetched back through fetchBitmap, which relies on the baseUrl,
 * resourceLoaded and resourceType state the source setters leave behind. Two listeners on the view
 * keep currentFrame, loopIndex and the throttling state current, and they send events only for
 * names registered through setEvents.
 */
package com.bytedance.ies.xelement

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.JsonReader
import android.util.Log
import android.widget.ImageView

import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieImageAsset
import com.bytedance.ies.xelement.network.fetcher.NetworkFetcher
import com.bytedance.ies.xelement.resource.ResourceInfo
import com.bytedance.ies.xelement.resource.ResourceLoader
import com.bytedance.ies.xelement.resource.ResourceOptions
import com.bytedance.ies.xelement.resource.XResourceType
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.JavaOnlyMap
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.base.LLog
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.LynxProp
import com.zenlafen.tasm.behavior.LynxUIMethod
import com.zenlafen.tasm.behavior.ui.LynxUI
import com.zenlafen.tasm.behavior.ui.image.ImageUrlRedirectUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.StringReader
import java.lang.reflect.InvocationTargetException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Serves as both the element and the image asset delegate of its own view. setImageBaseUrl
 * installs this instance as delegate, while setSrc and setSrcFormat remove it before loading a new
 * source, so fetchBitmap is reached only after a base URL has been derived for the current source.
 */
@Suppress("NewApi")
class LynxLottieView(context: LynxContext) : LynxUI<LottieAnimationView>(context),
        ImageAssetDelegate {

    companion object {
        @JvmStatic
        fun applyImageBaseUrl(view: LynxLottieView, baseUrl: String) {
            return view.setImageBaseUrl(baseUrl)
        }

        @JvmStatic
        fun sendAnimationEvent(view: LynxLottieView, type: String, current: Int, total: Int, loopIndex: Int, animationID: String) {
            if (view.listenedEvents?.contains(type) != true) {
                return
            }
            view.lynxContext?.eventEmitter?.a(AnimationEventData(
                    view, current, total, loopIndex, type, animationID, view.sign, type
            ))
        }
    }

    /**
     * Callback that fetchBitmap hands to BitmapFetchSubscriber; onBitmapLoaded stores the result
     * into fetchBitmap's local bm, and onLoadFailed only logs.
     */
    interface BitmapCallback {
        fun onBitmapLoaded(bitmap: Bitmap)
        fun onLoadFailed()
    }

    /**
     * Written by AnimationUpdateListener from the animated fraction on each update that passes its
     * checks.
     */
    @JvmField var currentFrame = 0
    /**
     * Reset to 0 by AnimationStateListener on each start and incremented on each repeat, so events
     * report which pass is running.
     */
    @JvmField var loopIndex = 0
    /**
     * Directory part of the current source, with no trailing slash. fetchBitmap appends each image
     * path to it, and it returns null while this is null or empty.
     */
    @JvmField var baseUrl: String? = null
    @JvmField var resourceType: XResourceType? = null
    /**
     * Set together with resourceType by ResourceLoadSuccessHandler. While it is true, fetchBitmap
     * picks the ASSET or DISK branch from resourceType instead of looking at baseUrl's scheme;
     * loadSrc clears it.
     */
    @JvmField var resourceLoaded = false
    /**
     * True once the network copy of a src-format template has been stored in placeholderFile; it
     * is one of the two conditions polyfillJsonAndStartAnimation needs.
     */
    @JvmField var isAsyncJsonFetched = false
    /**
     * Assigned in the same callback that sets isAsyncJsonFetched, and read only when that flag is
     * true.
     */
    lateinit var placeholderFile: File
    /**
     * Set by playstatus 'pause' and cleared by 'play' and by each non-empty json. While it is set,
     * onPropsUpdated skips its mView.a() call and setJson calls mView.f() instead of mView.a().
     */
    private var isPaused = false
    /**
     * Event names taken from setEvents; sendAnimationEvent drops every other type.
     */
    private var listenedEvents: Set<String>? = null
    /**
     * Marks that playstatus 'play' already called mView.a() in the current prop batch, so
     * onPropsUpdated does not repeat the call. It is cleared at the end of every batch.
     */
    private var playRequested = false
    /**
     * Last accepted src-polyfill string; an identical value is ignored, so the template is not
     * split and formatted again.
     */
    private var placeholderText: String? = null
    /**
     * Scheme recorded by setSrcFormat: 'file', or 'https' for both http and https. setSrcPolyfill
     * formats only when this holds one of these values.
     */
    private var srcSchema = ""
    /**
     * URL passed as the second setAnimation argument when a formatted template is loaded.
     */
    private var srcUrl = ""

    /**
     * Template text that still holds placeholders. The file branch of setSrcFormat fills it
     * directly, and the network branch of polyfillJsonAndStartAnimation refills it from
     * placeholderFile.
     */
    private var jsonContent = ""
    /**
     * True once a local template has been read into jsonContent.
     */
    private var fileContentLoaded = false
    /**
     * True once src-polyfill has filled placeholderValues. Formatting needs this flag together
     * with one of the two source flags.
     */
    private var placeholderSet = false
    /**
     * Format arguments split from src-polyfill, rebuilt on each new accepted value.
     */
    private var placeholderValues: MutableList<String> = ArrayList()
    private var resourceLoader: ResourceLoader<ResourceInfo>? = null
    private val fetchOptions: ResourceOptions? = null
    /**
     * Read by AnimationStateListener.onAnimationEnd to move the frame to maxFrame (true) or
     * minFrame (false).
     */
    @JvmField var keepLastFrame = true
    /**
     * Kept in addition to the view's own flag because onPropsUpdated and setJson read it.
     */
    private var autoPlay = true
    /**
     * Upper bound on update events per second. The listener requires 1000 / updateRate ms between
     * events, so the default 6 gives 166 ms with integer division.
     */
    private var updateRate = 6
    /**
     * Last frame total seen by the update listener; it stays -1 until the first update.
     */
    @JvmField var totalFrames = -1
    /**
     * Throttle state; -1 before the first event, so no real progress value (0 to 100) can match it
     * and the elapsed time since lastUpdateTime is large.
     */
    @JvmField var lastProgress = -1
    @JvmField var lastUpdateTime = -1L
    /**
     * Toggled by listenAnimationUpdate. When it is false, the update listener sends nothing and
     * leaves currentFrame and totalFrames unchanged.
     */
    @JvmField var animationUpdateEnabled = true
    /**
     * Sent as animationID with every event. It is replaced with a new random UUID each time a
     * source is set through setAnimation here, and on play and resume, so events from different
     * runs carry different ids.
     */
    @JvmField var animationId = ""

    /** 1. create and config LottieAnimationView. */
    override fun createView(context: Context): LottieAnimationView {
        // The view is created as LynxLottieAnimationView because setAutoPlay later casts mView to
        // that type. Hardware acceleration and the a(true) call apply only above SDK 19, and both
        // listeners are attached before any source loads, so the first start and update are
        // already seen.
        return LynxLottieAnimationView(context).apply {
            if (Build.VERSION.SDK_INT > 19) {
                useHardwareAcceleration(true)
                a(true)
            }
            a(AnimationStateListener(this@LynxLottieView))
            a(AnimationUpdateListener(this@LynxLottieView))
        }
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param status: play or pause
     */
    @LynxProp(name = "playstatus")
    fun setPlayStatus(status: String) {
        // Any other status string changes nothing. 'play' also sets playRequested, so the
        // following onPropsUpdated does not call mView.a() a second time.
        when (status) {
            "play" -> {
                mView.a()
                playRequested = true
                isPaused = false
            }
            "pause" -> {
                mView.f()
                isPaused = true
            }
        }
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param enable: play or not, default true
     */
    @LynxProp(name = "autoplay", defaultBoolean = true)
    fun setAutoPlay(enable: Boolean) {
        // The cast holds because createView always builds a LynxLottieAnimationView.
        this.autoPlay = enable
        (mView as LynxLottieAnimationView).setMAutoPlay(enable)
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param speed: playing speed of Animation #1.0f as normal speed
     */
    @LynxProp(name = "speed")
    fun setSpeed(speed: Float) {
        mView.speed = speed
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param progress: float between 0.0f and 1.0f, for changing animation view
     */
    @LynxProp(name = "progress")
    fun setProgress(progress: Float) {
        mView.progress = progress
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param objectFit: "contain", "cover" or anything else for centered
     */
    @LynxProp(name = "objectfit")
    fun setObjectFit(objectFit: String) {
        // 'contain' maps to FIT_CENTER and 'cover' to CENTER_CROP; every other value, including an
        // empty string, gives CENTER, which draws the animation unscaled.
        val scaleType = when (objectFit) {
            "contain" -> {
                ImageView.ScaleType.FIT_CENTER
            }
            "cover" -> {
                ImageView.ScaleType.CENTER_CROP
            }
            else -> {
                ImageView.ScaleType.CENTER
            }
        }
        mView.scaleType = scaleType
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param enable: stay on the last frame when the animation ends, else go back to the first
     */
    @LynxProp(name = "keeplastframe", defaultBoolean = true)
    fun setKeepLastFrame(enable: Boolean) {
        keepLastFrame = enable
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param jsonStr: json content of animation
     */
    @LynxProp(name = "json")
    fun setJson(jsonStr: String?) {
        // Null or empty json leaves the current animation and play state untouched.
        if (!jsonStr.isNullOrEmpty()) {
            // A parse failure is only logged, and the play-state call below still runs.
            try {
                mView.setAnimationFromJson(jsonStr)
            } catch (e: Exception) {
                LLog.d("x-lottie", "error")
                e.printStackTrace()
            }

            // A pending pause or autoplay off becomes mView.f(); otherwise mView.a() is called.
            // isPaused is cleared afterwards, so a later prop batch may call mView.a() from
            // onPropsUpdated.
            if (isPaused || !autoPlay) {
                mView.f()
            } else {
                mView.a()
            }
            isPaused = false
        }
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param enable: loop playing
     */
    @LynxProp(name = "loop", defaultBoolean = false)
    fun setLoop(enable: Boolean) {
        // Shares repeatCount with repetcount and repeat-count; whichever of these setters runs
        // last decides.
        if (enable) {
            mView.repeatCount = LottieDrawable.INFINITE
        } else {
            mView.repeatCount = 0
        }
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param count: repeat count of animation
     */
    @LynxProp(name = "repetcount", defaultInt = -1)
    fun setRepeat(count: Int) {
        var repeatCount = count
        // Any negative count, including the default -1, becomes INFINITE. For example, -5 loops
        // forever, while 2 repeats twice after the first pass.
        if (count < 0) {
            repeatCount = LottieDrawable.INFINITE
        }
        mView.repeatCount = repeatCount
    }

    /**
     * Same as repetcount but with a default of 0, so a missing value means no repeat instead of an
     * endless loop.
     */
    @LynxProp(name = "repeat-count", defaultInt = 0)
    fun setRepeatCount(count: Int) {
        setRepeat(count)
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param src: uri[file/asset/url] of animationData
     */
    @LynxProp(name = "src")
    fun setSrc(src: String?) {
        // reset
        baseUrl = null
        // The delegate is removed before anything else, so images are never resolved against the
        // previous source's baseUrl. An empty src stops right after this reset.
        mView.setImageAssetDelegate(null)

        if (src.isNullOrEmpty()) {
            return
        }

        if (resourceLoader != null) {
            resourceType = null
            val onSuccess = ResourceLoadSuccessHandler(src, resourceLoader!!, this, src)
            val onFail = ResourceLoadFailureHandler(resourceLoader!!, this, src)
            return
        }
        // Without a resource loader, the source is resolved directly by its scheme.
        loadSrc(src)
    }

    /** Set LottieView with __src__ */
    fun loadSrc(src: String) {
        // Any exception from redirection, URI parsing or opening the file is caught at the end and
        // only logged.
        try {
            // Cleared so that fetchBitmap chooses images by baseUrl's scheme instead of the
            // ResourceLoader branches.
            resourceLoaded = false
            val directUrl = ImageUrlRedirectUtils.redirectUrl(lynxContext, src)
            Log.d("lynx-lottie", "setSrc, directUrl is " + directUrl)
            // A null redirect hands the unchanged src to setAnimationFromUrl and skips all scheme
            // handling.
            if (directUrl == null) {
                mView.setAnimationFromUrl(src)
                return
            }
            val srcUri = Uri.parse(directUrl)
            // A URI without a scheme does nothing.
            srcUri.scheme?.let { scheme ->
                when (scheme) {
                    "file" -> {
                        // local file
                        setImageBaseUrl(directUrl)
                        // baseUrl becomes the json's directory: file:/data/anim/a.json gives
                        // file:/data/anim, which fetchBitmap's 'file:/' branch turns back into a
                        // path. The json itself is read from the URI's path.
                        mView.setAnimation(JsonReader(FileReader(srcUri.path)), directUrl)
                        animationId = UUID.randomUUID().toString()
                    }
                    "asset", "assets" -> {
                        // asset file
                        var fileName: String = srcUri.path ?: return
                        // the asset name is used without the leading '/'
                        if (fileName.startsWith("/")) {
                            fileName = fileName.substring(1)
                        }
                        // images are looked up in the "images" folder next to the json
                        if (fileName.endsWith(".json")) {
                            // Images are expected in an images folder beside the json, so
                            // anim/a.json gives anim/images/. Names that do not end in .json keep
                            // the view's current images folder.
                            val assetFolder = fileName.substring(0, fileName.lastIndexOf('/')) + "/images/"
                            mView.imageAssetsFolder = assetFolder
                        }
                        mView.setAnimation(fileName)
                        animationId = UUID.randomUUID().toString()
                    }
                    "http", "https" -> {
                        // network url
                        srcUri.lastPathSegment?.let {
                            // Only a last segment ending in .json sets baseUrl here; otherwise
                            // baseUrl is left as it is.
                            if (it.endsWith(".json")) {
                                setImageBaseUrl(directUrl)
                            }
                        }

                        // use NetworkFetcher
                        NetworkFetcher.fetch(lynxContext, directUrl, fetchOptions).a { file: File ->
                            animationId = UUID.randomUUID().toString()
                            // The downloaded copy is parsed from disk after animationId is
                            // replaced. The original src, not the redirected URL, goes with it,
                            // while the failure handler reports the redirected URL to the context.
                            mView.setAnimation(JsonReader(FileReader(file)), src)
                        }.b { e: Throwable? -> lynxContext.reportResourceError(directUrl, "lottie", "x-lottie setSrc Failed: ${e?.message}") }
                    }
                    else -> {
                        // unsupported scheme
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are only printed and logged; nothing is reported to the context from here.
            e.printStackTrace()
            LLog.d("x-lottie", e.toString())
        }
    }

    /**
     * Loads a template whose placeholders are filled later from src-polyfill. All template state
     * is reset first, so a new source never combines with an earlier template or fetched file.
     * placeholderValues and placeholderSet are kept, so a polyfill applied earlier still applies.
     */
    @LynxProp(name = "src-format")
    fun setSrcFormat(src: String?) {
        // reset
        baseUrl = null
        jsonContent = ""
        isAsyncJsonFetched = false
        fileContentLoaded = false
        mView.setImageAssetDelegate(null)

        if (src.isNullOrEmpty()) {
            return
        }

        try {
            // The redirected URL is also URL-decoded before parsing and file access (%20 becomes a
            // space). A null redirect skips decoding and falls back to setAnimationFromUrl.
            val directUrl = ImageUrlRedirectUtils.redirectUrl(lynxContext, src)?.let { URLDecoder.decode(it, "UTF-8") }
            Log.d("lynx-lottie", "setSrcFormat, directUrl is " + directUrl)
            if (directUrl == null) {
                mView.setAnimationFromUrl(src)
                return
            }

            val srcUri = Uri.parse(directUrl)
            // Only file, http and https are accepted. A missing or other scheme logs and stops,
            // with all template flags still false.
            if (srcUri.scheme == null) {
                LLog.d("x-lottie", "asset for src-format must be in one of 'http','https' 'file'")
                return
            }
            when (srcUri.scheme) {
                "file" -> {
                    srcSchema = "file"
                    srcUrl = directUrl
                    setImageBaseUrl(directUrl)
                    val content = StringBuilder()
                    var output: String?
                    var reader: BufferedReader? = null
                    // Reads the whole template, adding '\n' after each line so line breaks
                    // survive. The finally block closes the reader even when reading fails, and
                    // the failure then reaches the outer catch.
                    try {
                        reader = BufferedReader(FileReader(srcUri.path))
                        while (reader.readLine().also { output = it } != null) {
                            content.append(output).append("\n")
                        }
                    } finally {
                        reader?.close()
                    }
                    Log.d("lynx-lottie", "setSrcFormat, start to get mJSONWithPlaceholder success")
                    jsonContent = content.toString()
                    // fileContentLoaded is set before the call, so formatting happens now if
                    // src-polyfill already arrived, or later from setSrcPolyfill.
                    fileContentLoaded = true
                    polyfillJsonAndStartAnimation()
                    return
                }
                "http", "https" -> {
                    // Both http and https are recorded as 'https', a value setSrcPolyfill accepts.
                    srcSchema = "https"
                    srcUrl = directUrl
                    if (directUrl.endsWith(".json")) {
                        setImageBaseUrl(directUrl)
                    }
                }
                else -> {
                    LLog.d("x-lottie", "asset for src-format must be in one of 'http','https' 'file'")
                    return
                }
            }

            setImageBaseUrl(directUrl)

            Log.d("lynx-lottie", "start to fetch json from NetworkFetcher")
            // use NetworkFetcher
            NetworkFetcher.fetch(lynxContext, directUrl, fetchOptions).a { file ->
                isAsyncJsonFetched = true
                // The fetched file is kept, and formatting runs only once placeholders are ready.
                // If they arrive later, setSrcPolyfill makes the same call.
                placeholderFile = file
                Log.d("lynx-lottie", "setSrcFormat, start to polyfillJSONAndStartAnimation after NetworkFetcher.fetch")
                polyfillJsonAndStartAnimation()
            }.b { e ->
                Log.d("lynx-lottie", "setSrcFormat Failed: ${e?.message}")
                // Fetch failures are reported to the context with the decoded URL, and no
                // animation is set.
                lynxContext.reportResourceError(directUrl, "lottie", "x-lottie setSrcFormat Failed: ${e?.message}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions thrown synchronously here, including file read errors, are only printed
            // and logged.
            LLog.d("x-lottie", e.message)
        }
    }

    @LynxProp(name = "src-polyfill")
    fun setSrcPolyfill(placeholder: String) {
        Log.d("lynx-lottie", "setPlaceholder, mPlaceholder is $placeholderText")
        // Empty input, or a repeat of the last accepted string, returns early and leaves the
        // values and flags as they are.
        if (placeholder.isEmpty() || placeholderText == placeholder) {
            return
        }

        placeholderText = placeholder
        placeholderValues.clear()
        // A value entirely wrapped in single quotes has every single quote turned into a double
        // quote, so the input 'red',12 gives "red" and 12. Values are not trimmed, so a space
        // before the quote stops the match, and 'a,b' is split into two parts that keep their
        // quotes.
        val pattern = Pattern.compile("^'.*'$")
        placeholder.split(",").forEach {
            Log.d("lynx-lottie", "setPlaceholder, it is $it")
            var curValue = it
            if (pattern.matcher(curValue).matches()) {
                curValue = curValue.replace('\'', '"')
            }
            placeholderValues.add(curValue)
        }
        placeholderSet = true

        Log.d("lynx-lottie", "mPlaceholderSchema is " + srcSchema)
        // Formatting is tried only after setSrcFormat has recorded a scheme. Before any src-format
        // the schema is empty and only a log line is written, but placeholderSet stays true, so a
        // later src-format still formats.
        when (srcSchema) {
            "file" -> polyfillJsonAndStartAnimation()
            "http", "https" -> {
                placeholderSet = true
                polyfillJsonAndStartAnimation()
            }
            else -> {
                LLog.d("x-lottie", "lynx-lottie: src-polyfill only valid when schema of srcWithPlaceHolder 'file'(come from Gecko), 'https', 'http' ")
            }
        }
    }

    /** String.format(jsonContent, placeholderValues[]) and start the animation */
    fun polyfillJsonAndStartAnimation() {
        // Does nothing unless both the template source (network or file) and the placeholders are
        // ready, so whichever of src-format and src-polyfill completes last triggers the load.
        Log.d("lynx-lottie", "mIsAsyncGetJSONSucceess is $isAsyncJsonFetched, mIsPlaceholderExisted is $placeholderSet, mIsGetFileSuccess is $fileContentLoaded")
        var jsonComplete: String
        // The network branch wins when both source flags are set. It re-reads placeholderFile on
        // each call, replacing jsonContent.
        if (isAsyncJsonFetched && placeholderSet) {//NetworkFetcher
            val content = StringBuilder()
            var output: String?
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(FileReader(placeholderFile))
                while (reader.readLine().also { output = it } != null) {
                    content.append(output).append("\n")
                }
            } finally {
                reader?.close()
            }

            jsonContent = content.toString()

            if (placeholderValues.isNotEmpty()) {
                // jsonContent is the format string, so placeholders are java.util.Formatter
                // specifiers: {"c":%s} with the value "red" gives {"c":"red"}. A literal percent
                // sign in the json must be written %%, and a bad specifier makes String.format
                // throw. Locale.ENGLISH keeps number formatting independent of the device locale.
                jsonComplete = String.format(Locale.ENGLISH, jsonContent, *placeholderValues.toTypedArray())
                Log.d("lynx-lottie", "get jsonComplete success")
                mView.setAnimation(JsonReader(StringReader(jsonComplete)), srcUrl)
                animationId = UUID.randomUUID().toString()
            } else {
                LLog.d("x-lottie", "The content comes from 'src-polyfill' is empty, please check your usage")
            }
        } else if (fileContentLoaded && placeholderSet) {//Local File From Gecko
            // Formats the text setSrcFormat already read. placeholderSet implies at least one
            // value, since splitting a non-empty string always yields one element.
            jsonComplete = String.format(Locale.ENGLISH, jsonContent, *placeholderValues.toTypedArray())
            mView.setAnimation(JsonReader(StringReader(jsonComplete)), srcUrl)
            animationId = UUID.randomUUID().toString()
        }
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param animationUri: uri of animation can be from __src, asset or url__
     */
    fun setImageBaseUrl(animationUri: String) {
        // Keeps everything before the last '/', so dir/sub/a.json gives dir/sub. An index of 0 or
        // -1 (only a leading slash, or none) is rejected: baseUrl keeps its old value and the
        // delegate is not installed.
        val lastPathIndex = animationUri.lastIndexOf('/')
        if (lastPathIndex > 0) {
            baseUrl = animationUri.substring(0, lastPathIndex)
            mView.setImageAssetDelegate(this)
        } else {
            LLog.d("x-lottie", "uri is error:$animationUri")
        }
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param rate: send animation update event rate, default 6, unit fps
     */
    @LynxProp(name = "rate", defaultInt = 6)
    fun setUpdateRate(rate: Int) {
        // Non-positive rates are ignored, which also keeps 1000 / updateRate in the update
        // listener from dividing by zero.
        if (rate <= 0) {
            return
        }
        updateRate = rate
    }

    @LynxProp(name = "update-rate", defaultInt = 6)
    fun setUpdateRate2(rate: Int) {
        setUpdateRate(rate)
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param startFrame: tp set TheFirst Playing Frame
     */
    @LynxProp(name = "startframe", defaultInt = 0)
    fun setStartFrame(startFrame: Int) {
        mView.setMinFrame(startFrame)
    }

    /**
     * 2. set Properties to LottieAnimationView
     * @Param endFrame: To set TheLast Playing Frame
     */
    @LynxProp(name = "endframe", defaultInt = -1)
    fun setEndFrame(endFrame: Int) {
        // A negative end frame, including the default -1, passes Int.MAX_VALUE, so this prop sets
        // no end limit of its own.
        if (endFrame < 0) {
            mView.setMaxFrame(Int.MAX_VALUE)
        } else {
            mView.setMaxFrame(endFrame)
        }
    }

    /**
     * Hyphenated aliases with the same defaults as startframe and endframe.
     */
    @LynxProp(name = "start-frame", defaultInt = 0)
    fun setStartFrame2(startFrame: Int) { setStartFrame(startFrame) }

    @LynxProp(name = "end-frame", defaultInt = -1)
    fun setEndFrame2(endFrame: Int) { setEndFrame(endFrame) }

    @LynxProp(name = "auto-reverse")
    fun setReverseMode(isReverse: Boolean) {
        if (isReverse) {
            // REVERSE takes effect only on repeats, so it matters together with loop or a repeat
            // count.
            mView.repeatMode = LottieDrawable.REVERSE
        } else {
            mView.repeatMode = LottieDrawable.RESTART
        }
    }

    /**
     * Each control method answers through the callback with 0 and an empty map on success, or with
     * 1 and a 'message' entry when mView is missing or the call throws. play takes a fresh
     * animationId first, so its events differ from earlier runs.
     */
    @LynxUIMethod
    fun play(params: ReadableMap, callback: Callback) {
        animationId = UUID.randomUUID().toString()
        val jsMap = JavaOnlyMap()
        if (mView != null) {
            try {
                mView.a()
                callback.invoke(0, jsMap)
            } catch (e: Exception) {
                jsMap.putString("message", e.message)
                callback.invoke(1, jsMap)
            }
        } else {
            jsMap.putString("message", "view is not exist")
            callback.invoke(1, jsMap)
        }
    }

    /**
     * Unlike play and resume, pause keeps the current animationId, so later events carry the same
     * id.
     */
    @LynxUIMethod
    fun pause(params: ReadableMap, callback: Callback) {
        val jsMap = JavaOnlyMap()
        if (mView != null) {
            try {
                mView.g()
                callback.invoke(0, jsMap)
            } catch (e: Exception) {
                jsMap.putString("message", e.message)
                callback.invoke(1, jsMap)
            }
        } else {
            jsMap.putString("message", "view is not exist")
            callback.invoke(1, jsMap)
        }
    }

    @LynxUIMethod
    fun resume(params: ReadableMap, callback: Callback) {
        // Like play, resume replaces animationId before calling mView.b().
        animationId = UUID.randomUUID().toString()
        val jsMap = JavaOnlyMap()
        if (mView != null) {
            try {
                mView.b()
                callback.invoke(0, jsMap)
            } catch (e: Exception) {
                jsMap.putString("message", e.message)
                callback.invoke(1, jsMap)
            }
        } else {
            jsMap.putString("message", "view is not exist")
            callback.invoke(1, jsMap)
        }
    }

    @LynxUIMethod
    fun stop(params: ReadableMap, callback: Callback) {
        val jsMap = JavaOnlyMap()
        if (mView != null) {
            try {
                // Calls mView.f(), the same call setPlayStatus uses for 'pause', and keeps
                // animationId.
                mView.f()
                callback.invoke(0, jsMap)
            } catch (e: Exception) {
                jsMap.putString("message", e.message)
                callback.invoke(1, jsMap)
            }
        } else {
            jsMap.putString("message", "view is not exist")
            callback.invoke(1, jsMap)
        }
    }

    @LynxUIMethod
    fun getDuration(params: ReadableMap, callback: Callback) {
        val jsMap = JavaOnlyMap()
        if (mView != null) {
            // The view's duration is truncated to Int and returned under 'data'.
            jsMap.putInt("data", mView.duration.toInt())
            callback.invoke(0, jsMap)
        } else {
            jsMap.putString("message", "view is not exist")
            callback.invoke(1, jsMap)
        }
    }

    @LynxUIMethod
    fun isAnimating(params: ReadableMap, callback: Callback) {
        val jsMap = JavaOnlyMap()
        if (mView != null) {
            // Returns mView.e() under 'data'.
            jsMap.putBoolean("data", mView.e())
            callback.invoke(0, jsMap)
        } else {
            jsMap.putString("message", "view is not exist")
            callback.invoke(1, jsMap)
        }
    }

    @LynxUIMethod
    fun listenAnimationUpdate(params: ReadableMap, callback: Callback) {
        val jsMap = JavaOnlyMap()
        if (mView != null) {
            jsMap.putBoolean("data", true)
            // Reads 'isListen' from params. Once the view exists, the reply always carries data
            // true, whatever value was set.
            animationUpdateEnabled = params.getBoolean("isListen")
            Log.d("lynx-lottie", "listenAnimationUpdate， mIsEnableAnimationUpdater is $animationUpdateEnabled")
            callback.invoke(0, jsMap)
        } else {
            jsMap.putString("message", "view is not exist")
            callback.invoke(1, jsMap)
        }
    }

    override fun onPropsUpdated() {
        super.onPropsUpdated()
        // After each prop batch, mView.a() is called when autoplay is on, no pause is pending and
        // playstatus 'play' has not already made the call. playRequested is then cleared, so the
        // next batch checks again.
        if (autoPlay && !isPaused && !playRequested) {
            mView.a()
        }
        playRequested = false
    }

    override fun setEvents(events: MutableMap<Any?, Any?>?) {
        super.setEvents(events)
        // A null events map gives null, which silences every event.
        listenedEvents = events?.keys as? Set<String>?
    }

    override fun fetchBitmap(asset: LottieImageAsset?): Bitmap? {
        // Returns null when no base directory is known or no asset is given; the cases below also
        // return null on any failure.
        if (TextUtils.isEmpty(baseUrl) || asset == null) {
            LLog.d("x-lottie", "fetchBitmap error mSrcUrl=`$baseUrl`, or asset is null")
            return null
        }
        var bm: Bitmap? = null
        // asset.d() and asset.c() are joined behind a slash because setImageBaseUrl leaves baseUrl
        // with no trailing slash.
        val filePath = "/" + asset.d() + asset.c()
        if (resourceLoaded) {
            // A null resourceType matches neither branch and leaves bm null.
            when (resourceType) {
                XResourceType.ASSET -> {
                    Log.d("lynx-lottie", "fetchBitmap, useXResourceType, XResourceType.ASSET is " + XResourceType.ASSET)
                    // use Resourceloader
                    val fileUrl = baseUrl + filePath
                    // The joined path must stay inside baseUrl after canonical resolution, so '..'
                    // segments coming from the asset fields cannot reach files outside the
                    // animation's folder.
                    if (!isInsideFolder(baseUrl!!, fileUrl)) {
                        LLog.d("x-lottie", "fetchBitmap from Assets Error. mSrcUrl=`$baseUrl`, filePath=`$fileUrl` is outside the animation folder.")
                        return null
                    }
                    try {
                        // use closes the asset stream after decoding. A missing asset shows up as
                        // an IOException and returns null.
                        bm = lynxContext.assets.open(fileUrl).use { inputStream ->
                            BitmapFactory.decodeStream(inputStream)
                        }
                    } catch (e: IOException) {
                        LLog.d("x-lottie", "fetchBitmap from Assets Error. mSrcUrl=`$baseUrl`, filePath=`$fileUrl` file not exists.")
                        return null
                    }
                }
                XResourceType.DISK -> {
                    Log.d("lynx-lottie", "fetchBitmap, useXResourceType, XResourceType.DISK is " + XResourceType.DISK)
                    // use Resourceloader
                    val fileUrl = baseUrl + filePath
                    if (!isInsideFolder(baseUrl!!, fileUrl)) {
                        LLog.d("x-lottie", "fetchBitmap from Disk Error. mSrcUrl=`$baseUrl`, filePath=`$fileUrl` is outside the animation folder.")
                        return null
                    }
                    if (!File(fileUrl).exists()) {
                        LLog.d("x-lottie", "fetchBitmap from Disk Error. mSrcUrl=`$baseUrl`, filePath=`$fileUrl` file not exists.")
                        return null
                    }
                    bm = BitmapFactory.decodeFile(fileUrl)
                }
            }
        } else {
            // donot use Resourceloader
            baseUrl?.let { baseUrl ->
                if (baseUrl.startsWith("file:/")) {
                    // use localFileFetcher
                    val fileUrl = baseUrl.substring(6, baseUrl.length) + filePath
                    // substring(6) drops the six-character 'file:/' prefix, so file:/data/anim
                    // becomes /data/anim, and that stripped path is also the folder checked
                    // against.
                    if (!isInsideFolder(baseUrl.substring(6, baseUrl.length), fileUrl)) {
                        LLog.d("x-lottie", "fetchBitmap from Disk Error. mSrcUrl=`$baseUrl`, filePath=`$fileUrl` is outside the animation folder.")
                        return null
                    }
                    if (!File(fileUrl).exists()) {
                        LLog.d("x-lottie", "fetchBitmap from Disk Error. mSrcUrl=`$baseUrl`, filePath=`$fileUrl` file not exists.")
                        return null
                    }
                    bm = BitmapFactory.decodeFile(fileUrl)
                } else if (baseUrl.startsWith("http://") || baseUrl.startsWith("https://")) {
                    // use FrescoImageFetcher
                    val url = baseUrl + filePath
                    Log.d("lynx-lottie", "fetchBitmap, requestBitmapSync, url is $url")
                    val callback = object : BitmapCallback {
                        override fun onBitmapLoaded(bitmap: Bitmap) {
                            // Sets the captured bm from the pipeline's callback; fetchBitmap reads
                            // it after the latch wait below.
                            bm = Bitmap.createBitmap(bitmap)
                        }
                        override fun onLoadFailed() {
                            LLog.d("x-lottie", "fetchBitmap mSrcUrl=`$baseUrl`, url=`$url` not exists.")
                        }
                    }
                    // The image URL is redirected like the sources, falling back to the raw URL
                    // when redirection yields null, and the request is handed to the image
                    // pipeline.
                    val requestBitmap = Uri.parse(ImageUrlRedirectUtils.redirectUrl(lynxContext, url) ?: url)
                            .let { uri ->
                                com.zenlafen.tasm.ui.image.b.b.a(com.facebook.imagepipeline.k.c.a(uri)).b()
                            }.let { req ->
                                com.facebook.drawee.backends.pipeline.b.a().a(req, "x-lottie")
                            }
                    if (requestBitmap == null) {
                        callback.onLoadFailed()
                    } else {
                        // wait up to 3 seconds for the image pipeline
                        val latch = CountDownLatch(1)
                        val subscriber = BitmapFetchSubscriber(callback, latch, requestBitmap)
                        requestBitmap.a(subscriber, com.facebook.common.b.a_2.a())
                        try {
                            // fetchBitmap blocks its thread for up to 3 seconds. The subscriber
                            // counts the latch down on both success and failure, and its c is
                            // called on the data source when the wait times out or is interrupted.
                            if (!latch.await(3, TimeUnit.SECONDS)) {
                                subscriber.c(requestBitmap)
                            }
                        } catch (e: InterruptedException) {
                            subscriber.c(requestBitmap)
                        }
                    }
                }
            }
        }

        // Every failure path above leaves bm null and ends here.
        if (bm == null) {
            LLog.d("x-lottie", "bm is empty!")
            return null
        }
        return try {
            // A bitmap whose width and height do not match asset.a() and asset.b() is scaled to
            // those values without filtering, and the decoded bitmap is recycled. For example, a
            // 200x200 decode for 100 and 100 returns a new 100x100 bitmap. Any exception while
            // scaling returns null.
            if (bm!!.width == asset.a() && bm!!.height == asset.b()) {
                bm
            } else {
                val scaledBitmap = Bitmap.createScaledBitmap(bm!!, asset.a(), asset.b(), false)
                bm!!.recycle()
                scaledBitmap
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LLog.d("x-lottie", e.toString())
            null
        }
    }

    /**
     * True when path, resolved through canonicalFile, equals baseDir or lies below it. Appending
     * the separator stops /data/anim from matching /data/animX, and /data/anim/../x.png resolves
     * to /data/x.png, which is rejected. An IOException counts as outside.
     */
    private fun isInsideFolder(baseDir: String, path: String): Boolean {
        return try {
            val base = File(baseDir).canonicalFile.path
            val target = File(path).canonicalFile.path
            target == base || target.startsWith(base.trimEnd(File.separatorChar) + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Connects the image pipeline's asynchronous result to the waiting fetchBitmap call; both
     * overrides count the latch down, so the wait ends whatever the outcome.
     */
    class BitmapFetchSubscriber(private val callback: BitmapCallback,
                                private val latch: CountDownLatch,
                                private val dataSource: com.facebook.b.c<com.facebook.common.g.a_2<com.facebook.imagepipeline.g.c>>) : com.facebook.imagepipeline.d.b() {
        /**
         * Reports failure to the callback and calls g() on the data source it receives before
         * releasing the latch.
         */
        override fun a(p0: com.facebook.b.c<com.facebook.common.g.a_2<com.facebook.imagepipeline.g.c>>?) {
            callback.onLoadFailed()
            p0?.g()
            latch.countDown()
        }

        override fun a(bitmap: Bitmap?) {
            // The bitmap is passed on only when dataSource.b() is true and a bitmap is given;
            // otherwise bm stays null in fetchBitmap.
            if (dataSource.b() && bitmap != null) {
                callback.onBitmapLoaded(bitmap)
                dataSource.g()
            }
            latch.countDown()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // mView.f() here is the same call used for 'pause' and stop.
        mView.d()
        mView.c()
        mView.f()
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun dispatchProperties(props: com.zenlafen.tasm.behavior.n?) {
        val map = props!!.a
        val it = map.keySetIterator()
        while (it.hasNextKey()) {
            val key = it.nextKey()
            when (key) {
                "src" -> setSrc(map.getString(key))
                "src-format" -> setSrcFormat(map.getString(key))
                "src-polyfill" -> setSrcPolyfill(map.getString(key))
                "playstatus" -> setPlayStatus(map.getString(key))
                "loop" -> setLoop(if (map.isNull(key)) false else map.getBoolean(key, false))
                "json" -> setJson(map.getString(key))
                "autoplay" -> setAutoPlay(if (map.isNull(key)) true else map.getBoolean(key, true))
                "speed" -> setSpeed(if (map.isNull(key)) 0f else map.getDouble(key, 0.0).toFloat())
                "progress" -> setProgress(if (map.isNull(key)) 0f else map.getDouble(key, 0.0).toFloat())
                "objectfit" -> setObjectFit(map.getString(key))
                "keeplastframe" -> setKeepLastFrame(if (map.isNull(key)) true else map.getBoolean(key, true))
                "repetcount" -> setRepeat(if (map.isNull(key)) -1 else map.getInt(key, -1))
                "start-frame" -> setStartFrame2(if (map.isNull(key)) 0 else map.getInt(key, 0))
                "end-frame" -> setEndFrame2(if (map.isNull(key)) -1 else map.getInt(key, -1))
                "repeat-count" -> setRepeatCount(if (map.isNull(key)) 0 else map.getInt(key, 0))
                "rate" -> setUpdateRate(if (map.isNull(key)) 6 else map.getInt(key, 6))
                "update-rate" -> setUpdateRate2(if (map.isNull(key)) 6 else map.getInt(key, 6))
                "auto-reverse" -> setReverseMode(if (map.isNull(key)) false else map.getBoolean(key, false))
                "startframe" -> setStartFrame(if (map.isNull(key)) 0 else map.getInt(key, 0))
                "endframe" -> setEndFrame(if (map.isNull(key)) -1 else map.getInt(key, -1))
                else -> super.dispatchProperties(props)
            }
        }
    }

    class AnimationEventData (
            private val lottieView: LynxLottieView,
            private val currentFrame: Int,
            private val totalFrames: Int,
            private val loopIndex: Int,
            private val eventName: String,
            private val animationId: String,
            signVal: Int,
            signStr: String?
        ) : com.zenlafen.tasm.b.b(signVal, signStr) {
        /**
         * Builds the event payload as an insertion-ordered map of current, total, loopIndex and
         * animationID. The sign and name go to the base class through the constructor.
         */
        override fun a(): MutableMap<String, Any> {
            val eventMap = LinkedHashMap<String, Any>()
            eventMap["current"] = currentFrame
            eventMap["total"] = totalFrames
            eventMap["loopIndex"] = loopIndex
            eventMap["animationID"] = animationId
            return eventMap
        }
    }

    /**
     * Turns animator lifecycle callbacks into script events. Each event carries the current frame,
     * composition.b() as the total (0 while no composition exists), loopIndex and animationId.
     */
    class AnimationStateListener(private val lottieView: LynxLottieView) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
            // Incremented before sending, so the first repeat reports loopIndex 1.
            lottieView.loopIndex += 1
            sendAnimationEvent(lottieView, "repeat", lottieView.mView?.frame ?: 0, lottieView.mView.composition?.b()?.toInt() ?: 0, lottieView.loopIndex, lottieView.animationId)
        }

        override fun onAnimationEnd(animation: Animator?) {
            // The frame is set before reporting: maxFrame when keepLastFrame is true, otherwise
            // minFrame, so 'completion' carries that frame.
            lottieView.mView?.frame = if (lottieView.keepLastFrame) lottieView.mView.maxFrame.toInt() else lottieView.mView.minFrame.toInt()
            sendAnimationEvent(lottieView, "completion", lottieView.mView?.frame ?: 0, lottieView.mView.composition?.b()?.toInt() ?: 0, lottieView.loopIndex, lottieView.animationId)
        }

        override fun onAnimationCancel(animation: Animator?) {
            sendAnimationEvent(lottieView, "cancel", lottieView.mView?.frame ?: 0, lottieView.mView.composition?.b()?.toInt() ?: 0, lottieView.loopIndex, lottieView.animationId)
        }

        override fun onAnimationStart(animation: Animator?) {
            // Reset to 0 on each start. 'ready' is sent right before 'start' with the same data.
            lottieView.loopIndex = 0
            sendAnimationEvent(lottieView, "ready", lottieView.mView?.frame ?: 0, lottieView.mView.composition?.b()?.toInt() ?: 0, lottieView.loopIndex, lottieView.animationId)
            sendAnimationEvent(lottieView, "start", lottieView.mView?.frame ?: 0, lottieView.mView.composition?.b()?.toInt() ?: 0, lottieView.loopIndex, lottieView.animationId)
        }
    }

    class AnimationUpdateListener(private val lottieView: LynxLottieView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            val composition = lottieView.mView.composition
            if (composition != null) {
                try {
                    if (animation?.animatedValue != null && lottieView.animationUpdateEnabled) {
                        // The animated value is taken as a fraction of composition.b(). For
                        // example, 0.5 of 120 gives frame 60 and progress 50, the whole percentage
                        // truncated.
                        lottieView.currentFrame = (composition.b() * (animation.animatedValue as Float)).toInt()
                        lottieView.totalFrames = composition.b().toInt()
                        val progress = ((lottieView.currentFrame.toFloat() / lottieView.totalFrames) * 100).toInt()
                        // throttle by progress change and update rate, except on the first and last frame
                        if (lottieView.currentFrame != 0
                                && lottieView.currentFrame != lottieView.totalFrames
                                && (lottieView.lastProgress == progress
                                        || (SystemClock.uptimeMillis() - lottieView.lastUpdateTime) < (1000 / lottieView.updateRate))) {
                            // With updateRate 6 the minimum gap is 166 ms. An update at 25% that
                            // comes 100 ms after the last event is dropped, while frame 0 and the
                            // last frame always pass.
                            return
                        }
                        sendAnimationEvent(lottieView, "update", lottieView.currentFrame, lottieView.totalFrames, lottieView.loopIndex, lottieView.animationId)
                        // Throttle state changes only for events that were actually sent.
                        lottieView.lastProgress = progress
                        lottieView.lastUpdateTime = SystemClock.uptimeMillis()
                    }
                } catch (e: Exception) {
                    // Any failure in this update is logged and skipped; the next update tries
                    // again.
                    e.printStackTrace()
                    LLog.d("x-lottie", e.toString())
                }
            }
        }

    }

    class ResourceLoadSuccessHandler(private val url: String, private val loader: ResourceLoader<ResourceInfo>, private val lottieView: LynxLottieView, private val src: String?) : (ResourceInfo) -> Unit {
        override fun invoke(result: ResourceInfo) {
            // setImageBaseUrl runs first with the requested URL, then again with result.path for
            // DISK and ASSET, so baseUrl ends up as the directory of the loaded file
            // (/data/x/anim.json gives /data/x). resourceLoaded and resourceType then route
            // fetchBitmap to the matching branch.
            lottieView.setImageBaseUrl(this.url)
            lottieView.resourceLoaded = true
            lottieView.resourceType = result.type
            Log.i("lynx-lottie", "load resource success: ${result.path}, ${result.type}")
            // Other types only record the flags and load nothing.
            when (result.type) {
                XResourceType.DISK -> {
                    result.path?.also { dir ->
                        applyImageBaseUrl(lottieView, dir)
                        try {
                            // DISK paths are read as files, with src as the second setAnimation
                            // argument, while ASSET paths go to setAnimation by name. Parse errors
                            // are only logged.
                            lottieView.mView.setAnimation(JsonReader(FileReader(dir)), this.src)
                        } catch (e: Exception) {
                            LLog.d("x-lottie", "error: ${e.message}")
                            e.printStackTrace()
                        }
                    }
                }
                XResourceType.ASSET -> {
                    result.path?.also { assets ->
                        applyImageBaseUrl(lottieView, assets)
                        try {
                            lottieView.mView.setAnimation(assets)
                        } catch (e: Exception) {
                            LLog.d("x-lottie", "error: ${e.message}")
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    class ResourceLoadFailureHandler(private val loader: ResourceLoader<ResourceInfo>, private val lottieView: LynxLottieView, private val src: String?) : (Throwable, Boolean) -> Unit {
        override fun invoke(t: Throwable, fallbackToUrl: Boolean) {
            Log.i("lynx-lottie", "load failed with e:${t.message}")
            // Falls back to loadSrc only when fallbackToUrl is true. src is non-null here because
            // setSrc returns on null or empty input before it reaches the point where handlers are
            // created.
            if (fallbackToUrl) {
                lottieView.loadSrc(src!!)
            }
        }
    }

}
