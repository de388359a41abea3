/*
 * Checks that an ActivityIntentLauncher registered by a fragment hands the result of the activity
 * it started back to the callback given to launch. Robolectric's shadow records the started
 * intent, and receiveResult feeds a result back through the host activity to the fragment's
 * registration.
 */
package com.bytedance.heycan.ui.base

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class PickerFragment : Fragment() {
    /**
     * Registered in the field initializer, during construction, before the fragment is added to
     * its activity.
     */
    val launcher = ActivityIntentLauncher().also { it.register(this) }
}

@RunWith(RobolectricTestRunner::class)
class ActivityIntentLauncherTest {

    @Test
    fun aFragmentGetsTheResultOfTheActivityItLaunched() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = PickerFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "picker").commitNow()

        var result: ActivityResult? = null
        fragment.launcher.launch(Intent(Intent.ACTION_GET_CONTENT)) { result = it }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("uri", "content://media/1"))

        assertEquals(Activity.RESULT_OK, result!!.resultCode)
        assertEquals("content://media/1", result!!.data!!.getStringExtra("uri"))
    }
}
