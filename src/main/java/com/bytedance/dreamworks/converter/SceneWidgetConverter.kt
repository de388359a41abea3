/*
 * Converts between a live SceneEditor's tracks and clips and a serializable Timeline, and to and
 * from a JSON string. toSceneWidget walks each editor track and each visible clip, records the
 * clip's source and stores its position and scale relative to the edit bounds; toSceneJson
 * serializes that Timeline. applySceneJson parses JSON into a Timeline and passes it to
 * applySceneWidget. applySceneWidget fits a track area of the saved aspect ratio into the window
 * and may reset the editor's edit bounds. It then rebuilds clips and tracks, sets the player range
 * on the main thread, and rescales text template clips after a render.
 */
package com.bytedance.dreamworks.converter

import android.graphics.PointF
import android.graphics.RectF
import android.util.Size
import android.util.SizeF
import com.bytedance.dreamworks.SceneEditor
import com.bytedance.dreamworks.Track
import com.bytedance.dreamworks.timeline.BaseClip
import com.bytedance.dreamworks.timeline.Clip
import com.bytedance.dreamworks.timeline.GifClip2
import com.bytedance.dreamworks.timeline.ImageClip2
import com.bytedance.dreamworks.timeline.TextTemplateClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import com.bytedance.dreamworks.timeline.VideoClip2
import com.bytedance.dreamworks.cache.DurationCache
import com.bytedance.dreamworks.element.ClipLifecycle
import com.bytedance.dreamworks.element.GifClip
import com.bytedance.dreamworks.element.ImageClip
import com.bytedance.dreamworks.element.TextTemplateClip
import com.bytedance.dreamworks.element.VideoClip
import com.bytedance.dreamworks.element.VisibleClip
import com.bytedance.heycan.diff.toSize
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.thread.runOnMainThread
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.max

/**
 * Holds no state; each call reads and writes only the editor and timeline passed to it.
 */
object SceneWidgetConverter
{

    // Clips whose getBoundingBox returns null are left out of their saved track, but that track is
    // still added, so the saved track count matches the editor's.
    fun toSceneWidget(sceneEditor: SceneEditor): Timeline
    {
        val timeline = Timeline()

        var bounds = sceneEditor.editBounds ?: RectF(0f, 0f, sceneEditor.windowSize.width.toFloat(), sceneEditor.windowSize.height.toFloat())
        // The ratio falls back to the whole window when no edit bounds are set, e.g. a 1080x1920
        // window gives 1080 / 1920 = 0.5625.
        timeline.ratio = bounds.width() / bounds.height()

        // start timeline save
        sceneEditor.tracks.forEach { track ->
            val savedTrack = Track2()
            // Any clip that is not a VisibleClip, or is a VisibleClip of a kind not matched below,
            // throws and aborts the whole conversion.
            track.clips.forEach { clip ->
                if (clip !is VisibleClip) throw IllegalArgumentException("")

                // Only the media path or the text data is copied here; geometry and timing are
                // filled in below.
                val savedClip: Clip = when (clip)
                {
                    is ImageClip ->
                    {
                        val clipData = ImageClip2()
                        clipData.path = clip.path
                        clipData
                    }
                    is GifClip ->
                    {
                        val clipData = GifClip2()
                        clipData.path = clip.path
                        clipData
                    }
                    is VideoClip ->
                    {
                        val clipData = VideoClip2()
                        clipData.path = clip.path
                        clipData
                    }
                    is TextTemplateClip ->
                    {
                        val clipData = TextTemplateClip2()
                        clipData.textData = clip.textData
                        clipData
                    }
                    else -> throw IllegalArgumentException("")
                }

                // Smart-casts savedClip so the fields below can be set. A Clip that is not a BaseClip
                // throws here.
                savedClip as BaseClip

                val boundingBox = clip.getBoundingBox()
                if (boundingBox != null)
                {
                    // A uniform scale is the larger of the box's width and height fractions of the
                    // bounds, e.g. a 540x480 box in 1080x1920 bounds gives max(0.5, 0.25) = 0.5.
                    val scale = maxOf(boundingBox.width / bounds.width(), boundingBox.height / bounds.height())
                    savedClip.scaleX = scale
                    savedClip.scaleY = scale
                    savedClip.rotation = clip.rotation

                    // Position is the box center's offset from the bounds center, as a fraction of
                    // the bounds size: a center at the bounds center gives 0, a center on the
                    // right edge gives 0.5.
                    savedClip.x = (boundingBox.center.x - bounds.left - bounds.width() / 2) / bounds.width()
                    savedClip.y = (boundingBox.center.y - bounds.top - bounds.height() / 2) / bounds.height()

                    savedClip.startTimeMs = clip.startTimeMs
                    // Text template clips instead store their center measured from the bounds'
                    // top-left corner, e.g. center (540, 960) in bounds (0, 0, 1080, 1920) gives
                    // 0.5, 0.5, and width fraction as scale; applySceneWidget reads text clips
                    // back in this form.
                    if (clip is TextTemplateClip)
                    {
                        savedClip.x = (boundingBox.center.x - bounds.left) / bounds.width()
                        savedClip.y = (boundingBox.center.y - bounds.top) / bounds.height()
                        savedClip.scaleX = boundingBox.width / bounds.width()
                        savedClip.scaleY = boundingBox.width / bounds.width()
                    }

                    savedTrack.clips.add(savedClip)
                }
            }

            timeline.tracks.add(savedTrack)
        }
        // The play range is read from the player after all tracks are converted.
        timeline.begin = sceneEditor.player.getBeginPosition()
        timeline.end = sceneEditor.player.getEndPosition()

        return timeline
    }

    // Throws in the same cases as toSceneWidget.
    fun toSceneJson(sceneEditor: SceneEditor): String
    {
        return toSceneWidget(sceneEditor).toJson().toString()
    }

    // Appends each rebuilt track to the editor through addTrack. Wherever sceneEditor.hasRelease
    // is found true, the whole method returns, leaving tracks added so far in place and skipping
    // the play range and text rescaling.
    fun applySceneWidget(sceneEditor: SceneEditor, sceneWidget: Timeline, useDecodePlayer: Boolean, resetBounds: Boolean)
    {
        // 剪辑比例和编辑区域比例不相同，以短的边为准（以宽带准换逻辑为例，高度为按比例缩放）
        val ratio = sceneWidget.ratio
        // trackSize is the largest rectangle of the saved ratio that fits the window. Window
        // 1080x1920 (0.5625) with ratio 1: 0.5625 > 1 is false, so the size is 1080x1080. Window
        // 1920x1080 (1.78) with ratio 1: the first branch gives 1080x1080.
        val trackSize: SizeF = if (sceneEditor.windowSize.width.toFloat() / sceneEditor.windowSize.height > ratio)
        {
            val height = sceneEditor.windowSize.height.toFloat()
            if (height.isNaN()) return
            SizeF(sceneEditor.windowSize.width.toFloat(), height)
            SizeF(sceneEditor.windowSize.height * ratio, height)
        }
        else
        {
            val height = sceneEditor.windowSize.width / ratio
            // A window width of 0 with a ratio of 0 gives 0 / 0 = NaN, and the restore is
            // abandoned before anything is changed.
            if (height.isNaN()) return
            SizeF(sceneEditor.windowSize.width.toFloat(), height)
        }

        // Centers trackSize in the window, e.g. a 1080x1920 window with trackSize 1080x1080 gives
        // bounds (0, 420, 1080, 1500). max(0, ...) keeps left and top from going negative.
        if (resetBounds)
        {
            if (sceneEditor.hasRelease)
            {
                return
            }
            //更新editor的bounds
            sceneEditor.editBounds = (
                RectF(
                    max(0f, (sceneEditor.windowSize.width - trackSize.width) / 2),
                    max(0f, (sceneEditor.windowSize.height - trackSize.height) / 2),
                    trackSize.width + max(0f, (sceneEditor.windowSize.width - trackSize.width) / 2),
                    trackSize.height + max(0f, (sceneEditor.windowSize.height - trackSize.height) / 2)
                )
            )
        }

        // One editor Track is built per saved track, from its first clip that is built
        // successfully; a saved track with no buildable clip adds nothing.
        sceneWidget.tracks.forEach { savedTrack ->
            var newTrack: Track? = null
            savedTrack.clips.forEach { clip ->
                if (clip is BaseClip)
                {
                    // mediaSize stays 0x0 for text templates, which do not use it.
                    var mediaSize = Size(0, 0)
                    val clipWrapper: ClipLifecycle
                    when (clip)
                    {
                        is ImageClip2 ->
                        {
                            // The return below is a non-local return from the inline forEach
                            // lambdas, so it ends applySceneWidget itself, not just this clip.
                            mediaSize = ImageUtils.getImageSize(clip.path)
                            if (sceneEditor.hasRelease)
                            {
                                return
                            }
                            try
                            {
                                clipWrapper = ImageClip(sceneEditor, clip.path)
                            }
                            catch (e: IllegalStateException)
                            {
                                // Only this clip is skipped; the remaining clips, tracks, the play
                                // range and text rescaling are still applied.
                                return@forEach
                            }
                        }
                        is VideoClip2 ->
                        {
                            mediaSize = VideoUtil.getVideoSize(clip.path)
                            if (sceneEditor.hasRelease)
                            {
                                return
                            }
                            //VideoClip创建时可能会抛异常
                            try
                            {
                                // Duration and size are read from the file. onAttach runs only if
                                // the editor is already prepared, while prepareDecoder always
                                // runs. Exceptions other than IllegalStateException propagate out
                                // of the method.
                                clipWrapper = VideoClip(sceneEditor, clip.path, VideoUtil.getDuration(clip.path).toInt(), VideoUtil.getVideoSize(clip.path), useDecodePlayer).apply {
                                    if (sceneEditor.isPrepared)
                                    {
                                        this.onAttach()
                                    }
                                    this.prepareDecoder()
                                }
                            }
                            catch (e: IllegalStateException)
                            {
                                return@forEach
                            }
                        }
                        is GifClip2 ->
                        {
                            mediaSize = ImageUtils.getImageSize(clip.path)
                            if (sceneEditor.hasRelease)
                            {
                                return
                            }
                            try
                            {
                                // GIF duration comes from DurationCache rather than from the file.
                                clipWrapper = GifClip(sceneEditor, clip.path, DurationCache.getDuration(clip.path).toInt())
                            }
                            catch (e: IllegalStateException)
                            {
                                return@forEach
                            }
                        }
                        is TextTemplateClip2 ->
                        {
                            // A text template clip without text data is skipped.
                            val textJson = clip.textData ?: return@forEach
                            if (sceneEditor.hasRelease)
                            {
                                return
                            }
                            //TextTemplateClip可能会抛异常
                            try
                            {
                                clipWrapper = TextTemplateClip(sceneEditor, textJson)
                            }
                            catch (e: java.lang.IllegalStateException)
                            {
                                return@forEach
                            }
                        }
                        else -> return@forEach
                    }

                    // Text clips are placed from the top-left fractions written by toSceneWidget:
                    // bounds (0, 420, 1080, 1500) with x = y = 0.5 gives (540, 960). With no edit
                    // bounds, an empty RectF gives (0, 0).
                    if (clipWrapper is TextTemplateClip)
                    {
                        clipWrapper.x = 0f
                        clipWrapper.y = 0f
                        clipWrapper.anchorPoint = PointF(0.5f, 0.5f)
                        clipWrapper.rotation = clip.rotation

                        // The tag keeps the saved clip so that the final pass can read its scaleX.
                        clipWrapper.tag = clip

                        val bounds = sceneEditor.editBounds ?: RectF()
                        clipWrapper.x = bounds.left + bounds.width() * clip.x
                        clipWrapper.y = bounds.top + bounds.height() * clip.y

                        clipWrapper.duration = sceneWidget.begin
                        clipWrapper.startTimeMs = clip.startTimeMs
                    }
                    else if (clipWrapper is VisibleClip)
                    {
                        val videoRatio = mediaSize.width.toFloat() / mediaSize.height

                        //视频缩放，按长边
                        val clipSize = if (ratio > videoRatio)
                        {
                            SizeF(trackSize.height * videoRatio, trackSize.height)
                        }
                        else
                        {
                            SizeF(trackSize.width, trackSize.width / videoRatio)
                        }

                        // The unscaled size is set before the anchor and the scale, so the saved
                        // scale applies around the center of this size.
                        clipWrapper.bounds = RectF(0f, 0f, clipSize.width, clipSize.height)
                        clipWrapper.x = 0f
                        clipWrapper.y = 0f
                        clipWrapper.anchorPoint = PointF(0.5f, 0.5f) //设置锚点到中心，方面设置偏移和旋转

                        //先缩放，再重置旋转
                        clipWrapper.scaleX = clip.scaleX
                        clipWrapper.scaleY = clip.scaleY
                        clipWrapper.rotation = clip.rotation

                        // clip.x and clip.y are the center-relative fractions from toSceneWidget,
                        // scaled here by trackSize. Window 1080 wide, clip 1080 wide and clip.x
                        // 0.25 gives 0 + 270 = 270.
                        clipWrapper.x = (sceneEditor.windowSize.width - clipSize.width) / 2 + trackSize.width * clip.x
                        clipWrapper.y = (sceneEditor.windowSize.height - clipSize.height) / 2 + trackSize.height * clip.y

                        // Of the clips handled in this branch, only image clips get their start
                        // time restored here.
                        if (clipWrapper is ImageClip)
                        {
                            clipWrapper.startTimeMs = clip.startTimeMs
                        }
                    }

                    // The first built clip creates the Track; later ones are appended in saved
                    // order.
                    if (newTrack == null)
                    {
                        newTrack = Track(clipWrapper)
                    }
                    else
                    {
                        newTrack!!.addClip(clipWrapper)
                    }
                }
            }

            if (newTrack != null)
            {
                sceneEditor.addTrack(newTrack!!)
            }
        }

        // The range is copied into locals and applied inside runOnMainThread, followed by a seek
        // to the start.
        val begin = sceneWidget.begin
        val end = sceneWidget.end
        runOnMainThread {
            sceneEditor.player.setBeginPosition(begin)
            sceneEditor.player.setEndPosition(end)
            sceneEditor.player.seekTo(begin)
        }

        // Only text clips whose tag is a BaseClip are rescaled below; this method sets such a tag
        // on each text clip it builds.
        val textTemplateClipList = sceneEditor.findClips(TextTemplateClip::class.java)
        // The size falls back to the window when no edit bounds are set.
        val bounds: SizeF = sceneEditor.editBounds?.toSize() ?: SizeF(sceneEditor.windowSize.width.toFloat(), sceneEditor.windowSize.height.toFloat())

        // A render is done first, only when text clips exist, before their bounding boxes are read
        // below.
        if (textTemplateClipList.isNotEmpty())
        {
            sceneEditor.render()
        }

        textTemplateClipList.forEach { textTemplateClip ->
            val oldClip = textTemplateClip.tag as? BaseClip
            if (oldClip != null) textTemplateClip.apply {
                val boundingBox = textTemplateClip.getBoundingBox()
                if (boundingBox != null)
                {
                    // The saved width fraction is turned back into a scale against the current box
                    // width. Saved 0.5, bounds 1080 wide and a box 270 wide gives 0.5 * 1080 / 270
                    // = 2.
                    val scale = oldClip.scaleX * bounds.width / boundingBox.width
                    scaleX = scale
                    scaleY = scale
                }
            }
        }
    }

    // A JSONException thrown anywhere in the block ends the call without a result or a report; any
    // other exception propagates.
    fun applySceneJson(sceneEditor: SceneEditor, json: String, useDecodePlayer: Boolean, resetBounds: Boolean)
    {
        try
        {
            val jsonObject = JSONObject(json)
            val timeline = Timeline()
            timeline.fromJson(jsonObject)
            applySceneWidget(sceneEditor, timeline, useDecodePlayer, resetBounds)
        }
        catch (e: JSONException)
        {
        }
    }
}
