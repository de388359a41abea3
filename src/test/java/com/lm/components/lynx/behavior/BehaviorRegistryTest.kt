/*
 * Builds Lynx elements from BehaviorRegistry after LynxRuntimeInitializer.init with
 * TestLynxDependencies, and checks that each element uses what the host supplied. The x-video
 * element returns the factory's player, and image and inline-image loads go through the host
 * loader recorded in imageLoads. The fold view nests its header in the collapsing toolbar, and a
 * tab-bar item selects its tab. The fold and tab tests use profilePage, which takes its context
 * from a set-up AppCompatActivity rather than the bare application.
 */
package com.lm.components.lynx.behavior

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import com.bytedance.ies.xelement.viewpager.FoldToolbarLayout
import com.bytedance.ies.xelement.viewpager.childitem.LynxTabbarItem
import com.bytedance.ies.xelement.LynxVideoView
import com.bytedance.lynx.tasm.ui.imageloader.InlineImageShadowNode
import com.google.android.material.tabs.TabLayout
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.TestLynxDependencies
import com.lm.components.lynx.video.LynxXelementVideoPlayer
import com.lm.components.lynx.view.image.YxUIImage
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BehaviorRegistryTest {

    /** The registry's elements by name, and the context of a profile page on a plain activity. */
    private fun profilePage(): Pair<Map<String, Behavior>, LynxContext> {
        // setup() moves the activity through its create, start and resume steps, so its views can
        // be built from it.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        LynxRuntimeInitializer.init(TestLynxDependencies(activity.application))
        // associateBy keeps the last behavior when two share a name.
        return BehaviorRegistry.getBehaviors().associateBy { it.name } to LynxContext(activity, "heycan://lynxview?channel=profile")
    }

    @Test
    fun elementsAreMadeWithTheHostsViewsAndImageLoader() {
        val app = RuntimeEnvironment.getApplication()
        val deps = TestLynxDependencies(app)
        val player = LynxXelementVideoPlayer(app)
        deps.videoFactory = { player }
        LynxRuntimeInitializer.init(deps)

        val behaviors = BehaviorRegistry.getBehaviors().associateBy { it.name }
        // containsAll allows further elements beyond those listed.
        assertTrue(behaviors.keys.containsAll(listOf("image", "list", "x-video", "x-reveal-view", "x-scroll-view", "x-seekbar", "svg")))
        val context = LynxContext(app, "heycan://lynxview?channel=feed&bundle=template.js")

        // The cast checks the element's view is a LynxVideoView, and assertSame checks it is the
        // player from the factory.
        assertSame(player, behaviors.getValue("x-video").createUI(context).view as LynxVideoView)

        val image = behaviors.getValue("image").createUI(context) as YxUIImage
        image.setSrc("https://127.0.0.1/cover.png")
        // single() fails if setSrc started no load or more than one.
        assertEquals("https://127.0.0.1/cover.png", deps.imageLoads.single().first)
        // The drawable is the one the fake loader handed back inside loadImage.
        assertTrue((image.view as ImageView).drawable is ColorDrawable)
        // an emptied src leaves no image
        image.setSrc("")
        assertNull((image.view as ImageView).drawable)
    }

    @Test
    fun anInlineImageGivenItsSourceBeforeItIsMadeLoadsItOnceMade() {
        val app = RuntimeEnvironment.getApplication()
        val deps = TestLynxDependencies(app)
        LynxRuntimeInitializer.init(deps)
        BehaviorRegistry.getBehaviors()
        // laid out 10 x 8 before the text draws it
        val node = object : InlineImageShadowNode() {
            init {
                // Set in init, so the size is in place before setSource and createImage run.
                mStyle.width = 10f
                mStyle.height = 8f
            }
        }
        node.setContext(LynxContext(app, "heycan://lynxview?channel=feed"))
        node.setSource("https://127.0.0.1/face.png")
        // The source was set first, and exactly one load is expected once the image is made.
        node.createImage()
        assertEquals(listOf("https://127.0.0.1/face.png"), deps.imageLoads.map { it.first })
        // A null error means the load completed without failing.
        assertNull(node.error)
    }

    @Test
    fun theFoldViewFoldsItsHeaderAndScrollsTheRestBelow() {
        val (behaviors, context) = profilePage()

        val fold = behaviors.getValue("x-foldview").createUI(context)
        val header = behaviors.getValue("x-foldview-header").createUI(context)
        val pager = behaviors.getValue("x-viewpager").createUI(context)
        // Header at index 0 and pager at index 1.
        fold.insertChild(header, 0)
        fold.insertChild(pager, 1)

        val layout = fold.view as FoldToolbarLayout
        // The header ends up inside the toolbar found by id, while the pager sits directly in the
        // fold layout.
        assertSame(layout.findViewById(R.id.collapsing_toolbar_layout), header.view.parent)
        assertSame(layout, pager.view.parent)
    }

    @Test
    fun aTabbarItemSetToSelectSelectsItsTab() {
        val (behaviors, context) = profilePage()
        val tabs = behaviors.getValue("x-tabbar").createUI(context).view as TabLayout
        val item = behaviors.getValue("x-tabbar-item").createUI(context) as LynxTabbarItem
        // the bar hands the item its tab, the second of two
        tabs.addTab(tabs.newTab())
        item.tab = tabs.newTab().also { tabs.addTab(it) }
        item.setTabLayout(tabs)

        item.setSelect(true)
        // Position 1 is the item's tab, the second of the two.
        assertEquals(1, tabs.selectedTabPosition)
    }
}
