/*
 * Geometry helpers for the crop editor: fitting media into a display area, insetting and shrinking
 * rects about their centre, and choosing scales, plus a small scale lock kept across calls. Only
 * computeLockedScale reads or writes state (baseScale and hasBaseScale), and resetScaleLock clears
 * that lock between gestures.
 */
package com.bytedance.heycan.editor.mediaedit

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.Size
import android.util.SizeF
import androidx.lifecycle.ViewModel
import com.bytedance.dreamworks.element.VisibleClip
import com.bytedance.heycan.editor.i.MediaBoundingBox
import com.bytedance.heycan.util.GeometryUtils
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil

class CropViewModel : ViewModel() {

  /**
   * Scale captured when the lock engages; read only while hasBaseScale is true.
   */
  private var baseScale: Float = 0F
  private var hasBaseScale = false
  fun getMediaSize(filePath: String): Size = when {
    MimeTypes.isVideo(filePath) -> VideoUtil.getVideoSize(filePath)
    else -> ImageUtils.getImageSize(filePath)
  }

  /**
   * Fits the media inside the display keeping its aspect ratio and centres it. For media 500x1000
   * in 400x600, height = 1000*400/500 = 800 > 600, so width = 500*600/1000 = 300, giving RectF(50,
   * 0, 350, 600). A zero display side gives an empty rect.
   */
  fun computeFitRect(mediaSize: Size, displaySize: SizeF): RectF {
    if (displaySize.width == 0F || displaySize.height == 0F) {
      return RectF(0F, 0F, 0F, 0F)
    }
    val imageWidth = mediaSize.width
    val imageHeight = mediaSize.height
    val viewWidth = displaySize.width
    val viewHeight = displaySize.height
    var height = imageHeight * viewWidth / imageWidth
    var width = viewWidth

    if (height > viewHeight) {
      width = imageWidth * viewHeight / imageHeight
      height = viewHeight
    }

    val left = (viewWidth - width) / 2
    val top = (viewHeight - height) / 2

    return RectF(left, top, left + width, top + height)
  }

  fun insetRect(editorRect: RectF, dx: Float, dy: Float): RectF {
    return RectF(editorRect.left + dx, editorRect.top + dy, editorRect.right - dx, editorRect.bottom - dy)
  }

  /**
   * Scales the rect about its centre; for width 400 and ratio 0.8, dx = 200*0.2 = 40 on each side.
   */
  fun shrinkRect(originRect: RectF, ratio: Float): RectF {
    val dx = (originRect.width() / 2) * (1 - ratio)
    val dy = (originRect.height() / 2) * (1 - ratio)
    return RectF(originRect.left + dx, originRect.top + dy, originRect.right - dx, originRect.bottom - dy)
  }

  /**
   * Returns the scale that leaves safeSize padding on the axis that fills the display, with width
   * checked first, and 1 when neither axis fills it. Width 400 and safe width 15 give 370/2/200 =
   * 0.925.
   */
  fun computeSafeScale(originRect: RectF, displaySize: SizeF, safeSize: SizeF): Float {
    val left = originRect.left
    val top = originRect.top
    val right = originRect.right
    val bottom = originRect.bottom
    val width = right - left
    val height = bottom - top
    var minPadding = 1F

    if (width >= displaySize.width) {
      val newLeft = left + safeSize.width
      val newRight = right - safeSize.width
      minPadding = (newRight - newLeft) / 2 / (width / 2)
    } else if (height >= displaySize.height) {
      val newTop = top + safeSize.height
      val newBottom = bottom - safeSize.height
      minPadding = (newBottom - newTop) / 2 / (height / 2)
    }

    return minPadding
  }

  /**
   * The smaller ratio keeps both sides of originRect inside displayRect.
   */
  fun computeFitScale(originRect: RectF, displayRect: RectF): Float {
    val scaleX = displayRect.width() / originRect.width()
    val scaleY = displayRect.height() / originRect.height()
    return minOf(scaleX, scaleY)
  }


  fun createTransformState(scale: Float, translateX: Float, translateY: Float): MediaBoundingBox {
    return MediaBoundingBox().also {
      it.scale.x = scale
      it.scale.y = scale
      it.translate.x = translateX
      it.translate.y = translateY
      it.rotation = 0F
    }
  }

  fun getClipPoints(box: VisibleClip.BoundingBoxPoint, initialClipRotation: Float): List<PointF> {
    return GeometryUtils.rotatedCorners(
      box.lu,
      box.ru,
      box.rd,
      box.ld,
      initialClipRotation
    )
  }

  /**
   * Media corners are rotated by -clipRotation about the crop centre, so they can be tested
   * against the axis-aligned crop corners.
   */
  fun computeLockedScale(
    clipRotation: Float,
    mediaPointList: List<PointF>,
    cropRect: RectF,
    rotationScale: Float
  ): Float {

    val editRectPointList = GeometryUtils.rectCorners(cropRect)
    val pivot = PointF(cropRect.centerX(), cropRect.centerY())
    val matrix = Matrix().apply {
      postRotate(-clipRotation, pivot.x, pivot.y)
    }
    val rotatedMediaRectPointList = GeometryUtils.mapPointsWithMatrix(mediaPointList, matrix)
    val adjustmentScale: Float

    // Unlocked: while all corners lie inside, returns 1 and stays unlocked; otherwise returns the
    // adjustment and locks baseScale to rotationScale.
    if (!hasBaseScale) {
      if (!GeometryUtils.allPointsInside(
          rotatedMediaRectPointList,
          editRectPointList
        )
      ) {
        adjustmentScale = GeometryUtils.computeAdjustmentOffset(
          rotatedMediaRectPointList,
          editRectPointList, pivot
        )
        hasBaseScale = true
        baseScale = rotationScale
      } else {
        adjustmentScale = 1F
      }
    } else {
      adjustmentScale = GeometryUtils.computeAdjustmentOffset(
        rotatedMediaRectPointList,
        editRectPointList, pivot
      )
      val minScaleLimit = baseScale
      val currentScale = rotationScale * adjustmentScale
      // Once rotationScale times the adjustment drops to baseScale or below, the lock is released
      // and baseScale itself is returned. With baseScale 1.2, rotationScale 1.0 and adjustment
      // 1.1, 1.1 <= 1.2 returns 1.2.
      if (currentScale <= minScaleLimit) {
        hasBaseScale = false
        return minScaleLimit
      }
    }
    return adjustmentScale
  }

  fun resetScaleLock() {
    hasBaseScale = false
  }
}
