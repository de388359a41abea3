/*
 * Tests the notice fragment built with true, which shows a five-second countdown on its agree
 * button and a visible cancel button. It records agreement only when agree is pressed after the
 * countdown ends. Time is advanced on Robolectric's main looper by explicit amounts rather than by
 * waiting. The last test recreates a host activity to check that a restored notice is still
 * counting down.
 */
package com.bytedance.heycan.publish

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class KnownNoticeFragmentTest {

    @Test
    fun firstOriginalMarkWaitsFiveSecondsBeforeItCanBeAgreed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val notice = KnownNoticeFragment(true)
        notice.showIn(activity)
        // Running 100 ms of looper time processes the show; the label still reads 5, so no
        // countdown second has passed yet.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        val known = activity.findViewById<Button>(R.id.known_button)!!
        assertFalse(known.isEnabled)
        assertEquals("I understand (5)", known.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dont_known_button)!!.visibility)

        // After five seconds of looper time the button is enabled and the count suffix is gone.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(known.isEnabled)
        assertEquals("I understand", known.text.toString())

        known.performClick()
        // Another second lets the dismissal finish before isAdded is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(notice.agreed)
        assertFalse(notice.isAdded)
    }

    @Test
    fun cancellingTheTimedNoticeLeavesTheMarkUnagreed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val notice = KnownNoticeFragment(true)
        notice.showIn(activity)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        // Cancel dismisses the notice without setting agreed.
        activity.findViewById<View>(R.id.dont_known_button)!!.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(notice.agreed)
        assertFalse(notice.isAdded)
    }

    /**
     * Its content is a FrameLayout with id label_setting_fragment, giving the fragment a container
     * that exists again after recreate.
     */
    class PublishPage : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = R.id.label_setting_fragment })
        }
    }

    @Test
    fun aTimedNoticeTheSystemRecreatesStillCountsDown() {
        val controller = Robolectric.buildActivity(PublishPage::class.java).setup()
        // commitNow adds the fragment synchronously, so it is present before recreate.
        controller.get().supportFragmentManager.beginTransaction()
            .add(R.id.label_setting_fragment, KnownNoticeFragment(true)).commitNow()

        // recreate() destroys and rebuilds the activity; the restored notice must still show a
        // disabled agree button rather than being ready to agree.
        val activity = controller.recreate().get()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertFalse(activity.findViewById<Button>(R.id.known_button)!!.isEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dont_known_button)!!.visibility)
    }
}
