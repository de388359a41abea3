/*
 * Provides the crop panel, where the user picks an aspect ratio from seven checkable buttons and
 * sets a rotation angle with a slider or a rotate button. Each change goes to the
 * AngleChangeListener and RatioSelectListener set by the host, and each user action is reported
 * through ReportManager. State arrives through the activity-scoped EditorViewModel: a
 * cropViewBound event restores the panel from the import JSON, and a reset request returns it to
 * defaults. exportParamProvider writes the current ratio and angle as JSON, and applyImportParam
 * reads that shape back, using suppressRatioEvent to mark checks made by code.
 */
package com.bytedance.heycan.editor.adjust

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.EditorViewModel
import com.bytedance.heycan.editor.binding.FragmentFrameAdjustingBinding
import com.bytedance.heycan.editor.export.JsonExportable
import com.bytedance.heycan.editor.view.AngleSelectView
import com.bytedance.heycan.util.report.ReportManager
import org.json.JSONObject

/**
 * Instances come from newInstance; the public constructor lets the pager restore the page.
 */
class AdjustFragment : Fragment() {
    /**
     * Assigned only on the first onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataBinding: FragmentFrameAdjustingBinding
    /**
     * Cached so that a later onCreateView reuses the same view, bindings and listeners instead of
     * inflating again.
     */
    private var rootView: View? = null

    /**
     * Scoped to the activity, so this fragment shares one EditorViewModel with the other editor
     * screens.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(EditorViewModel::class.java)
    }
    private var angleListener: AngleChangeListener? = null

    fun setAngleListener(angleChangedListener: AngleChangeListener) {
        this.angleListener = angleChangedListener
    }

    private var ratioListener: RatioSelectListener? = null

    fun setRatioListener(ratioChangedListener: RatioSelectListener) {
        this.ratioListener = ratioChangedListener
    }

    var importParam: String? = null

    /**
     * Updated whenever a ratio button becomes checked; read by exportParamProvider and by the
     * ratio analytics.
     */
    var selectedRatio = RatioType.RATIO_FREE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate and bind only once, because bindListeners also registers LiveData observers and
        // running it again would add duplicate observers.
        if (rootView == null) {
            dataBinding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_frame_adjusting, container, false
            )
            bindListeners()
            rootView = dataBinding.root
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before the fragment manager adds it again; otherwise adding it throws
            // IllegalStateException.
            rootView?.parent?.let { parent ->
                (parent as? ViewGroup)?.removeView(rootView)
            }
        }
        ReportManager.putParam(PARAM_IS_ROTATE, 0, requireActivity())
        ReportManager.putParam(PARAM_RATIO_TYPE, -1)
        return rootView ?: throw RuntimeException("frame adjust onCreateView error")
    }

    val exportParamProvider = object : JsonExportable {
        // Returns null until the fragment is added, because the view model lookup calls
        // requireActivity. The ratio is written only after an edit: with edited false the output
        // is {"ratioType":-1,"rotation":angle}, and otherwise it is, for example,
        // {"ratioType":"4To3","rotation":angle}.
        override fun toJson(): JSONObject? {
            if (!isAdded) return null
            val ratioKey = if (viewModel.edited.value == true) {
                selectedRatio.key
            } else {
                -1
            }
            val rotation = dataBinding.angleView.currentAngle
            return JSONObject().also {
                it.put(KEY_RATIO_TYPE, ratioKey)
                it.put(KEY_ROTATION, rotation)
            }
        }
    }

    /**
     * Runs once per fragment instance. Each ratio button gets its own RatioCheckedListener that
     * carries its RatioType, so no button lookup is needed when a check arrives.
     */
    private fun bindListeners() {
        dataBinding.ratioFree.setOnCheckedChangeListener(RatioCheckedListener(RatioType.RATIO_FREE))
        dataBinding.ratioOrigin.setOnCheckedChangeListener(RatioCheckedListener(RatioType.RATIO_ORIGIN))
        dataBinding.ratio11.setOnCheckedChangeListener(RatioCheckedListener(RatioType.RATIO_1_1))
        dataBinding.ratio43.setOnCheckedChangeListener(RatioCheckedListener(RatioType.RATIO_4_3))
        dataBinding.ratio169.setOnCheckedChangeListener(RatioCheckedListener(RatioType.RATIO_16_9))
        dataBinding.ratio34.setOnCheckedChangeListener(RatioCheckedListener(RatioType.RATIO_3_4))
        dataBinding.ratio916.setOnCheckedChangeListener(RatioCheckedListener(RatioType.RATIO_9_16))

        dataBinding.angleView.setOnAngleChangedListener(object :
            AngleSelectView.OnAngleChangedListener {
            override fun onDragStart() {
                angleListener?.onSliderStart()
            }

            override fun onAngleChanged(angle: Float, dragOffset: Float) {
                angleListener?.onAngleChanged(angle, dragOffset, false)
            }

            // Reporting happens once at the end of a drag rather than on every angle change, and
            // it sets is_rotated to 1 after onCreateView set it to 0.
            override fun onDragEnd() {
                angleListener?.onSliderEnd()
                ReportManager.putParam(PARAM_FUNCTION, "rotation_slider")
                ReportManager.putParam(PARAM_ACTION, "slide")
                ReportManager.reportEvent(DISPLAY_EDITOR_CLICK, requireActivity())
                ReportManager.putParam(PARAM_IS_ROTATE, 1, requireActivity())

            }

        })
        // Reports the click and marks is_rotated before asking the listener for a clockwise
        // rotation.
        dataBinding.rotate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ReportManager.putParam(PARAM_FUNCTION, "rotation")
                ReportManager.putParam(PARAM_ACTION, "click")
                ReportManager.reportEvent(DISPLAY_EDITOR_CLICK, requireActivity())
                ReportManager.putParam(PARAM_IS_ROTATE, 1, requireActivity())
                angleListener?.onRotateClick(true)
            }
        })

        // A cropViewBound event restores this panel. When importParam is non-empty it is parsed as the
        // full import JSON; when it is null or empty, the free ratio is checked.
        viewModel.cropViewBound.observe(this) {
            importParam?.takeIf { it.isNotEmpty() }?.let {
                applyImportParam(it)
            } ?: let {
                dataBinding.ratioFree.isChecked = true
            }
        }
        // A reset request resets the angle and returns the ratio to free.
        viewModel.resetRequested.observe(this) {
            if (it) resetRatio()
        }
    }

    /**
     * Sets the angle from rotation and checks the button whose key equals ratioType; any value
     * that matches no key selects free. For example, the -1 that exportParamProvider writes before
     * an edit comes back from optString as "-1", which matches no key.
     */
    fun applyImportParam(importStr: String) {
        viewModel.parseAdjustParam(importStr)?.let {
            dataBinding.angleView.currentAngle = it.optDouble(KEY_ROTATION).toFloat()
            when (it.optString(KEY_RATIO_TYPE)) {
                RatioType.RATIO_FREE.key -> dataBinding.ratioFree
                RatioType.RATIO_ORIGIN.key -> dataBinding.ratioOrigin
                RatioType.RATIO_1_1.key -> dataBinding.ratio11
                RatioType.RATIO_4_3.key -> dataBinding.ratio43
                RatioType.RATIO_16_9.key -> dataBinding.ratio169
                RatioType.RATIO_3_4.key -> dataBinding.ratio34
                RatioType.RATIO_9_16.key -> dataBinding.ratio916
                else -> dataBinding.ratioFree
            }.apply {
                // The flag is raised around the check so that RatioCheckedListener passes true to
                // the ratio listener. It is cleared afterwards because setChecked fires no
                // callback when the button is already checked, and the flag would otherwise stay
                // set for the next tap.
                suppressRatioEvent = true
                isChecked = true
                suppressRatioEvent = false
            }
        }
    }

    // Set when a ratio is checked from the import params; passed to the listener once, then cleared
    var suppressRatioEvent = false

    /**
     * Acts only when its button becomes checked and ignores the uncheck of the previous button, so
     * each selection gives one notification and one report.
     */
    private inner class RatioCheckedListener(private val ratio: RatioType) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                selectedRatio = ratio
                // Passing the flag and then clearing it means only the first check after
                // applyImportParam is treated as made by code.
                ratioListener?.onRatioSelected(ratio, suppressRatioEvent)
                suppressRatioEvent = false
                ReportManager.putParam(
                    PARAM_FUNCTION,
                    if (selectedRatio == RatioType.RATIO_FREE) "free_size" else "pre_size"
                )
                ReportManager.putParam(PARAM_ACTION, "click")
                ReportManager.reportEvent(DISPLAY_EDITOR_CLICK, requireActivity())
                // Follows the same rule as exportParamProvider: the ratio key is recorded only
                // once edited is true, and -1 otherwise.
                ReportManager.putParam(
                    PARAM_RATIO_TYPE,
                    if (viewModel.edited.value == true) selectedRatio.key else -1,
                    requireActivity()
                )
            }
        }
    }

    private var visibilityListener: VisibilityListener? = null

    /**
     * Forwards each visibility change to visibilityListener when one is set.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            visibilityListener?.onShow()
        } else {
            visibilityListener?.onHide()
        }
    }

    /**
     * Checking free runs RatioCheckedListener, which reports the change and notifies
     * ratioListener, unless free is already checked, in which case setChecked fires nothing.
     */
    fun resetRatio() {
        dataBinding.angleView.resetAngle(false)
        dataBinding.ratioFree.isChecked = true
    }

    companion object {
        private const val KEY_RATIO_TYPE = "ratioType"
        private const val KEY_ROTATION = "rotation"
        private const val PARAM_IS_ROTATE = "is_rotated"
        private const val PARAM_RATIO_TYPE = "display_size_edit"
        private const val PARAM_FUNCTION = "function"
        private const val PARAM_ACTION = "action"
        private const val DISPLAY_EDITOR_CLICK = "display_editor_click"

        /**
         * A page recreated through the bare constructor has importParam null instead, so
         * cropViewBound then checks free.
         */
        fun newInstance(
            viewModelStoreOwner: ViewModelStoreOwner,
            importParam: String?
        ): AdjustFragment {
            return AdjustFragment().apply {
                // importParam holds the import JSON that is applied when cropViewBound fires.
                this.importParam = importParam
            }
        }
    }

    override fun toString(): String {
        return "display_editor"
    }
}
