/*
 * Shows a popup notice that the user acknowledges, optionally with a five-second countdown. With
 * the timer flag set, a cancel button appears and the confirm button stays disabled while a
 * CountDownTimer updates its label each second; onFinish enables it. The timer is cancelled on
 * either click and when the view is destroyed. Each click reports an event through ReportManager,
 * and only the confirm button sets agreed before dismissing. The back button dismisses without
 * agreeing, and the content view's bottom padding follows the activity's bottom inset.
 */
package com.bytedance.heycan.publish

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.applyParagraphSpacing
import com.bytedance.heycan.ui.base.BasePopupFragment
import com.bytedance.heycan.ui.dpToPx
import com.bytedance.heycan.ui.util.bottomInsetLiveData
import com.bytedance.heycan.util.report.ReportManager

class KnownNoticeFragment() : BasePopupFragment() {

    /**
     * The flag is kept in the arguments, so a fragment the system re-creates has it too.
     * @param timerEnabled 为 true 时显示取消按钮，并在 5 秒倒计时结束前禁用确认按钮
     */
    constructor(timerEnabled: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("timer_enabled", timerEnabled) }
    }

    /**
     * Read from the arguments on each access, so arguments must be set, as the flag constructor
     * does.
     */
    private val timerEnabled get() = requireArguments().getBoolean("timer_enabled")

    init {
        cancelable = false
    }

    private lateinit var knownButton: Button
    /**
     * Runs for 5 s with 1 s ticks, and the label shows the seconds left rounded up: 4999 ms gives
     * 4 + 1 = 5, and 999 ms gives 1. The isAdded checks skip updates once the fragment is
     * detached.
     */
    private val timer = object : CountDownTimer(5000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            if (isAdded) {
                knownButton.text = getString(R.string.has_known_timer, (millisUntilFinished / 1000).toInt() + 1)
            }
        }

        override fun onFinish() {
            if (isAdded) {
                knownButton.isEnabled = true
                knownButton.text = getString(R.string.has_known_no_timer)
            }
        }
    }

    var agreed = false

    override val layoutResId get() = R.layout.fragment_origin

    override fun onContentViewCreated(view: View, layoutParams: RelativeLayout.LayoutParams) {
        super.onContentViewCreated(view, layoutParams)

        // Tied to this fragment's lifecycle. Back dismisses without setting agreed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismiss()
            }
        })

        // Assigned before the timer starts, because onTick and onFinish write to this button.
        knownButton = view.findViewById<Button>(R.id.known_button)!!

        if (timerEnabled) {
            timer.start()

            view.findViewById<View>(R.id.dont_known_button)!!.run {
                isVisible = true
                setOnClickListener {
                    timer.cancel()
                    dismiss()
                    ReportManager.reportEventWithData(
                        event = "original_info_popup",
                        data = mapOf(
                            "current_page" to "material_upload_page",
                            "action" to "click_cancel",
                            "enter_from" to "first_auto"
                        ),
                        owner = this@KnownNoticeFragment
                    )
                }
            }

            // Stays disabled until onFinish. The cancel path above leaves agreed false.
            knownButton.isEnabled = false
        }

        knownButton.setOnClickListener {
            if (timerEnabled) {
                timer.cancel()
                ReportManager.reportEventWithData(
                    event = "original_info_popup",
                    data = mapOf(
                        "current_page" to "material_upload_page",
                        "action" to "click_agree",
                        "enter_from" to "first_auto"
                    ),
                    owner = this@KnownNoticeFragment
                )
            } else {
                ReportManager.reportEventWithData(
                    event = "original_info_popup",
                    data = mapOf(
                        "current_page" to "material_upload_page",
                        "action" to "close",
                        "enter_from" to "hover"
                    ),
                    owner = this@KnownNoticeFragment
                )
            }
            // Set before dismiss, so agreed is already true when dismissal runs, in both modes.
            agreed = true
            dismiss()
        }

        view.findViewById<TextView>(R.id.content_text_1)!!.applyParagraphSpacing(dpToPx(4))
        view.findViewById<TextView>(R.id.content_text_2)!!.applyParagraphSpacing(dpToPx(4))
        view.findViewById<TextView>(R.id.content_text_3)!!.applyParagraphSpacing(dpToPx(4))

        // When no inset LiveData is returned, the padding is never adjusted.
        bottomInsetLiveData(requireActivity())?.observe(this, PaddingObserver(view))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops ticks once the view is gone. The timer otherwise keeps running, and knownButton
        // belongs to the old view.
        timer.cancel()
    }

    class PaddingObserver(val view: View) : Observer<Int> {

        override fun onChanged(bottomPadding: Int) {
            applyPaddingBottom(bottomPadding)
        }

        private fun applyPaddingBottom(bottomPadding: Int) {
            // Replaces only the bottom padding and keeps the other three sides.
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottomPadding)
        }
    }
}
