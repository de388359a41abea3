/*
 * Runs the adjust fragment inside a bare AppCompatActivity under Robolectric, with data binding
 * limited to the adjust panel's layout. setUp puts AdjustPanelMapper into DataBindingUtil's static
 * mapper list before each test, and tearDown clears that list afterwards. start() builds the
 * themed activity and creates the fragment from an import string. It records every ratio and
 * rotate callback into two lists, then commits the fragment synchronously and drains the main
 * looper. The tests then check that checked buttons and clicks reach those lists, that the export
 * JSON follows the view model's edited flag, and that an imported ratio and angle take effect once
 * the crop view is reported bound.
 */
package com.bytedance.heycan.editor.adjust

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.EditorViewModel
import com.bytedance.heycan.editor.binding.FragmentFrameAdjustingBindingImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdjustFragmentTest {

    /** Binds the adjust panel only. */
    class AdjustPanelMapper : DataBinderMapper() {
        /**
         * Any layout id other than the adjust panel's gets null from this mapper, so it inflates
         * no binding for other data-bound layouts.
         */
        override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
            if (layoutId == R.layout.fragment_frame_adjusting) FragmentFrameAdjustingBindingImpl(component, view) else null

        /**
         * The multi-root, tag and BR-name lookups are stubbed to no binding, layout id 0 and no
         * name; the tests only use the single-view path.
         */
        override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null
        override fun getLayoutId(tag: String?): Int = 0
        override fun convertBrIdToString(localId: Int): String? = null
    }

    /**
     * Looked up afresh on each call and set with a null receiver, which reflection permits only
     * because the field is static.
     */
    private fun mappers() = DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }

    @Before
    fun setUp() {
        // Must run before start() inflates the fragment, or its binding would not come from
        // AdjustPanelMapper.
        mappers().set(null, arrayListOf<DataBinderMapper>(AdjustPanelMapper()))
    }

    @After
    fun tearDown() {
        // Reset after each test so the replaced mapper list does not carry over to later tests in
        // the same process.
        mappers().set(null, null)
    }

    /**
     * Each entry pairs the selected ratio with its suppress flag, kept in call order; JUnit builds
     * a fresh test instance per test, so both lists start empty.
     */
    private val ratios = ArrayList<Pair<RatioType, Boolean>>()
    private val rotations = ArrayList<Boolean>()

    private fun start(importParam: String): Pair<AppCompatActivity, AdjustFragment> {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is applied to the not-yet-created activity so it is in place when setup() runs
        // onCreate.
        controller.get().setTheme(R.style.Heycan_AppTheme)
        val activity = controller.setup().get()
        val fragment = AdjustFragment.newInstance(activity, importParam)
        fragment.setRatioListener(object : RatioSelectListener {
            override fun onRatioSelected(ratioType: RatioType, suppressRatioEvent: Boolean) {
                ratios.add(ratioType to suppressRatioEvent)
            }
        })
        fragment.setAngleListener(object : AngleChangeListener {
            override fun onRotateClick(clockwise: Boolean) {
                rotations.add(clockwise)
            }
            override fun onSliderStart() {}
            override fun onAngleChanged(angle: Float, dragOffset: Float, isDragging: Boolean) {}
            override fun onSliderEnd() {}
        })
        // commitNow attaches the fragment synchronously, and the idle that follows runs whatever
        // the fragment posted to the main looper before the test touches its views.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment
    }

    @Test
    fun ratioAndRotateReachTheListenersAndTheExportFollowsTheEdit() {
        val (activity, fragment) = start("")
        val viewModel = ViewModelProvider(activity).get(EditorViewModel::class.java)

        // Checking the 16:9 button is a user choice, so the listener is expected to get RATIO_16_9
        // with suppress false.
        fragment.dataBinding.ratio169.isChecked = true
        fragment.dataBinding.rotate.performClick()
        assertEquals(listOf(RatioType.RATIO_16_9 to false), ratios)
        // One rotate click is expected to report exactly one clockwise (true) turn.
        assertEquals(listOf(true), rotations)

        // unedited, the ratio exports as -1; edited, as the selected ratio's key
        assertEquals(-1, fragment.exportParamProvider.toJson()!!.get("ratioType"))
        // Only the edited flag changes between the two reads, yet the exported ratioType switches
        // from -1 to "16To9".
        viewModel.edited.value = true
        assertEquals("16To9", fragment.exportParamProvider.toJson()!!.get("ratioType"))

        // reset goes back to the free ratio
        viewModel.requestReset()
        // The reset's effect on the ratio arrives through the main looper, so the queue is drained
        // before the last ratio is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RatioType.RATIO_FREE, ratios.last().first)
    }

    @Test
    fun theImportedRatioAndAngleAreAppliedWhenTheCropIsReady() {
        // The import nests adjustParam under extParams, with the ratio given by its key "4To3" and
        // the rotation as 10.
        val import = "{\"extParams\":{\"adjustParam\":{\"ratioType\":\"4To3\",\"rotation\":10}}}"
        val (activity, fragment) = start(import)
        // Starting the fragment is not enough; the import is expected to apply only after the crop
        // view is reported bound and the looper is drained.
        ViewModelProvider(activity).get(EditorViewModel::class.java).notifyCropViewBound()
        shadowOf(Looper.getMainLooper()).idle()

        // applied from the import: the listener is told not to report it as the user's choice
        assertEquals(listOf(RatioType.RATIO_4_3 to true), ratios)
        // The angle is a float, so it is compared to 10 within a 0.01 tolerance.
        assertEquals(10f, fragment.dataBinding.angleView.currentAngle, 0.01f)
    }
}
