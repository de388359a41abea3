/*
 * Boxes live in texts in the order they were attached, and at most one of them is selected. Call
 * bind first: editView is lateinit, and restoreTemplateTexts and addText return early until it is
 * set. Touches hit-test the boxes from the most recently attached back. A down on a box selects
 * it, a move past a small slop pans it, and an up on an already selected, unmoved box asks for
 * typing. A crop change runs onCropChangeStart, then updateBounds for each new frame, then
 * onCropChangeEnd. The start call snapshots the frame and each box's relative place, and later
 * frames are scaled from that snapshot.
 */
package com.bytedance.heycan.editor.view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.element.TextTemplateClip
import com.bytedance.heycan.editor.effect.EditorItem
import com.bytedance.heycan.editor.view.text.TextTemplateView
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.report.ReportManager
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The text layer over the preview: one TextTemplateView per text clip. It keeps the selection,
 * routes drags to the selected box, and adds, copies, restyles and deletes boxes. The editor panel
 * hears of the selection through selectionChanged (text and effect id, or nulls when nothing is
 * selected) and is asked to edit a text through editTextRequest (text, open the keyboard).
 */
class TextEventDistributorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Released boxes may still sit here, so hit-testing, restore, crop and reporting filter on
     * released.
     */
    private val texts = ArrayList<TextTemplateView>()
    /**
     * select and deselect keep the box's selected status in step with this field, and each change
     * is published through notifySelection.
     */
    private var selected: TextTemplateView? = null
    private lateinit var editView: SceneEditView
    private lateinit var editCallback: EditCallback
    /**
     * Both events stay null until bind, and dispatches before then are skipped by the safe calls.
     */
    private var selectionChanged: SingleLiveEvent<Pair<String?, String?>>? = null
    private var editTextRequest: SingleLiveEvent<Pair<String, Boolean>>? = null
    /**
     * An image has no timeline, so new text starts at time 0.
     */
    private var isImage = false
    private var importDuration = 0L
    /**
     * The current crop frame: new boxes are centred in it, and setCropRect copies it into every
     * box's maxBound.
     */
    private val maxRect = RectF()
    /**
     * The frame as it was at onCropChangeStart. It stays empty until then, and updateBounds
     * rescales boxes only while it is non-empty.
     */
    private val cropStartRect = RectF()

    /**
     * downX and downY measure the drag slop; lastX and lastY give each move's delta.
     */
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var moved = false
    /**
     * Whether the touched box was already selected before this down, which decides if the up opens
     * it for typing.
     */
    private var wasSelected = false

    /**
     * confirmedText carries the confirmed text of the panel, keyboardVisible whether the
     * keyboard shows, and panelCollapsed whether the panel is collapsed.
     */
    fun bind(
        editCallback: EditCallback,
        itemCallback: ItemCallback,
        keyboardVisible: SingleLiveEvent<Boolean>,
        confirmedText: SingleLiveEvent<String>,
        selectionChanged: SingleLiveEvent<Pair<String?, String?>>,
        editTextRequest: SingleLiveEvent<Pair<String, Boolean>>,
        panelCollapsed: SingleLiveEvent<Boolean>,
        editView: SceneEditView,
        isImage: Boolean,
        importDuration: Long,
        maxRect: RectF
    ) {
        this.editCallback = editCallback
        this.editView = editView
        this.selectionChanged = selectionChanged
        this.editTextRequest = editTextRequest
        this.isImage = isImage
        this.importDuration = importDuration
        // Copied by value, so setCropRect later changes this frame and not the caller's rect.
        this.maxRect.set(maxRect)
        (context as? LifecycleOwner)?.let { owner ->
            // A confirmed empty box that never had text of its own is dropped.
            confirmedText.observe(owner) { text ->
                val view = selected ?: return@observe
                // Any other confirmation keeps the box and only ends the selection.
                if (text.isEmpty() && !view.hasCustomText) removeCurrentItem() else deselect()
            }
            // The handle icons are hidden while the keyboard shows.
            keyboardVisible.observe(owner) { keyboard -> selected?.needDrawIcon = !keyboard }
            panelCollapsed.observe(owner) { collapsed -> if (collapsed) hideIcons() }
        }
        restoreTemplateTexts()
    }

    /** Text clips already in the scene (an imported one) get their boxes. */
    fun restoreTemplateTexts() {
        if (!::editView.isInitialized) return
        // Clips that already have a live box are skipped, so repeated calls add no duplicates.
        val bound = texts.filter { !it.released }.map { it.clip }
        for (clip in editView.findElements(TextTemplateClip::class.java)) {
            if (clip in bound) continue
            TextTemplateView(context).also { view ->
                view.bindClip(editView, false, maxRect, clip)
                attachText(view)
            }
        }
    }

    fun unbindScene(editView: SceneEditView) {
        // Drops every box and the selection without removing clips from the scene or publishing a
        // selection change.
        selected = null
        texts.clear()
        removeAllViews()
    }

    fun addText(text: String, fromTemplate: Boolean, effect: EditorItem? = null) {
        if (!::editView.isInitialized) return
        val view = TextTemplateView(context)
        // For video, the text starts at the playhead; a playhead at 3200 ms gives startTime 3200.
        val startTime = if (isImage) 0 else editView.player.getCurrentPosition()
        view.addTextClip(
            editView, text, maxRect.centerX(), maxRect.centerY(), 1f, 1f, 0f, startTime,
            text.isNotEmpty(), fromTemplate, maxRect, effect
        ) {
            // Attach, select and the edit request run in the callback, after the clip has been
            // added.
            attachText(view)
            select(view)
            // The keyboard flag is true only for text that does not come from a template.
            editTextRequest?.dispatchValue(text to !fromTemplate)
        }
    }

    private fun attachText(view: TextTemplateView) {
        texts.add(view)
        view.attach(this, view.textBound, LayoutParams(0, 0))
        view.setRotateOffset(0f)
    }

    fun updateSelectedText(text: String) {
        selected?.updateText(text)
    }

    /** The chosen style goes to the selected box; without one, a new box takes it. */
    fun applyEffect(effect: EditorItem) {
        val view = selected
        if (view == null) {
            // With empty text and fromTemplate true, the new box's edit request carries ("",
            // false), so no keyboard opens.
            addText("", true, effect)
            return
        }
        view.switchEffect(editView, effect) {
            // The selection is published again because the effect id has changed.
            view.setRotateOffset(0f)
            notifySelection()
        }
    }

    /** Copies the selected box, a little below and right of it, and selects the copy. */
    fun copySelected() {
        val source = selected ?: return
        // An 80 px tall box gives a 20 px offset right and down.
        val offset = source.textBound.height() / 4
        val copy = TextTemplateView(context)
        // The copy keeps the source's scale, rotation, start time, style and custom-text flag.
        copy.addTextClip(
            editView, source.text, source.clip.x + offset, source.clip.y + offset,
            source.clip.scaleX, source.clip.scaleY, source.clip.rotation, source.clip.startTimeMs,
            source.hasCustomText, source.keepRatio, maxRect, source.effect
        ) {
            attachText(copy)
            select(copy)
        }
    }

    fun removeCurrentItem() {
        val view = selected ?: return
        // The clip leaves the scene before the box leaves the list and the layout; deselect then
        // publishes (null, null).
        view.removeTrack(editView)
        texts.remove(view)
        removeView(view)
        deselect()
    }

    fun removeText() = removeCurrentItem()

    fun requestEditText(openKeyboard: Boolean) {
        val view = selected ?: return
        editTextRequest?.dispatchValue(view.text to openKeyboard)
    }

    fun refreshSelectedText() {
        val view = selected ?: return
        view.updateBound(view.textBound)
        view.invalidate()
    }

    fun hideIcons() {
        texts.forEach {
            it.needDrawIcon = false
            it.invalidate()
        }
    }

    fun pausePlayback() {
        // Stops only a running player, and does nothing before bind.
        if (::editView.isInitialized && editView.player.isPlaying()) editView.player.stop()
    }

    /** Rotation snaps to a right angle within 5 degrees of it. */
    fun snapAngle(from: Float, to: Float): Float {
        // For 87°, 87/90 rounds to 1, so nearest is 90 and the difference of 3 snaps to 90; 80°
        // differs by 10 and stays 80.
        val nearest = (to / 90f).roundToInt() * 90f
        return if (abs(to - nearest) < 5f) nearest else to
    }

    fun setCropRect(rect: RectF) {
        maxRect.set(rect)
        texts.forEach { it.maxBound.set(rect) }
    }

    /** Boxes keep their place relative to the crop frame while it changes. */
    fun onCropChangeStart() {
        cropStartRect.set(maxRect)
        texts.filter { !it.released }.forEach {
            it.saveOriginScale()
            // Stored as fractions of the frame: with left 100, width 400 and clip x 300, relativeX
            // is 0.5.
            it.relativeX = (it.clip.x - maxRect.left) / maxRect.width()
            it.relativeY = (it.clip.y - maxRect.top) / maxRect.height()
        }
    }

    fun onCropChangeEnd() {
        refreshSelectedText()
    }

    fun updateBounds(rect: RectF) {
        if (!cropStartRect.isEmpty) {
            texts.forEach {
                // Every box is scaled from the start frame to the new one, but only live boxes
                // have their bounds refreshed.
                it.applyBound(rect, cropStartRect)
                if (!it.released) it.updateBound(it.textBound)
            }
        }
        // The stored frame is replaced after the boxes are scaled, so applyBound sees both the new
        // frame and the start frame.
        setCropRect(rect)
    }

    fun updateBoundsToCrop() = updateBounds(maxRect)

    /** What the editor reports of its texts. */
    fun reportEditState(owner: LifecycleOwner?) {
        // Each list is comma-joined in attach order; two boxes "Hi" and "Yo", with effect id 12
        // and no effect, give "Hi,Yo" and "12,".
        val live = texts.filter { !it.released }
        ReportManager.putParam("is_text", if (live.isEmpty()) 0 else 1, owner)
        ReportManager.putParam("text_input_list", live.joinToString(",") { it.text }, owner)
        ReportManager.putParam("text_effect_id_list", live.joinToString(",") { it.effect?.id ?: "" }, owner)
        ReportManager.putParam("text_effect_name_list", live.joinToString(",") { it.effect?.title ?: "" }, owner)
        ReportManager.putParam("is_text_rotated", if (live.any { it.textRotation != 0f }) 1 else 0, owner)
    }

    private fun select(view: TextTemplateView) {
        // Reselecting the same box skips the clear, but its status, icons and the published
        // selection are still refreshed.
        if (selected != view) {
            selected?.setSelectedStatus(false)
            selected = view
        }
        view.setSelectedStatus(true)
        view.needDrawIcon = true
        // Puts the box on top in drawing only; hit-testing still follows the order of texts.
        view.bringToFront()
        notifySelection()
    }

    private fun deselect() {
        selected?.setSelectedStatus(false)
        selected = null
        notifySelection()
    }

    private fun notifySelection() {
        val view = selected
        // Publishes (text, effect id) for a selection, where the id may be null, or (null, null)
        // for none.
        selectionChanged?.dispatchValue(if (view == null) null to null else view.text to view.effect?.id)
    }

    private fun hit(x: Float, y: Float): TextTemplateView? =
        texts.lastOrNull { !it.released && it.textBound.contains(x, y) }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val view = hit(event.x, event.y)
                if (view == null) {
                    // A tap beside every box drops the selection and leaves the touch to the
                    // preview below.
                    if (selected != null) deselect()
                    return false
                }
                // Read before select changes selected.
                wasSelected = view == selected
                select(view)
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                moved = false
                // Claiming the down makes the move and up events of this gesture come here.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val view = selected ?: return false
                // The slop is the summed x and y distance: 2 px plus 1 px is 3 and is ignored.
                // After the first real move, every later move pans.
                if (!moved && abs(event.x - downX) + abs(event.y - downY) < 4f) return true
                moved = true
                // Pans by the delta since the previous event, not since the down.
                view.panBy(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                return true
            }
            MotionEvent.ACTION_UP -> {
                val view = selected ?: return false
                view.needDrawIcon = true
                view.invalidate()
                // A second tap on the selected box opens it for typing.
                if (!moved && wasSelected) requestEditText(true)
                return true
            }
            // A cancelled gesture is claimed only while a box is selected.
            MotionEvent.ACTION_CANCEL -> return selected != null
        }
        // Other actions go to FrameLayout.
        return super.onTouchEvent(event)
    }
}
