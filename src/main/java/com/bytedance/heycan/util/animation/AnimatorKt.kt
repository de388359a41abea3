/*
 * Attaches an Animator listener that runs the given block from onAnimationEnd only; the start,
 * repeat and cancel callbacks do nothing themselves.
 */
package com.bytedance.heycan.util.animation

import android.animation.Animator

fun Animator.setAnimatorEndListener(endListener: () -> Unit) {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            endListener.invoke()
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    })
}
