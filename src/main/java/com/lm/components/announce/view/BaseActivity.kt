/*
 * Provides a shared activity shell: a root layout with a fake status bar view and a base_container
 * that holds each subclass's content. onCreate places content from getContentView or, when that is
 * null, by inflating layoutId. It then picks which fake status bar to use, applies status bar
 * styling, calls handleIntent and finally initContentView. The status bar color is read from
 * AnnounceManager when the activity is constructed.
 */
package com.lm.components.announce.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import com.lm.components.announce.AnnounceManager
import com.lm.components.announce.d.StatusBarUtils

abstract class BaseActivity : AppCompatActivity() {
    private var statusBarHeight = -1
    private var fakeStatusBar: View? = null
    /**
     * True when the content layout supplies its own fake status bar, in which case the container
     * gets no top padding.
     */
    private var fakeStatusBarAttached = false

    val statusBarColor = AnnounceManager.instance.statusBarColor
    val initialStatusBarHeight = statusBarHeight

    protected abstract val layoutId: Int
    protected abstract fun initContentView(contentView: ViewGroup)

    open fun getContentView(): View? {
        return null
    }

    protected open fun handleIntent(intent: Intent?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity_root)
        fakeStatusBar = findViewById(R.id.id_fake_status_bar)
        getContentView()?.let {
            findViewById<FrameLayout>(R.id.base_container)!!.addView(it)
        } ?: run {
            layoutInflater.inflate(layoutId, findViewById<FrameLayout>(R.id.base_container)!!, true)
        }
        // A content layout with its own fake status bar replaces the root one
        findViewById<FrameLayout>(R.id.base_container)!!.findViewById<View>(
            R.id.id_fake_status_bar
        )?.let {
            fakeStatusBar?.visibility = View.GONE
            fakeStatusBar = it
            fakeStatusBarAttached = true
        }
        actionBar?.hide()
        setupStatusBar()
        handleIntent(intent)
        initContentView(findViewById(R.id.base_container)!!)
    }

    private fun setupStatusBar() {
        // When permissionCheckEnabled is set and light status bars are unsupported, the fake bar
        // is hidden and the transparent, full-screen, height and padding steps are all skipped.
        if (AnnounceManager.instance.permissionCheckEnabled) {
            if (!StatusBarUtils.supportsLightStatusBar()) {
                fakeStatusBar?.visibility = View.GONE
                return
            }
            StatusBarUtils.setStatusBarLightMode(
                this,
                AnnounceManager.instance.permissionCheckEnabled
            )
        }
        StatusBarUtils.setTransparentStatusBar(this)
        StatusBarUtils.setFullScreen(this)
        fakeStatusBar?.visibility = if (statusBarColor == Color.TRANSPARENT) View.GONE else View.VISIBLE
        fakeStatusBar?.setBackgroundColor(statusBarColor)
        // A transparent color gives height 0, so content starts at the very top of the screen; any
        // other color reserves the real status bar height.
        statusBarHeight = if (statusBarColor == Color.TRANSPARENT) 0 else {
            StatusBarUtils.getStatusBarHeight()
        }
        fakeStatusBar?.layoutParams?.height = statusBarHeight
        // Only the root fake bar sits outside the container, so only in that case is the container
        // pushed down by the bar height.
        if (!fakeStatusBarAttached) {
            findViewById<FrameLayout>(R.id.base_container)!!.setPadding(0, statusBarHeight, 0, 0)
        }
    }
}
