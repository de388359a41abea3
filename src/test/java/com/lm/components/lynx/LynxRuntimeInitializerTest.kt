/*
 * Checks that LynxRuntimeInitializer.init hands the host's video factory to LocalConfigHolder, so
 * viewProvider returns the very player the deps supplied. It also checks that isChannelAvailable
 * turns true once a file exists under filesDir/robo/feed. "robo" is the deviceModel in
 * TestLynxDependencies.
 */
package com.lm.components.lynx

import org.robolectric.RuntimeEnvironment
import com.bytedance.ies.xelement.LocalConfigHolder
import com.lm.components.lynx.video.LynxXelementVideoPlayer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LynxRuntimeInitializerTest {

    @Test
    fun initJoinsTheHostsPartsAndFindsDownloadedChannels() {
        val app = RuntimeEnvironment.getApplication()
        val deps = TestLynxDependencies(app)
        val player = LynxXelementVideoPlayer(app)
        deps.videoFactory = { player }

        LynxRuntimeInitializer.init(deps)

        // the host's video view is what the x-video element gets
        assertSame(player, LocalConfigHolder.getInstance().getLocalConfig().viewProvider(app))
        // a channel counts once its package lies under <filesDir>/<device model>/<channel>
        assertFalse(LynxRuntimeInitializer.isChannelAvailable("feed"))
        // mkdirs is needed because writeText does not create missing parent directories.
        File(app.filesDir, "robo/feed").mkdirs()
        File(app.filesDir, "robo/feed/template.js").writeText("page")
        assertTrue(LynxRuntimeInitializer.isChannelAvailable("feed"))
    }
}
