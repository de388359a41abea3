/*
 * Tests the audio editor screen with shadowed media players and with editor hooks set through
 * EditorConfig. Wave data comes back through a post to the main looper, so each test idles the
 * looper before acting on the screen. The first test checks that the finish button, and the close
 * button's dialog, both hand back the imported range under the result key. The second checks that
 * waves arriving while the player prepares leave it unstarted, and that it plays once prepared.
 */
package com.bytedance.heycan.editor

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.effect.Wave2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioEditorActivityTest {

    @Test
    fun finishReturnsTheTrimmedRangeAndBackAsksFirst() {
        val app = RuntimeEnvironment.getApplication()
        val audio = File(app.cacheDir, "voice.m4a").apply { writeBytes(ByteArray(32)) }
        // The shadow reports an 8000 ms track that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.path), ShadowMediaPlayer.MediaInfo(8_000, 0))
        val asked = ArrayList<String>()
        val dialogs = ArrayList<String>()
        // The hook makes 81 waves, the i-th built from i % 7 and i * 100, so the second values run
        // from 0 to 8000 and match the track's length; each path asked for is recorded.
        EditorConfig.begin(app)
            .withExtractWaveAsync { path, _, callback ->
                asked.add(path)
                // the waves arrive later, as from the host's extractor thread
                Handler(Looper.getMainLooper()).post { callback((0..80).map { Wave2(it % 7, it * 100L) }) }
            }
            .withShowConfirmDialog { _, title, _, _, _, _, onConfirm ->
                dialogs.add(title)
                // Runs the dialog's last callback straight away, which the second activity below
                // must treat as leaving with the range.
                onConfirm()
            }
            .reportEvents()

        // The result comes back under the extra named by result_key, and import_param is the range
        // the screen starts with.
        val intent = Intent(app, AudioEditorActivity::class.java)
            .putExtra("path", audio.path)
            .putExtra("result_key", "audio_range")
            .putExtra("import_param", "{\"begin\":1000,\"end\":5000}")
        val activity = Robolectric.buildActivity(AudioEditorActivity::class.java, intent).setup().get()
        // Runs the posted callback, so the screen has its waves before any click.
        shadowOf(Looper.getMainLooper()).idle()
        // Extraction was asked for once, for the file given as path.
        assertEquals(listOf(audio.path), asked)

        activity.findViewById<View>(R.id.edit_finish_button)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val range = JSONObject(shadowOf(activity).resultIntent.getStringExtra("audio_range")!!)
        assertEquals(1000L, range.getLong("begin"))
        // Nothing was trimmed, so the range handed back equals the imported 1000 to 5000.
        assertEquals(5000L, range.getLong("end"))

        // back goes through the confirm dialog, whose confirm returns the same range
        val second = Robolectric.buildActivity(AudioEditorActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        second.findViewById<View>(R.id.close)!!.performClick()
        // Only this close asked, since the finish button above returned without a dialog.
        assertEquals(listOf(app.getString(R.string.editor_back_tips)), dialogs)
        assertTrue(second.isFinishing)
        assertEquals(5000L, JSONObject(shadowOf(second).resultIntent.getStringExtra("audio_range")!!).getLong("end"))
    }

    @Test
    fun theWavesComingBeforeThePlayerIsPreparedLeaveItToPlayOnceItIs() {
        val app = RuntimeEnvironment.getApplication()
        val audio = File(app.cacheDir, "long.m4a").apply { writeBytes(ByteArray(32)) }
        // the phone's player takes half a second to prepare, and fails a call made too early
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.path), ShadowMediaPlayer.MediaInfo(8_000, 500))
        // Every player created gets EMULATE, so a call made in a wrong state is handled as on a
        // device rather than ignored; players collects them for the state check.
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow ->
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
            players.add(shadow)
        }
        // There is no dialog hook here, and the waves arrive through the same main-looper post as
        // above.
        EditorConfig.begin(app)
            .withExtractWaveAsync { _, _, callback ->
                Handler(Looper.getMainLooper()).post { callback((0..80).map { Wave2(it % 7, it * 100L) }) }
            }
            .reportEvents()

        val activity = Robolectric.buildActivity(AudioEditorActivity::class.java,
            Intent(app, AudioEditorActivity::class.java).putExtra("path", audio.path)).setup().get()
        // the waves are in while the player still prepares: it is not started, so it does not fail
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // 200 ms falls short of the 500 ms preparation, so the one player created is still
        // preparing even though the waves have arrived.
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.single().state)
        // One more second passes the preparation, so the tap on the cover can start playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.iv_audio_cover)!!.performClick()
        assertTrue(activity.player!!.isPlaying())
    }
}
