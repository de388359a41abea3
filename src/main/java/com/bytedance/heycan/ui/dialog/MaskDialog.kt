/*
 * A dialog that dims the screen behind its content with a mask view and animates the content in
 * and out. Each setContentView variant records the content view and starts the enter animation.
 * show adds the mask at index 0 of the decor view and replays the enter animation on a later show.
 * dismiss fades the mask while the exit animation runs, and calls the real dismiss only when that
 * animation ends. onCreate applies the immersive helpers, giving a transparent status bar with
 * dark icons and a white navigation bar background.
 */
package com.bytedance.heycan.ui.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.res.ResourcesCompat

import com.bytedance.heycan.R

open class MaskDialog(contextOuter: Context, themeResId: Int) : AppCompatDialog(contextOuter, themeResId) {
    var maskView: View? = null
    private lateinit var contentView: View
    /**
     * Set either animation to null to skip it; a null exitAnimation makes dismissal immediate. The
     * companion object also offers slide variants.
     */
    var enterAnimation: Animation? = Animations.createFadeInAnimation()
    var exitAnimation: Animation? = Animations.createFadeOutAnimation()

    /**
     * Read only in addMask, so it must be set before show.
     */
    var cancelOnMaskTouch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initImmersiveCompact()
        setLightStatusBar(true)
        setStatusBarColor(Color.TRANSPARENT)
        setNavigationBarColor(Color.WHITE)
    }

    /**
     * The mask fade and the exit animation both run for 150 ms in parallel. The mask is removed
     * from its parent when its fade ends.
     */
    override fun dismiss() {
        val maskHideAnimation = AlphaAnimation(1f, 0f)
        maskHideAnimation.fillAfter = true
        maskHideAnimation.duration = 150L
        maskHideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) = Unit
            override fun onAnimationStart(animation: Animation?) = Unit
            override fun onAnimationEnd(animation: Animation?) {
                (maskView?.parent as? ViewGroup)?.removeView(maskView)
            }
        })
        maskView?.startAnimation(maskHideAnimation)
        exitAnimation?.apply {
            duration = 150L
            fillAfter = true
            // Replaces any listener set earlier on the shared exitAnimation object.
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) = Unit
                override fun onAnimationStart(animation: Animation?) = Unit
                override fun onAnimationEnd(animation: Animation?) {
                    dismissSafely()
                }
            })
            // Requires a prior setContentView, since contentView is lateinit and reading it
            // uninitialized throws.
            contentView.startAnimation(this)
        } ?: run {
            dismissSafely()
        }
    }

    /**
     * Ignores IllegalArgumentException thrown by the platform dismiss.
     */
    fun dismissSafely() {
        try {
            super.dismiss()
        } catch (e: IllegalArgumentException) {
        }
    }

    // Adds a dimming mask behind the dialog content in the decor view
    private fun addMask() {
        val decorView = window?.decorView
        if (decorView is ViewGroup) {
            val mask = View(context)
            mask.id = R.id.mask
            mask.setBackgroundColor(
                ResourcesCompat.getColor(mask.context.resources, R.color.heycan_dialog_mask_gray, null)
            )

            // Fades the mask in over 150 ms, and fillAfter keeps it fully opaque afterwards.
            val animation = AlphaAnimation(0f, 1f)
            animation.fillAfter = true
            animation.duration = 150L
            mask.startAnimation(animation)
            if (cancelOnMaskTouch) {
                // ACTION_DOWN goes through onBackPressed, so a tap on the mask behaves like the
                // back key. Returning true consumes every touch, so nothing beneath the mask
                // receives it.
                mask.setOnTouchListener { view, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        onBackPressed()
                    }
                    true
                }
            }
            maskView = mask

            val layoutParams =
                ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            // Index 0 places the mask beneath the content. Each show adds a new mask view, and
            // maskView refers to the newest one.
            decorView.addView(mask, 0, layoutParams)
        }
    }

    override fun show() {
        // Activity is tested first because an Activity is itself a ContextThemeWrapper.
        val activity: Activity? = when (context) {
            is Activity -> context as Activity
            is ContextThemeWrapper -> (context as ContextThemeWrapper).baseContext as Activity
            else -> null
        }
        // Returns before adding a mask when the activity is finishing.
        if (activity?.isFinishing == true) return

        addMask()
        // On a repeated show, clears the old animation and restarts the enter animation so the
        // content animates again.
        if (::contentView.isInitialized) {
            contentView.clearAnimation()
            startContentAnimation()
        }
        // If WindowManager.BadTokenException is thrown, it is ignored, but the mask has already
        // been added.
        try {
            super.show()
        } catch (e: WindowManager.BadTokenException) {
        }
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        contentView = view
        startContentAnimation()
    }

    /**
     * Inflates against the content frame with attachToRoot false, so the XML root's layout params
     * are resolved. Returns silently when there is no window.
     */
    override fun setContentView(layoutResID: Int) {
        val decorView = window?.decorView ?: return
        val root = decorView.findViewById<ViewGroup>(android.R.id.content)
        val contentView =
            LayoutInflater.from(context).inflate(layoutResID, root, false)
        super.setContentView(contentView)
        this.contentView = contentView
        startContentAnimation()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        contentView = view
        startContentAnimation()
    }

    /**
     * Forces the duration to 150 ms, overriding any duration set on the animation.
     */
    private fun startContentAnimation() {
        enterAnimation?.apply {
            duration = 150L
            fillAfter = true
            contentView.startAnimation(this)
        }
    }

    companion object Animations {
        /**
         * Moves the view from one own-height below its place up to its place.
         */
        fun createSlideUpAnimation(): Animation =
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f
            )

        /**
         * Moves the view from its place down by its own height.
         */
        fun createSlideDownAnimation(): Animation =
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f
            )

        fun createFadeInAnimation(): Animation =
            AlphaAnimation(0f, 1f)

        fun createFadeOutAnimation(): Animation =
            AlphaAnimation(1f, 0f)
    }
}
