/*
 * Checks that a shake opens TriggerDialog and that tapping an entry in it sets off that crash
 * type. The test adds an accelerometer to the shadow sensor manager, starts CrashTrigger with a
 * threshold of 60 and a sleep duration of 1, and sends two readings with time passing between
 * them. The dialog activity is then built from the started intent, an entry in the "ANR" group is
 * clicked by its flat list position, and after the main looper runs for a second the last
 * broadcast must target ANRBroader.
 */
package com.bytedance.crashtrigger

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.widget.ExpandableListView
import org.robolectric.RuntimeEnvironment
import com.bytedance.crashtrigger.config.CrashConfig
import com.bytedance.crashtrigger.factory.crash.anr.ANRBroader
import com.bytedance.crashtrigger.view.TriggerDialog
import com.bytedance.helios.sdk.HeliosHook
import com.bytedance.heycan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.time.Duration

// Instrumenting the dialog's package lets Robolectric turn its System.loadLibrary("break") into a no-op.
@Config(instrumentedPackages = ["com.bytedance.crashtrigger.view"])
@RunWith(RobolectricTestRunner::class)
class CrashTriggerTest {

    @Test
    fun aShakeOpensTheCrashListAndATapSetsOffTheChosenCrash() {
        val app = RuntimeEnvironment.getApplication()
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without this sensor getDefaultSensor would return nothing to send readings for.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        CrashTrigger.start(app, CrashConfig.ConfigBuilder().setThreshold(60).setSleepDuration(1).build())

        fun shake(x: Float) {
            val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, floatArrayOf(x, 0f, 0f)).build())
        }
        // A resting reading first, then a reading of 200 on x after time has passed on both the
        // wall clock and Robolectric's SystemClock.
        shake(0f)
        Thread.sleep(50)
        SystemClock.sleep(50)
        shake(200f)

        // The shake shows up as a started activity intent aimed at TriggerDialog.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TriggerDialog::class.java.name, intent.component!!.className)
        val dialog = Robolectric.buildActivity(TriggerDialog::class.java, intent).setup().get()
        // HeliosHook.CALLS shows that the dialog's onResume went through the hook.
        assertTrue(HeliosHook.CALLS.any { it.endsWith("TriggerDialog.onResume") })

        // tap "broadcast" in the ANR group
        val list = dialog.findViewById<ExpandableListView>(R.id.elv_crash_trigger)!!
        // Positions come from the dialog's own crashTypes map: the group index of "ANR", then the
        // child's index inside that group.
        val group = dialog.crashTypes.indexOfKey("ANR")
        val child = dialog.crashTypes.valueAt(group).indexOfKey("广播")
        list.expandGroup(group)
        // The group must be expanded first, because performItemClick takes a flat list position,
        // which only covers visible rows.
        val flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child))
        list.performItemClick(null, flat, 0)
        // Choosing an entry finishes the dialog right away.
        assertTrue(dialog.isFinishing)
        // Running the main looper forward a second lets the delayed broadcast go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(ANRBroader::class.java.name, shadowOf(app).broadcastIntents.last().component!!.className)
    }
}
