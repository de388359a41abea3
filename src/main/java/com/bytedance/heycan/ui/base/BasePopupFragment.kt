/*
 * Shows a bottom-aligned popup fragment over the activity window, with an optional dimmed mask,
 * slide animations and dismissal by back press or by touching outside the content. showIn puts a
 * full-window container into the decor view and commits the fragment there. onCreateView builds
 * the root, mask and content and posts the enter animation. dismiss runs the exit animations once,
 * then finishDismiss removes the fragment and the emptied container and calls onDismissListener.
 * Subclasses give layoutResId and may adjust the content in onContentViewCreated.
 */
package com.bytedance.heycan.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.util.getNavigationBarHeight
import com.bytedance.heycan.ui.util.hasNavigationBar

abstract class BasePopupFragment : Fragment() {
  lateinit var rootLayout: RelativeLayout

  var contentView: View? = null

  private var maskView: View? = null

  /**
   * Keeps repeated back presses or taps from starting the exit twice; reset when the view is
   * created again.
   */
  private var dismissing = false

  var onDismissListener: (() -> Unit)? = null

  var cancelable: Boolean = true

  /**
   * Read only in onCreateView, so it must be set before the view is created.
   */
  var dimBackground: Boolean = true

  /**
   * Read when the posted enter task runs; null skips the slide-in.
   */
  var enterAnimation: Animation? = createEnterAnimation()

  var exitAnimation: Animation? = createExitAnimation()

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The callback is always enabled, so while attached a back press is consumed even when
    // cancelable is false; it then does nothing.
    requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        if (cancelable) {
          dismiss()
        }
      }
    })
  }

  override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedState: Bundle?): View? {
    val context = parent?.context
    rootLayout = RelativeLayout(context)
    dismissing = false
    // Until the mask fade ends, touches are swallowed, so a tap cannot dismiss a popup that is
    // still appearing.
    rootLayout.setOnTouchListener(ConsumeTouchFunction)
    if (dimBackground) {
      val maskView = View(context)
      maskView.setBackgroundColor(0x7f000000)
      this.maskView = maskView
      // MATCH_PARENT for width and height, so the mask covers the whole popup.
      rootLayout.addView(maskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      AlphaAnimation(0f, 1f).apply {
        duration = 400L
        fillAfter = true
        setAnimationListener(object : Animation.AnimationListener {
          override fun onAnimationEnd(animation: Animation?) {
            if (cancelable) {
              // The content is clickable and takes its own touches, so only a press outside it
              // reaches here and dismisses.
              rootLayout.setOnTouchListener { _, ev ->
                if (ev.action == MotionEvent.ACTION_DOWN) {
                  dismiss()
                }
                true
              }
            } else {
              rootLayout.setOnTouchListener(ConsumeTouchFunction)
            }
          }

          override fun onAnimationRepeat(animation: Animation?) {}

          override fun onAnimationStart(animation: Animation?) {}
        })
        maskView.startAnimation(this)
      }
    } else {
      if (cancelable) {
        // Without a mask, touches outside the content are not consumed, and outside taps never
        // dismiss.
        rootLayout.setOnTouchListener(null)
      }
    }

    inflater.inflate(layoutResId, rootLayout, false)?.apply {
      contentView = this
      isClickable = true
      // The cast holds because inflating with rootLayout as parent gives RelativeLayout params.
      val params = layoutParams as RelativeLayout.LayoutParams
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
      rootLayout.addView(this)
      onContentViewCreated(this, params)
      contentView?.apply {
        // Hidden until the posted task runs after layout, so the content does not flash in place
        // before sliding in.
        alpha = 0f
        post(ShowEnterAnimation(this, this@BasePopupFragment))
      }
    }
    return rootLayout
  }

  fun showIn(activity: FragmentActivity) {
    val decorView = activity.window.decorView as FrameLayout
    // The container is looked up by id, so later popups in the same activity reuse it.
    if (activity.findViewById<View>(R.id.fragment_container_layout) == null) {
      val container = FrameLayout(activity).apply { id = R.id.fragment_container_layout }
      val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
      if (!activity.hasNavigationBar()) {
        params.bottomMargin = activity.getNavigationBarHeight()
      }
      decorView.addView(container, params)
    }
    activity.supportFragmentManager.beginTransaction()
      .add(R.id.fragment_container_layout, this)
      .commit()
  }

  open fun dismiss() {
    if (dismissing) {
      return
    }
    dismissing = true

    val animationListener = object : Animation.AnimationListener {
      override fun onAnimationEnd(animation: Animation?) {
        finishDismiss()
      }

      override fun onAnimationRepeat(animation: Animation?) {
      }

      override fun onAnimationStart(animation: Animation?) {
      }
    }

    // With a mask, only the mask fade's listener finishes the dismissal; both last 200 ms, so they
    // end together.
    exitAnimation?.apply {
      duration = 200L
      fillAfter = true
      if (maskView == null) {
        setAnimationListener(animationListener)
      }
      contentView?.startAnimation(this)
    } ?: run {
      if (maskView == null) {
        finishDismiss()
      }
    }

    // Without a mask this fade never starts, so its listener never fires.
    AlphaAnimation(1f, 0f).apply {
      duration = 200L
      fillAfter = true
      setAnimationListener(animationListener)
      maskView?.startAnimation(this)
    }
  }

  fun finishDismiss() {
    // Once detached, activity is null and only the listener is called.
    activity?.apply {
      supportFragmentManager.beginTransaction()
        .remove(this@BasePopupFragment)
        .commit()
      val decorView = this.window.decorView as FrameLayout
      val fragmentContainerLayout = decorView.findViewById<FrameLayout>(R.id.fragment_container_layout)
      // Posted so the check runs after the removal queued by commit; the container goes only if no
      // other popup remains in it.
      fragmentContainerLayout?.post(RemoveContainerTask(fragmentContainerLayout, decorView))
    }
    onDismissListener?.invoke()
  }

  open fun onContentViewCreated(view: View, layoutParams: RelativeLayout.LayoutParams) {
  }

  abstract val layoutResId: Int

  companion object {
    fun createEnterAnimation(): Animation {
      // Y moves from one own height below (1, relative to self) to the laid-out spot (0).
      return TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
    }

    fun createExitAnimation(): Animation {
      return TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
    }
  }
}
