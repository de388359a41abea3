/*
 * An image UI that takes an image loader from the shared runtime dependencies and, each time its
 * image view is detached from the window, asks that loader to preload the image under a
 * per-instance key. createView goes through createImageView, so the detach listener sits on the
 * view that is actually used.
 */
package com.lm.components.lynx.view.image

import android.content.Context
import android.view.View
import com.bytedance.lynx.tasm.ui.imageloader.UIImage
import com.bytedance.lynx.tasm.ui.imageloader.LynxImageView
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.LynxDependencies.LynxImageLoader
import com.zenlafen.tasm.behavior.LynxContext

class YxUIImage(context: LynxContext) : UIImage(context) {
    private val imageCache: LynxImageLoader = LynxRuntimeInitializer.instance.dependencies.pageHost.getImageLoader()
    override fun createView(context: Context): View {
        return createImageView(context)
    }


    override fun createImageView(context: Context): LynxImageView {
        val imageView = super.createImageView(context)
        imageView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                context?.let { imageCache.preloadImage(it, getCacheKey()) }
            }

        })
        return imageView
    }

    override fun getCacheKey(): String {
        // The key joins the source with this object's hashCode, e.g. src "a.png" and hash 42 give
        // "a.png_42", so two images with the same source still get different keys.
        return src + "_" + hashCode()
    }
}
