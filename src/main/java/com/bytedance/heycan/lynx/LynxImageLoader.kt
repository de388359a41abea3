/*
 * Loads images for Lynx through Glide and keeps the Glide targets of animated images so they can
 * be cleared later. loadImage sizes a request and binds it to an ImageTarget, which filters
 * bitmaps or starts GIFs before handing the drawable to the Lynx callback. Animatable results are
 * registered on the main thread in targetPools, keyed by the Activity's toString() and then by
 * cacheKey. preloadImage later posts removeCustomTarget to the main thread, which clears one
 * target, or the whole pool once the Activity is destroyed.
 */
package com.bytedance.heycan.lynx

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bytedance.heycan.util.thread.runOnMainThread
import com.bytedance.lynx.tasm.ui.imageloader.ImageLoader
import com.lm.components.lynx.LynxDependencies

private typealias LynxTarget = CustomTarget<Drawable>
private typealias CollectionTarget = MutableMap<String, CustomTarget<Drawable>>
private typealias PoolMap = MutableMap<String, LynxImageLoader.TargetPool>

private const val TAG = "HeycanLynxImageLoader"

class LynxImageLoader : LynxDependencies.LynxImageLoader {
    /**
     * 管理内部使用的所有 Target 的收集器
     *
     * key 为所属 Activity 的 toString() (用于在 Activity 退出后移除自定义 Target)
     */
    private val targetPools: PoolMap = mutableMapOf()

    override fun loadImage(
        context: Context,
        src: String,
        cacheKey: String,
        width: Float,
        height: Float,
        bitmapFilter: ImageLoader.BitmapFilter?,
        handler: ImageLoader.LoadCallback,
    ) {
        // A destroyed Activity gets no request and the handler is never called; Glide does not
        // accept loads for a destroyed Activity.
        if (isActivityDestroyed(context)) return
        val requestManager = Glide.with(context)
        // Float sizes are truncated, so 120.7 by 80.2 becomes an override of 120 by 80 pixels.
        requestManager.asDrawable().override(width.toInt(), height.toInt())
            .load(src)
            .into(
                ImageTarget(
                    bitmapFilter,
                    context,
                    handler,
                    cacheKey,
                    requestManager
                )
            )
    }

    /**
     * The pool for an Activity is created with the first RequestManager passed in; later calls for
     * the same Activity reuse that pool and ignore their own RequestManager. A Context without an
     * Activity key stores nothing.
     */
    fun addCustomTarget(
        context: Context,
        cacheKey: String,
        target: CustomTarget<Drawable>,
        requestManager: RequestManager
    ) {
        val poolKey = activityKey(context) ?: return
        val pool = (targetPools[poolKey] ?: TargetPool(requestManager))
        targetPools[poolKey] = pool.apply { addTarget(context, cacheKey, target) }
        LynxLoggerDelegate.warn(
            TAG,
            "poolMap@$poolKey, cacheCustomTarget, size: ${targetPools[poolKey]?.customTargets?.size}"
        )
    }

    fun removeCustomTarget(context: Context, cacheKey: String) {
        val poolKey = activityKey(context) ?: return
        val pool = targetPools[poolKey] ?: return
        // Once the Activity is destroyed, every target in its pool is cleared and the entry is
        // dropped from the map; otherwise only the target for cacheKey is cleared.
        if (isActivityDestroyed(context)) {
            pool.clearAll()
            targetPools.remove(poolKey)
        } else {
            pool.removeTarget(context, cacheKey)
        }
        LynxLoggerDelegate.warn(
            TAG,
            "poolMap@$poolKey, removeCustomTarget, size: ${pool.customTargets.size}"
        )
    }

    /**
     * Only an Activity, or a ContextWrapper whose direct base is an Activity, yields a key; deeper
     * wrappers and an application Context give null.
     */
    private fun activityKey(context: Context): String? {
        return when {
            context is Activity -> context.toString()
            context is ContextWrapper && context.baseContext is Activity -> (context.baseContext as Activity).toString()
            else -> null
        }
    }

    /**
     * Contexts with no reachable Activity count as alive, so loads for them go ahead.
     */
    private fun isActivityDestroyed(context: Context): Boolean {
        return when {
            context is Activity -> context.isDestroyed
            context is ContextWrapper && context.baseContext is Activity -> (context.baseContext as Activity).isDestroyed
            else -> false
        }
    }

    /**
     * 在主线程移除该 cacheKey 对应的自定义 Target
     */
    override fun preloadImage(context: Context, cacheKey: String) {
        runOnMainThread {
            removeCustomTarget(context, cacheKey)
        }
    }

    /**
     * Targets for one Activity keyed by cacheKey, all cleared through the same RequestManager;
     * storing under an existing cacheKey replaces the earlier entry in the map.
     */
    class TargetPool(private val requestManager: RequestManager) {
        val customTargets: CollectionTarget = mutableMapOf()

        fun addTarget(context: Context, cacheKey: String, customTarget: LynxTarget) {
            customTargets[cacheKey] = customTarget
        }

        fun removeTarget(context: Context, cacheKey: String) {
            // An unknown cacheKey removes nothing and clears nothing.
            customTargets.remove(cacheKey)?.let { requestManager.clear(it) }
        }

        fun clearAll() {
            customTargets.keys.forEach {
                requestManager.clear(customTargets[it])
            }
            customTargets.clear()
        }
    }

    inner class ImageTarget(
        private val bitmapFilter: ImageLoader.BitmapFilter?,
        private val context: Context,
        private val loadCallback: ImageLoader.LoadCallback,
        private val cacheKey: String,
        private val requestManager: RequestManager
    ) : CustomTarget<Drawable>() {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            var drawable = when (resource) {
                is BitmapDrawable -> {
                    // Without a filter the decoded bitmap is reused as is; either way it is
                    // wrapped in a new BitmapDrawable built with the Context's resources.
                    val bitmap = bitmapFilter?.apply(resource.bitmap) ?: resource.bitmap
                    BitmapDrawable(context.resources, bitmap)
                }

                is GifDrawable -> {
                    resource.apply { start() }
                }
                else -> resource
            }
            // Bounds follow the drawable's own size, e.g. a 200 by 100 bitmap gets bounds 0, 0,
            // 200, 100.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            loadCallback.onLoaded(drawable, null)
            LynxLoggerDelegate.warn(TAG, "load image success, target: $drawable")

            // Only Animatable resources such as GifDrawable are pooled, and the pool map is
            // updated from the main thread.
            runOnMainThread {
                if (resource is Animatable) {
                    // 缓存动图的 Target，便于之后主动清理
                    addCustomTarget(context, cacheKey, this, requestManager)
                }
            }
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            loadCallback.onLoaded(null, null)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            // Clearing this target through TargetPool ends here, so Lynx gets a null drawable for
            // a cleared image just as for a failed one.
            loadCallback.onLoaded(null, null)
        }
    }
}
