/*
 * Places one text-template clip on a scene editor and handles the selection border and corner
 * buttons drawn around it. addTextClip or bindClip must run first, because they assign the
 * lateinit clip, textData and track and clear released. Once removeTrack sets released, every
 * mutator returns early. Template data flows from the effect's path (unzipped into the files
 * directory if it is an archive) into textData through updateTemplate, and loadTemplate reads the
 * animation duration from the template folder. Each change to position, scale, rotation or text
 * recomputes the padded, rotated bounding box through textBound and passes it to updateBound,
 * which keeps the border and buttons in step with the clip.
 */
package com.bytedance.heycan.editor.view.text

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SizeF
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.Track
import com.bytedance.dreamworks.element.TextTemplateClip
import com.bytedance.dreamworks.element.VisibleClip
import com.bytedance.dreamworks.model.DWCreationTextTemplateData
import com.bytedance.dreamworks.model.TextTemplateTitleData
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.MediaEditorActivity
import com.bytedance.heycan.editor.j.AssetUnzipper
import com.bytedance.heycan.editor.effect.DownloadStatus2
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.effect.EditorItem
import com.bytedance.heycan.editor.view.ScaleRotateListener
import com.bytedance.heycan.editor.view.TextEventDistributorView
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.GeometryUtils
import com.bytedance.heycan.util.launchCoroutine
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.util.switchContext
import kotlinx.coroutines.Job
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.math.max
import kotlin.math.min

/**
 * Implements ScaleRotateListener, so gesture code can drive the clip through zoomBy, zoomTo, panBy
 * and moveTo, as well as through the view's own touch handling.
 */
class TextTemplateView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    ElementBorderView(context, attributeSet), ScaleRotateListener {

    lateinit var clip: TextTemplateClip
    lateinit var textData: DWCreationTextTemplateData
    lateinit var track: Track
    /**
     * Set by removeTrack and cleared by addTextClip and bindClip. While it is true, getters return
     * zero or empty values and mutators do nothing, so the clip and track are left alone after
     * removal.
     */
    var released = false

    /**
     * Supplies the template path, id and title. When it is null, textTemplatePath falls back to
     * the bundled default template.
     */
    var effect: EditorItem? = null

    private val defText by lazy { context.getString(R.string.editor_default_text) }
    /**
     * Gates the text getter, which returns "" until this is true. updateText sets it for non-empty
     * input, bindClip forces it to true, and switchEffect carries it over.
     */
    var hasCustomText = false
    var keepRatio = false
    /**
     * Area that panBy clamps the clip centre to, widened on each side by half the view size minus
     * BUTTON_RADIUS.
     */
    val maxBound = RectF()
    /**
     * Snapshot written by saveOriginScale. applyBound scales from this snapshot rather than from
     * the current scale, so repeated calls do not compound.
     */
    var originScaleX = 0f
        private set
    var originScaleY = 0f
        private set
    /**
     * Fractions of the new bound's width and height at which applyBound puts the clip centre; for
     * example, 0.5 and 0.5 place it in the middle.
     */
    var relativeX = 0f
    var relativeY = 0f

    /**
     * Distance from the view centre to the finger at the previous rotate step. It is the
     * denominator of the next scale factor.
     */
    private var touchDistance = 0f
    /**
     * Set by hitTestButton on ACTION_DOWN: 0 is delete, 1 is edit, 2 is copy, 3 is
     * rotate-and-scale, and -1 means no button was hit.
     */
    private var activeButton = -1
    /**
     * True while a press on buttons 0 to 2 can still count as a click. It is cleared once the
     * finger moves more than 0.5 px.
     */
    private var buttonMode = false
    /**
     * Growth and shrink limits that each zoomBy computes at its end and the next zoomBy call
     * checks.
     */
    private var smallWidth = true
    private var scaleXEnabled = true
    private var smallHeight = true
    private var scaleYEnabled = true

    private var rotating = false
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var rotated = false

    /**
     * Angle that calcRotation subtracts, so the handle's own angle around the centre does not
     * count as clip rotation.
     */
    private var rotateOffset = 0f
    /**
     * Duration in milliseconds. parseDuration sets it to 0 when no child of the template has anims
     * or when parsing fails.
     */
    var templateAnimDuration = 0
        private set

    /**
     * Parent view that handles delete, edit and copy and snaps angles. When the parent is of
     * another type, this is null and those actions are skipped.
     */
    private val distributor: TextEventDistributorView?
        get() = parent as? TextEventDistributorView

    /**
     * Recomputed on every read, so an archive effect is unzipped again each time this property is
     * read.
     */
    private val textTemplatePath: String
        get() {
            return effect?.let {
                val filePath = it.filePath
                val zip = File(filePath)
                if (zip.isDirectory) {
                    return@let filePath
                }
                if (zip.isFile) {
                    // Takes everything from the last separator onward, so the separator is kept;
                    // for example, "/x/abc.zip" gives "/abc.zip-temp" as the folder name under
                    // filesDir.
                    val tempDirName = "${filePath.substring(filePath.lastIndexOf(File.separator))}-temp"
                    val tempDirPath = "${context.filesDir.absolutePath}${File.separator}$tempDirName${File.separator}"
                    AssetUnzipper.unzip(filePath, tempDirPath)
                    val tempDir = File(tempDirPath)
                    // The unzip counts as successful whenever the folder exists afterwards, so a
                    // folder left over from an earlier unzip also counts.
                    return@let if (tempDir.exists() && tempDir.isDirectory) {
                        tempDirPath
                    } else {
                        EditorConfig.toast.invoke(context, context.getString(R.string.editor_unzip_fail))
                        defaultTextTemplatePath
                    }
                } else {
                    // The path is neither a directory nor a file, for example because it does not
                    // exist. The user sees a toast and the code falls through to the default
                    // template.
                    EditorConfig.toast.invoke(context, context.getString(R.string.editor_effect_error))
                }
                return@let defaultTextTemplatePath
            } ?: defaultTextTemplatePath
        }

    private val defaultTextTemplatePath: String
        get() {
            // Unpacks the bundled "default_template" asset under filesDir and returns the path
            // that AssetUnzipper gives back.
            return AssetUnzipper.unzipAsset(context, "${context.filesDir.absolutePath}", "default_template")
        }

    /**
     * Starts from the clip's four corners and pushes them outward by 12 dp along the clip's
     * vertical axis and 20 dp along its horizontal axis, turned by clip.rotation. At rotation 0,
     * dx is 0 and dy is 12 dp, so the lower corners move down and the upper corners move up. Then
     * dx1 is 20 dp and dy1 is 0, so the right corners move right and the left corners move left.
     * Returns null when the clip has no bounding box.
     */
    private val paddingTextBoundingBoxPoint: VisibleClip.BoundingBoxPoint?
        get() {
            val textBoundingBoxPoint = clip.getBoundingBox() ?: return null

            val deltaV = 20.dp()
            val deltaH = 12.dp()
            // Converts degrees to radians for Math.sin and Math.cos.
            val angle = clip.rotation.toDouble() * Math.PI / 180.0
            val dx = (Math.sin(angle) * deltaH).toFloat()
            val dy = (Math.cos(angle) * deltaH).toFloat()

            textBoundingBoxPoint.run {
                // 下左、下右、上左、上右
                // 水平
                ld.set(ld.x + dx, ld.y + dy)
                rd.set(rd.x + dx, rd.y + dy)
                lu.set(lu.x - dx, lu.y - dy)
                ru.set(ru.x - dx, ru.y - dy)
                // 垂直
                dx.let {
                    val dx1 = (Math.cos(angle) * deltaV).toFloat()
                    val dy1 = (Math.sin(angle) * deltaV).toFloat()
                    ru.set(ru.x + dx1, ru.y - dy1)
                    rd.set(rd.x + dx1, rd.y - dy1)
                    lu.set(lu.x - dx1, lu.y + dy1)
                    ld.set(ld.x - dx1, ld.y + dy1)
                }
            }
            return textBoundingBoxPoint
        }

    /**
     * Each read recomputes the box from the clip's current transform.
     */
    private val saveTextBoundingBoxPoint: VisibleClip.BoundingBoxPoint?
        get() = paddingTextBoundingBoxPoint

    /**
     * Returns the first title only when the view is live, the user has supplied text, and that
     * text differs from the placeholder. If the user types exactly the placeholder, this returns
     * "".
     */
    val text: String
        get() {
            if (!released && hasCustomText) {
                if (defText != textData.textTemplateTitleData[0].text) {
                    return textData.textTemplateTitleData[0].text
                }
            }
            return ""
        }

    fun getRotateOffset(): Float = rotateOffset

    fun addTextClip(
        sceneEditor: SceneEditView,
        text: String,
        x: Float,
        y: Float,
        scaleX: Float,
        scaleY: Float,
        rotation: Float,
        startTimeMs: Int,
        hasCustomText: Boolean,
        keepRatio: Boolean,
        maxBound: RectF,
        effect: EditorItem?,
        callback: (() -> Unit)?
    ): Job {
        // Runs in a coroutine. updateTemplate, which may unzip, runs inside switchContext; then
        // the duration is read, the clip is built, wrapped in a Track and added. clip and track
        // are assigned only at that point, so callers should wait for callback before using them.
        // The report casts context to LifecycleOwner.
        return launchCoroutine {
            val time = System.currentTimeMillis()
            this@TextTemplateView.effect = effect
            switchContext {
                updateTemplate(text)
            }
            // loadTemplate runs on the path that updateTemplate has just resolved.
            loadTemplate(textData.path)
            clip = TextTemplateClip(sceneEditor, textData).apply {
                // A centred anchor matches panBy, which clamps the clip's x and y as a centre, and
                // applyBound, which places the centre at a relative point.
                anchorPoint = PointF(0.5f, 0.5f)
                this.x = x
                this.y = y
                this.scaleX = scaleX
                this.scaleY = scaleY
                this.rotation = rotation
                this.startTimeMs = startTimeMs
            }
            track = Track(clip)
            sceneEditor.addTrack(track)
            // released is cleared only after the track is added, so calls made while the coroutine
            // runs remain no-ops.
            released = false
            this@TextTemplateView.hasCustomText = hasCustomText
            this@TextTemplateView.keepRatio = keepRatio
            this@TextTemplateView.maxBound.set(maxBound)
            callback?.invoke()
            ReportManager.reportEventWithData(
                "tech_add_text_template_cost",
                mapOf(
                    "cost_time" to System.currentTimeMillis() - time,
                    "effect_id" to (effect?.id ?: 0),
                    "effect_name" to (effect?.title ?: "default")
                ),
                context as LifecycleOwner
            )
        }
    }

    /**
     * Adopts an existing clip and its track without adding anything to the scene. effect becomes a
     * ClipEffect that reads from clip.textData, and hasCustomText is forced to true.
     */
    fun bindClip(sceneEditor: SceneEditView, keepRatio: Boolean, maxBound: RectF, clip: TextTemplateClip) {
        this.textData = clip.textData
        this.clip = clip
        this.track = clip.track
        this.effect = ClipEffect(clip)
        released = false
        loadTemplate(clip.textData.path)
        hasCustomText = true
        this.keepRatio = keepRatio
        this.maxBound.set(maxBound)
    }

    /**
     * Empty input shows the placeholder but leaves hasCustomText as it was. After that, the text
     * getter returns "", because the title now equals defText.
     */
    fun updateText(text: String) {
        if (released) return
        var displayText = text
        if (text.isEmpty()) {
            displayText = defText
        }
        textData.textTemplateTitleData[0].text = displayText
        clip.updateTextData(textData)
        clip.invalidate()
        // New text changes the clip's size, so the border box is recomputed.
        updateBound(textBound)
        if (text.isNotEmpty()) {
            hasCustomText = true
        }
    }

    /**
     * Removes the current track, which sets released, then rebuilds the clip under the new effect
     * with the same text, transform, start time and flags. The bound update, callback and report
     * run only after the new clip is added, which happens after this method has returned.
     */
    fun switchEffect(sceneEditor: SceneEditView, effect: EditorItem, callback: () -> Unit) {
        if (released) return
        val time = System.currentTimeMillis()
        removeTrack(sceneEditor)
        addTextClip(
            sceneEditor,
            textData.textTemplateTitleData[0].text,
            clip.x,
            clip.y,
            clip.scaleX,
            clip.scaleY,
            clip.rotation,
            clip.startTimeMs,
            hasCustomText,
            keepRatio,
            maxBound,
            effect
        ) {
            updateBound(textBound)
            callback()
            ReportManager.reportEventWithData(
                "tech_switch_text_template_cost",
                mapOf(
                    "cost_time" to System.currentTimeMillis() - time,
                    "effect_id" to (effect.id ?: 0),
                    "effect_name" to effect.title
                ),
                context as LifecycleOwner
            )
        }
    }

    /**
     * A second call does nothing, so the track is removed from the scene at most once.
     */
    fun removeTrack(sceneEditor: SceneEditView) {
        if (released) return
        released = true
        sceneEditor.removeTrack(track)
    }

    fun setSelectedStatus(selected: Boolean) {
        if (released) return
        isSelected = selected
        invalidate()
    }

    /**
     * Passing 0 recomputes the offset from the current padded right-bottom corner. rotateOffset is
     * zeroed first, so calcRotation returns the raw angle of that corner. For example, a corner at
     * 45° with clip rotation 0 gives an offset of 45, and a later drag to 135° yields a rotation
     * of 90. If there is no bounding box, the offset stays 0; any other value is stored as given.
     */
    fun setRotateOffset(value: Float) {
        if (released) return
        if (value == 0f) {
            rotateOffset = 0f
            saveTextBoundingBoxPoint?.let {
                rotateOffset = calcRotation(it.rd) - textRotation
                return
            }
        }
        rotateOffset = value
    }

    fun saveOriginScale() {
        if (released) return
        originScaleX = clip.scaleX
        originScaleY = clip.scaleY
    }

    /**
     * Places the clip inside a container that has been resized. Position always follows relativeX
     * and relativeY. Scale is originScale times the smaller axis ratio, and it is applied only
     * when that ratio is at most 1. For example, going from 1000x500 to 800x500 gives 0.8, so an
     * original scale of 2 becomes 1.6. A container that grows leaves the scale unchanged.
     */
    fun applyBound(new: RectF, old: RectF) {
        if (released) return
        clip.x = new.left + new.width() * relativeX
        clip.y = new.top + new.height() * relativeY
        val sx = new.width() / old.width()
        val sy = new.height() / old.height()
        val scale = min(sx, sy)
        if (scale <= 1) {
            clip.scaleX = originScaleX * scale
            clip.scaleY = originScaleY * scale
            invalidate()
        }
    }

    /**
     * Hides or shows the clip and its border together.
     */
    fun setDrawBound(visible: Boolean) {
        if (released) return
        clip.visible = visible
        needDrawBound = visible
    }

    /**
     * Axis-aligned box around the padded corners, widened by BUTTON_RADIUS plus a 1 dp border so
     * the corner buttons fit. As a side effect, it passes the corners to setCornerPoints relative
     * to that box's top-left and shifted by BUTTON_RADIUS; hitTestButton later reads these points.
     * When released, it returns an empty rect. When the clip has no box, it returns clip.bounds
     * and the corners are not updated.
     */
    val textBound: RectF
        get() {
            if (released) return RectF(0f, 0f, 0f, 0f)
            val boundingBox = saveTextBoundingBoxPoint ?: return clip.bounds
            var l = Float.MAX_VALUE
            var t = Float.MAX_VALUE
            var r = Float.MIN_VALUE
            var b = Float.MIN_VALUE
            // Indexes 0 to 3 visit the upper-left, lower-left, upper-right and lower-right corners
            // to find the extremes.
            for (i in 0..3) {
                val it = when (i) {
                    0 -> boundingBox.lu
                    1 -> boundingBox.ld
                    2 -> boundingBox.ru
                    else -> boundingBox.rd
                }
                l = min(l, it.x)
                t = min(t, it.y)
                r = max(r, it.x)
                b = max(b, it.y)
            }
            setCornerPoints(
                PointF(
                    boundingBox.lu.x - l + BUTTON_RADIUS,
                    boundingBox.lu.y - t + BUTTON_RADIUS
                ),
                PointF(
                    boundingBox.ld.x - l + BUTTON_RADIUS,
                    boundingBox.ld.y - t + BUTTON_RADIUS
                ),
                PointF(
                    boundingBox.ru.x - l + BUTTON_RADIUS,
                    boundingBox.ru.y - t + BUTTON_RADIUS
                ),
                PointF(
                    boundingBox.rd.x - l + BUTTON_RADIUS,
                    boundingBox.rd.y - t + BUTTON_RADIUS
                )
            )
            val border = 1.dp().toFloat()
            return RectF(
                l - BUTTON_RADIUS - border,
                t - BUTTON_RADIUS - border,
                r + BUTTON_RADIUS + border,
                b + BUTTON_RADIUS + border
            )
        }

    /**
     * Returns the clip's current scale factors, or 0 and 0 once released.
     */
    fun getScaleSize(): SizeF {
        return if (released) {
            SizeF(0f, 0f)
        } else {
            SizeF(clip.scaleX, clip.scaleY)
        }
    }

    val textRotation: Float
        get() {
            return if (released) {
                0f
            } else {
                clip.rotation
            }
        }

    private fun setClipPosition(x: Float, y: Float) {
        if (released) return
        clip.x = x
        clip.y = y
        clip.invalidate()
    }

    /**
     * Multiplies the current scale rather than setting it, so factors from successive zoomBy calls
     * accumulate.
     */
    private fun scaleClip(scaleX: Float, scaleY: Float) {
        if (released) return
        clip.scaleX = clip.scaleX * scaleX
        clip.scaleY = clip.scaleY * scaleY
        clip.invalidate()
    }

    private fun setClipRotation(rotation: Float) {
        if (released) return
        clip.rotation = rotation
        clip.invalidate()
    }

    /**
     * Builds new textData with exactly one title at index 0, which is the index every text read
     * and update uses. Resolving textTemplatePath may unzip and show toasts, which is why
     * addTextClip calls this inside switchContext. When there is no effect, the id and name are
     * empty.
     */
    fun updateTemplate(text: String) {
        val absoluteFilePath = textTemplatePath
        val effectId = effect?.id ?: ""
        val effectName = effect?.title ?: ""
        val titleText = if (text.isEmpty()) defText else text
        val result = ArrayList<TextTemplateTitleData>()
        result.addAll(arrayOf(TextTemplateTitleData(0, titleText)))
        textData = DWCreationTextTemplateData(
            path = absoluteFilePath,
            effectId = effectId,
            effectName = effectName,
            textTemplateTitleData = result
        )
    }

    /**
     * Looks only for a content.json placed directly in the folder. If the path is not a directory
     * or the file is missing, templateAnimDuration keeps its previous value.
     */
    fun loadTemplate(absoluteFilePath: String) {
        val templateContainer = File(absoluteFilePath)
        if (templateContainer.exists() && templateContainer.isDirectory) {
            templateContainer.listFiles()?.run {
                firstOrNull {
                    it.name == "content.json"
                }?.run {
                    parseDuration(this)
                }
            }
        }
    }

    /**
     * Reads root.children. If any child has a non-empty anims array, duration is set to
     * root.duration times 1000; for example, 3 becomes 3000. optInt yields 0 when duration is
     * absent. Any exception is printed and swallowed, and the duration stays at 0.
     */
    private fun parseDuration(jsonFile: File) {
        templateAnimDuration = 0
        var reader: BufferedReader? = null
        try {
            val sb = StringBuilder()
            reader = BufferedReader(FileReader(jsonFile))
            reader.forEachLine {
                sb.append(it)
            }
            val contentStr = sb.toString()
            val rootObj = JSONObject(contentStr).optJSONObject("root")
            if (rootObj != null) {
                val childrenArray = rootObj.optJSONArray("children")
                var hasAnim = false
                if (childrenArray != null) {
                    for (i in 0 until childrenArray.length()) {
                        val childObj = childrenArray.get(i)
                        if (childObj is JSONObject) {
                            val animsArray = childObj.optJSONArray("anims")
                            if (animsArray != null && animsArray.length() > 0) {
                                hasAnim = true
                                break
                            }
                        }
                    }
                }
                if (hasAnim) {
                    templateAnimDuration = rootObj.optInt("duration") * 1000
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            reader?.close()
        }
    }

    /**
     * Tests the buttons in a fixed order: upper-left (0) always, then lower-left (2) and
     * upper-right (1) only outside editorMode, then lower-right (3). The first button within
     * BUTTON_RADIUS wins, so overlapping buttons resolve in that order.
     */
    private fun hitTestButton(x: Float, y: Float): Int {
        if (released) return -1
        var leftTopPoint = leftTopPoint
        if (leftTopPoint != null) {
            if (GeometryUtils.distance4(x, y, leftTopPoint.x, leftTopPoint.y) < BUTTON_RADIUS) {
                return 0
            }
        }
        if (!editorMode) {
            var leftBottomPoint = leftBottomPoint
            if (leftBottomPoint != null) {
                if (GeometryUtils.distance4(x, y, leftBottomPoint.x, leftBottomPoint.y) < BUTTON_RADIUS) {
                    return 2
                }
            }
            val rightTopPoint = rightTopPoint
            if (rightTopPoint != null) {
                if (GeometryUtils.distance4(x, y, rightTopPoint.x, rightTopPoint.y) < BUTTON_RADIUS) {
                    return 1
                }
            }
        }
        // Reuses the variable to test the lower-right corner.
        leftTopPoint = rightBottomPoint
        if (leftTopPoint != null) {
            if (GeometryUtils.distance4(x, y, leftTopPoint.x, leftTopPoint.y) < BUTTON_RADIUS) {
                return 3
            }
        }
        return -1
    }

    private fun calcDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return GeometryUtils.distance4(x1, y1, x2, y2)
    }

    /**
     * Degrees of the direction from point1 to point2, with y flipped so that up is positive. atan
     * covers -90 to 90, and 180 is added when point2 lies to the left. Example: (0,0) to (-1,-1)
     * gives atan(-1) = -45, plus 180 = 135. Equal x gives an infinite ratio, so the result is ±90.
     */
    private fun calcAngle(point1: PointF, point2: PointF): Float {
        var arc = (
            Math.atan(((point1.y - point2.y) / (point2.x - point1.x)).toDouble()).toFloat() * 180f / Math.PI
            ).toFloat()
        if (point2.x < point1.x) {
            arc += (180).toFloat()
        }
        return arc
    }

    /**
     * Measures around the centre of mViewBound, less rotateOffset.
     */
    private fun calcRotation(point: PointF): Float {
        val centerPoint = PointF(mViewBound.centerX(), mViewBound.centerY())
        return calcAngle(centerPoint, point) - rotateOffset
    }

    /**
     * Places the clip bounds at the origin with the given size.
     */
    override fun setSize(width: Float, height: Float) {
        if (released) return
        clip.bounds = RectF(0f, 0f, width, height)
    }

    override fun setAnchor(anchorX: Float, anchorY: Float) {
        if (released) return
        clip.anchorPoint.set(anchorX, anchorY)
    }

    /**
     * Both axes are scaled by the adjusted scaleY. Growth is refused once scale reaches 10, and
     * shrinking is refused once the padded height is at most 2*BUTTON_RADIUS+1. The flags are
     * refreshed after scaling, so the limits take effect on the next call.
     */
    override fun zoomBy(scaleX: Float, scaleY: Float) {
        if (released) return
        var scale = scaleY
        // The button icons stay hidden while scaling; ACTION_UP and ACTION_CANCEL show them again.
        needDrawIcon = false
        if (scaleX > 1f && !smallWidth || scaleX < 1f && !scaleXEnabled) {
        }
        if (scaleY > 1f && !smallHeight || scaleY < 1f && !scaleYEnabled) {
            scale = 1f
        }
        scaleClip(scale, scale)
        updateBound(textBound)
        smallWidth = clip.scaleX < 10f
        smallHeight = clip.scaleY < 10f
        saveTextBoundingBoxPoint?.run {
            val w = GeometryUtils.distance(lu, ru)
            val h = GeometryUtils.distance(lu, ld)
            scaleXEnabled = w > 2f * BUTTON_RADIUS + 1f
            scaleYEnabled = h > 2f * BUTTON_RADIUS + 1f
        }
    }

    /**
     * Sets absolute scales. Unlike zoomBy, it skips the limits, leaves the icons as they are and
     * does not refresh the limit flags.
     */
    override fun zoomTo(scaleX: Float, scaleY: Float) {
        if (released) return
        clip.scaleX = scaleX
        clip.scaleY = scaleY
        clip.invalidate()
        updateBound(textBound)
    }

    /**
     * Clamps the centre so the clip can go past maxBound by half the view size minus
     * BUTTON_RADIUS. For example, with a view width of 300 and a radius of 20, the centre can
     * reach at most right plus 130.
     */
    override fun panBy(dx: Float, dy: Float) {
        if (released) return
        needDrawIcon = false
        val offsetX = mViewBound.width() / 2f - BUTTON_RADIUS
        val newX = if (clip.x + dx > maxBound.right + offsetX) {
            maxBound.right + offsetX
        } else if (clip.x + dx < maxBound.left - offsetX) {
            maxBound.left - offsetX
        } else {
            clip.x + dx
        }
        val offsetY = mViewBound.height() / 2f - BUTTON_RADIUS
        val newY = if (clip.y + dy > maxBound.bottom + offsetY) {
            maxBound.bottom + offsetY
        } else if (clip.y + dy < maxBound.top - offsetY) {
            maxBound.top - offsetY
        } else {
            clip.y + dy
        }
        setClipPosition(newX, newY)
        updateBound(textBound)
    }

    override fun setRotateTo(degree: Float) {
    }

    /**
     * Moves without clamping to maxBound, unlike panBy.
     */
    override fun moveTo(x: Float, y: Float) {
        if (released) return
        setClipPosition(x, y)
        updateBound(textBound)
    }

    /**
     * Sets an absolute angle in degrees and refreshes the border.
     */
    fun rotateClip(rotation: Float) {
        if (released) return
        needDrawIcon = false
        setClipRotation(rotation)
        updateBound(textBound)
    }

    /**
     * Handles touches only while the view is attached, live and selected. A press on a button
     * claims the gesture. Button 3 enters rotate-and-scale mode; the other buttons wait for
     * ACTION_UP and count as a click only if the finger has not moved.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (attached && !released && isSelected && event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    activeButton = hitTestButton(event.x, event.y)
                    if (activeButton != -1) {
                        touchDownX = event.x
                        touchDownY = event.y
                        buttonMode = activeButton != 3
                        rotating = activeButton == 3
                        needDrawIcon = !rotating
                        // Raw screen coordinates give the starting distance that the first move's
                        // scale factor is measured against.
                        touchDistance = calcDistance(event.rawX, event.rawY, mViewBound.centerX(), mViewBound.centerY())
                        rotated = false
                        return true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (buttonMode) {
                        val distance = calcDistance(event.x, event.y, touchDownX, touchDownY)
                        if (distance > 0.5f) {
                            buttonMode = false
                            return false
                        }
                    } else if (rotating) {
                        // The scale factor is the ratio of the current to the previous distance
                        // from the view centre; 100 to 120 gives 1.2. touchDistance then holds the
                        // current distance.
                        val distance = calcDistance(event.rawX, event.rawY, mViewBound.centerX(), mViewBound.centerY())
                        val scaleFactor = distance / touchDistance
                        touchDistance *= scaleFactor
                        // One drag both scales, through the distance ratio, and rotates the clip.
                        zoomBy(scaleFactor, scaleFactor)
                        var rotation = calcRotation(PointF(event.rawX, event.rawY))
                        // The distributor may snap the angle. Without a distributor, the rotation
                        // stays at its current value.
                        rotation = distributor?.snapAngle(textRotation, rotation) ?: textRotation
                        rotateClip(rotation)
                        rotated = true
                        ReportManager.putParam("is_text_rotated", "1", context as? MediaEditorActivity)
                        ReportManager.putParam("is_text_rotated", "1", null)
                        return true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (buttonMode) {
                        when (activeButton) {
                            0 -> {
                                distributor?.removeText()
                                ReportManager.putParam("function", "delete")
                                ReportManager.putParam("type", "preview")
                                ReportManager.reportEvent("text_editor_click", context as? MediaEditorActivity)
                            }
                            1 -> {
                                distributor?.requestEditText(false)
                                ReportManager.putParam("function", "edit")
                                ReportManager.putParam("type", "preview")
                                ReportManager.reportEvent("text_editor_click", context as? MediaEditorActivity)
                            }
                            2 -> {
                                distributor?.copySelected()
                                ReportManager.putParam("function", "copy")
                                ReportManager.putParam("type", "preview")
                                ReportManager.reportEvent("text_editor_click", context as? MediaEditorActivity)
                            }
                        }
                    }
                    // Shows the icons again at the end of any gesture.
                    needDrawIcon = true
                    if (rotated) {
                        rotated = false
                        ReportManager.putParam("function", "rotation")
                        ReportManager.putParam("type", "preview")
                        ReportManager.reportEvent("text_editor_click", context as? MediaEditorActivity)
                    }
                }
                MotionEvent.ACTION_CANCEL -> needDrawIcon = true
                // A second finger restores the icons and gives up the event.
                MotionEvent.ACTION_POINTER_DOWN -> {
                    needDrawIcon = true
                    return false
                }
            }
            super.onTouchEvent(event)
        }
        return super.onTouchEvent(event)
    }

    override fun reset() {
    }

    /**
     * EditorItem backed by the clip's textData. status returns a new empty event on each
     * call.
     */
    class ClipEffect(private val clip: TextTemplateClip) : EditorItem {
        override val id: String
            get() = clip.textData.effectId

        override val title: String
            get() = clip.textData.effectName

        /**
         * This is the clip's template folder, so textTemplatePath returns it directly as a
         * directory path.
         */
        override val filePath: String
            get() = clip.textData.path

        override val coverUrl: String
            get() = ""

        override val status: SingleLiveEvent<DownloadStatus2>
            get() = SingleLiveEvent()
    }

    companion object
}
