/*
 * Tests, fits and snaps an axis-aligned frame against a possibly rotated four-corner quad, with
 * both passed as point lists ordered lu, ru, rd, ld as rectCorners builds them. Containment runs
 * from isPointInPolygon through crossingTest into rayIntersectionOffsets. The snapping methods
 * (cornerCorrection, snapOffsetForSide, diagonalSnapOffset, computeAdjustmentOffset) combine that
 * test with gaps measured by horizontalGap, verticalGap, perpendicularFoot and
 * intersectionsWithRect. Each line is held by lineCoefficients as slope and intercept: a null
 * slope means vertical, with the second value holding its x, and a slope of exactly 0f means
 * horizontal, and every helper branches on those two cases. The object holds no state, so calls
 * need no order, and no method changes its arguments; each returns new PointF, RectF, SizeF or
 * list values.
 */
package com.bytedance.heycan.util

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

object GeometryUtils {

    // ==================== Polygon Containment ====================

    /** Returns true if every point in [dstList] lies inside [srcList] (polygon). */
    fun allPointsInside(srcList: List<PointF>, dstList: List<PointF>): Boolean {
        // An empty dstList gives true, since all over no elements holds; the per-point flags come
        // from arePointsInside in dstList order.
        return arePointsInside(srcList, dstList).all { it }
    }

    /** Returns a list where each entry is true if the corresponding [dstList] point is inside polygon [srcList]. */
    fun arePointsInside(srcList: List<PointF>, dstList: List<PointF>): List<Boolean> {
        val results = mutableListOf<Boolean>()
        // Each dst point is tested on its own with isPointInPolygon, so the result has exactly
        // dstList.size entries, index-aligned with dstList; computeAdjustmentOffset relies on that
        // alignment when it reads flags by frame-corner index.
        for (point in dstList) {
            results.add(isPointInPolygon(point, srcList))
        }
        return results
    }

    /** Returns a list of indices in [dstList] whose corresponding point is NOT inside polygon [srcList]. */
    fun indicesOutside(srcList: List<PointF>, dstList: List<PointF>): List<Int> {
        val results = mutableListOf<Int>()
        // The loop runs over srcList's indices and reads dstList at the same index, so dstList
        // must have at least as many points as srcList; with two four-point lists, as
        // cornerCorrection passes, each frame corner is checked once. Returned indices are
        // ascending.
        for (i in srcList.indices) {
            if (!isPointInPolygon(dstList[i], srcList)) {
                results.add(i)
            }
        }
        return results
    }

    /** Ray-casting point-in-polygon test. Points lying on a non-horizontal edge count as inside. */
    fun isPointInPolygon(dst: PointF, poly: List<PointF>): Boolean {
        return crossingTest(dst, poly)
    }

    /**
     * Reads the offsets list: an empty list means the horizontal row through the point met no
     * counted edge, so the point is outside; a zero offset means it lies on an edge and is inside
     * at once; otherwise each positive offset, a crossing left of the point, flips the parity, and
     * negative ones are ignored.
     */
    private fun crossingTest(point: PointF, polygon: List<PointF>): Boolean {
        val offsets = rayIntersectionOffsets(point, polygon)
        if (offsets != null) {
            if (offsets.isEmpty()) return false
            var inside = false
            for (off in offsets) {
                val value = off
                if (value == 0f) return true
                // Example: square (0,0),(10,0),(10,10),(0,10) and point (5,5) give offsets [5,
                // -5]; only 5 is positive, so inside flips once and the result is true. Point
                // (15,5) gives [15, 5], two flips, so false.
                if (value > 0) {
                    inside = !inside
                }
            }
            return inside
        }
        return true
    }

    /**
     * Returns the signed x-offsets from [p] to every polygon edge crossing the horizontal line through [p].
     * Horizontal edges that contain [p] are skipped.
     */
    fun rayIntersectionOffsets(p: PointF, poly: List<PointF>): List<Float>? {
        val n = poly.size
        val offsets = mutableListOf<Float>()
        // j always trails i as the previous vertex, so the first pass checks the closing edge from
        // the last vertex back to poly[0]; an empty poly skips the loop and returns an empty list,
        // which crossingTest reads as outside.
        var j = n - 1
        for (i in 0 until n) {
            val x1 = poly[i].x
            val y1 = poly[i].y
            val x2 = poly[j].x
            val y2 = poly[j].y
            val xmin = min(poly[i].x, poly[j].x)
            val xmax = max(poly[i].x, poly[j].x)
            // A horizontal edge lying on p's row and spanning p.x is dropped without recording
            // anything, so such a point's verdict is left to the neighbouring edges. For the
            // square above, (5,0) still yields [5, -5] and is inside, while (5,10) yields an empty
            // list and is outside.
            if (p.x >= xmin && p.x <= xmax && p.y == y1 && p.y == y2) {
                j = i
                continue
            }
            // Edges whose y span does not include p.y cannot cross p's row and are skipped; the
            // bounds are inclusive, so an edge that only touches the row at a vertex still reaches
            // the half-open test below.
            if (!((y1 <= p.y && y2 >= p.y) || (y1 >= p.y && y2 <= p.y))) {
                j = i
                continue
            }
            // The span check above is inclusive, so a horizontal edge at p.y that does not contain
            // p reaches this line with y1 == y2. 0/0 then gives NaN, which is not added below.
            val intersectX = x1 + (p.y - y1) * (x2 - x1) / (y2 - y1)
            // A positive offset means the crossing lies left of p. Zero means p sits exactly on
            // this edge. An edge whose higher end lies on p's row is counted only when p is on it,
            // so a vertex shared by two edges is not counted twice.
            val offset = p.x - intersectX
            if ((y1 <= p.y && y2 > p.y) || (y1 > p.y && y2 <= p.y) || offset == 0f) {
                offsets.add(offset)
            }
            j = i
        }
        return offsets
    }

    // ==================== Corner Utilities ====================

    /** Returns the four corners [lu, ru, rd, ld] of [rect]. */
    fun rectCorners(rect: RectF): List<PointF> {
        // Corner order is lu, ru, rd, ld, clockwise on screen for a sorted rect; the snapping
        // methods index lists by that order (0 top-left, 1 top-right, 2 bottom-right, 3
        // bottom-left), so a list built in another order pairs corners with the wrong edges.
        return listOf(PointF(rect.left, rect.top), PointF(rect.right, rect.top), PointF(rect.right, rect.bottom), PointF(rect.left, rect.bottom))
    }

    // ==================== Distance Functions ====================

    /** Euclidean distance between two points given as individual float coordinates. */
    fun distance4(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        return sqrt(dx * dx + dy * dy)
    }

    /** Euclidean distance between two points. */
    fun distance(point1: PointF, point2: PointF): Float {
        val dx = point1.x - point2.x
        val dy = point1.y - point2.y
        return sqrt(dx * dx + dy * dy)
    }

    // ==================== Aspect Ratio Alignment ====================

    /**
     * Computes the largest rectangle with width/height ratio [scale] that fits inside the rotated quad [srcList].
     *
     * - When [align] is true, the rect is centered on the quad's middle line at the position nearest to [frameworkCenter].
     * - When [align] is false, the rect is centered on [srcCenter].
     */
    fun computeAlignedRect(srcList: List<PointF>, srcCenter: PointF, frameworkCenter: PointF, scale: Float, align: Boolean = true): RectF {
        // srcList must hold at least four points in lu, ru, rd, ld order; srcWidth is the lu–ru
        // edge and srcHeight the lu–ld edge, and a zero length for either makes the later
        // divisions produce NaN or infinity.
        val srcWidth = distance(srcList[0], srcList[1])
        val srcHeight = distance(srcList[0], srcList[3])

        // dirY and dirX are the absolute cosine and sine of the quad's tilt, taken from the lu–ld
        // edge; an unrotated quad gives dirY = 1 and dirX = 0.
        val dirY = abs(srcList[0].y - srcList[3].y) / srcHeight
        val dirX = abs(srcList[0].x - srcList[3].x) / srcHeight

        // Bounding length/height around the rotated rect
        val boundingHeight = dirX * 1f + scale * dirY * 1f
        val boundingLength = dirY * 1f + dirX * scale * 1f

        // boundingHeight is how far an axis-aligned rect of height 1 and width scale reaches along
        // the quad's lu–ru direction, and boundingLength how far it reaches along lu–ld; dividing
        // each quad edge by the matching reach gives the largest rect height that still fits
        // across that direction.
        val fitScaleH = srcWidth / boundingHeight
        val fitScaleV = srcHeight / boundingLength

        val dstWidth: Float
        val dstHeight: Float
        val dstCenter: PointF

        // The comparison is the same as fitScaleH < fitScaleV, so the smaller fit is used and the
        // rect fits both directions. Example: quad (0,0),(200,0),(200,100),(0,100) with scale 1
        // gives both reaches 1, fitScaleH 200 and fitScaleV 100; 2 < 1 fails, so the else branch
        // yields a 100 by 100 rect.
        if (srcWidth / srcHeight < boundingHeight / boundingLength) {
            dstWidth = fitScaleH * scale * 1f
            dstHeight = fitScaleH * 1f

            if (align) {
                // Clamp the center between the top and bottom limits along the vertical middle line
                val boundingHalfHeight = fitScaleH * boundingLength / 2f
                // In this branch the rect spans the quad's full width and can slide only along the
                // middle line joining the midpoints of lu–ru and rd–ld; normX and normY are the
                // unit direction from ld to lu, and anchorOffset is half the rect's reach along
                // it, which keeps the rect's ends within the top and bottom edges.
                val normX = (srcList[0].x - srcList[3].x) / srcHeight
                val normY = (srcList[0].y - srcList[3].y) / srcHeight
                val anchorOffset = PointF(boundingHalfHeight * normX, boundingHalfHeight * normY)

                // topEdgeY and bottomEdgeY bound the center's y: the y of the top-edge midpoint
                // shifted inward by the half reach, and likewise for the bottom-edge midpoint.
                val topEdgeY = (srcList[0].y + srcList[1].y) / 2f - anchorOffset.y
                val bottomEdgeY = (srcList[2].y + srcList[3].y) / 2f + anchorOffset.y

                // The center's x is read off this middle line at the clamped y; a horizontal
                // middle line makes xFromY return null, and the quad's own center is used instead.
                val yAxisLine = lineCoefficients(PointF((srcList[0].x + srcList[1].x) / 2f, (srcList[0].y + srcList[1].y) / 2f), PointF((srcList[2].x + srcList[3].x) / 2f, (srcList[2].y + srcList[3].y) / 2f))

                val alignedY: Float
                // frameworkCenter.y is clamped into the two bounds; the top bound is checked
                // first, so it wins if the bounds cross, and a value between them is kept as is.
                if (frameworkCenter.y < topEdgeY) {
                    alignedY = topEdgeY
                } else {
                    alignedY = if (frameworkCenter.y > bottomEdgeY) bottomEdgeY else frameworkCenter.y
                }

                val alignedX = xFromY(yAxisLine.first, yAxisLine.second, alignedY)
                if (alignedX != null) {
                    dstCenter = PointF(alignedX, alignedY)
                } else {
                    dstCenter = PointF(srcCenter.x, srcCenter.y)
                }
            } else {
                dstCenter = PointF(srcCenter.x, srcCenter.y)
            }
        } else {
            // Height-limited case: the rect spans the quad's lu–ld extent and slides along the
            // middle line joining the midpoints of lu–ld and ru–rd, with the same clamping done on
            // x.
            dstWidth = fitScaleV * scale * 1f
            dstHeight = fitScaleV * 1f

            if (align) {
                // Clamp the center between the left and right limits along the horizontal middle line
                val boundingHalfWidth = fitScaleV * boundingHeight / 2f
                // normX and normY are the unit direction from ru to lu. In the 200 by 100 example
                // the half reach is 50 and normX is -1, so anchorOffset is (-50, 0), leftEdgeX is
                // 0 + 50 = 50 and rightEdgeX is 200 - 50 = 150; a frameworkCenter.x of 20 clamps
                // to 50 and the rect spans x 0 to 100.
                val normX = (srcList[0].x - srcList[1].x) / srcWidth
                val normY = (srcList[0].y - srcList[1].y) / srcWidth
                val anchorOffset = PointF(boundingHalfWidth * normX, boundingHalfWidth * normY)

                val leftEdgeX = (srcList[0].x + srcList[3].x) / 2f - anchorOffset.x
                val rightEdgeX = (srcList[1].x + srcList[2].x) / 2f + anchorOffset.x

                // yFromX gives null only for a vertical middle line, in which case the quad center
                // is used; in the example the line is y = 50, so the center becomes (50, 50).
                val xAxisLine = lineCoefficients(PointF((srcList[0].x + srcList[3].x) / 2f, (srcList[0].y + srcList[3].y) / 2f), PointF((srcList[1].x + srcList[2].x) / 2f, (srcList[1].y + srcList[2].y) / 2f))

                val alignedX: Float
                if (frameworkCenter.x < leftEdgeX) {
                    alignedX = leftEdgeX
                } else {
                    alignedX = if (frameworkCenter.x > rightEdgeX) rightEdgeX else frameworkCenter.x
                }

                val alignedY = yFromX(xAxisLine.first, xAxisLine.second, alignedX)
                if (alignedY != null) {
                    dstCenter = PointF(alignedX, alignedY)
                } else {
                    dstCenter = PointF(srcCenter.x, srcCenter.y)
                }
            } else {
                dstCenter = PointF(srcCenter.x, srcCenter.y)
            }
        }

        // The returned RectF is axis-aligned around dstCenter and is not rotated with the quad;
        // only its size and center come from the fitting above.
        return RectF(dstCenter.x - dstWidth / 2f, dstCenter.y - dstHeight / 2f, dstCenter.x + dstWidth / 2f, dstCenter.y + dstHeight / 2f)
    }

    // ==================== Line Helpers ====================

    /**
     * Returns the foot of the perpendicular dropped from [point] to the infinite line through [linePoint1] and [linePoint2].
     * Returns null if both line points are identical, or for an axis-parallel line when [point] shares its x or y.
     */
    fun perpendicularFoot(linePoint1: PointF, linePoint2: PointF, point: PointF): PointF? {
        if (linePoint1 == linePoint2) return null
        val (slope, yIntercept) = lineCoefficients(linePoint1, linePoint2)
        // Vertical and horizontal lines are handled directly because the general formula divides
        // by the slope; the foot keeps the point's other coordinate. A point lying on such a line
        // returns null rather than itself, which distanceToLine turns into 0.
        return if (slope == null) {
            if (point.x != linePoint1.x) PointF(linePoint1.x, point.y) else null
        } else if (slope == 0f) {
            if (point.y != linePoint1.y) PointF(point.x, linePoint1.y) else null
        } else {
            val s = slope
            val yi = yIntercept
            // General case for y = s·x + b: the foot is x = (px + s·py − s·b)/(1 + s²) and y = s·x
            // + b, computed here through base = py + px/s. Example: line y = x (s 1, b 0) and
            // point (2, 0) give base 2 and foot (1, 1).
            val base = point.y + point.x / s
            val slopeSquared = s * s
            val denominator = 1 + slopeSquared
            val footXValue = (base - yi) * s / denominator
            val footYValue = (slopeSquared * base + yi) / denominator
            PointF(footXValue, footYValue)
        }
    }

    /**
     * Returns signed offsets of [point] from the line through [linePoint1] and [linePoint2].
     * First is the x-offset, second is the y-offset. One is null for a vertical or horizontal line.
     */
    fun perpendicularOffsets(linePoint1: PointF, linePoint2: PointF, point: PointF): Pair<Float?, Float?> {
        // Both values are axis-parallel, not measured along the normal: xOffset is point.x minus
        // the line's x at point.y, and yOffset is point.y minus the line's y at point.x. Example:
        // line y = x and point (3, 1) give (2, -2). cornerCorrection reads only the sign of these
        // values.
        val (slope, yIntercept) = lineCoefficients(linePoint1, linePoint2)
        if (slope == null) return Pair(point.x - linePoint1.x, null)
        if (slope == 0f) return Pair(null, point.y - linePoint1.y)
        val s = slope
        val yi = yIntercept
        val xOffset = point.x - (point.y - yi) / s
        val yOffset = point.y - (s * point.x + yi)
        return Pair(xOffset, yOffset)
    }

    /** Returns the four corners [lu, ru, rd, ld] of [rect]. */
    fun rectCornersAlt(rect: RectF): List<PointF> {
        // Same output as rectCorners.
        return listOf(PointF(rect.left, rect.top), PointF(rect.right, rect.top), PointF(rect.right, rect.bottom), PointF(rect.left, rect.bottom))
    }

    /**
     * Finds the corner of [srcRect] nearest to the center of [dstRect] and sums the offsets that bring the points of
     * [dstRect] lying outside back across the two edges meeting at that corner.
     * Returns null if either list doesn't have four points, if every point is inside, or if no corner is found.
     */
    fun cornerCorrection(srcRect: List<PointF>, dstRect: List<PointF>): PointF? {
        // Both lists must be four-point quads in lu, ru, rd, ld order; indicesOutside reads
        // dstRect by srcRect's indices, which this size check keeps in range.
        if (srcRect.size != 4 || dstRect.size != 4) return null
        val outsideIndices = indicesOutside(srcRect, dstRect)
        if (outsideIndices.isEmpty()) return null

        // Find the corner of srcRect nearest to the center of dstRect
        val center = PointF((dstRect[0].x + dstRect[1].x) / 2f, (dstRect[1].y + dstRect[2].y) / 2f)
        // The center takes x from the top edge and y from the right edge of dstRect, so it is the
        // true center only when dstRect is axis-aligned. The srcRect corner nearest to it picks
        // which two srcRect edges are used below.
        val cornerIndex = nearestPointIndex(center, srcRect)

        // Example: srcRect (0,0),(100,0),(100,100),(0,100) and dstRect
        // (-10,-5),(40,-5),(40,45),(-10,45). Points 0, 1 and 3 are outside and the nearest corner
        // is 0. Points 0 and 1 have smaller y than the top edge, points 0 and 3 smaller x than the
        // left edge; the farthest of each set gives (0, 5) and (10, 0), so the result is (10, 5).
        when (cornerIndex) {
            0 -> {
                val lineA = Pair(srcRect[0], srcRect[1])
                val lineB = Pair(srcRect[0], srcRect[3])
                val candidatesA = mutableListOf<PointF>()
                val candidatesB = mutableListOf<PointF>()
                for (i in outsideIndices) {
                    val offsetA = perpendicularOffsets(lineA.first, lineA.second, dstRect[i])
                    val offsetB = perpendicularOffsets(lineB.first, lineB.second, dstRect[i])
                    // A point becomes a top-edge candidate only if its y is less than the edge's y
                    // at its x, and a left-edge candidate only if its x is less than the edge's x
                    // at its y; a null value, when the top edge is vertical or the left edge
                    // horizontal, never adds a candidate.
                    if (offsetA.second != null && offsetA.second!! < 0) candidatesA.add(dstRect[i])
                    if (offsetB.first != null && offsetB.first!! < 0) candidatesB.add(dstRect[i])
                }
                // Each call returns the vector from the farthest candidate to its foot on the
                // edge, or zero when there are no candidates; the two vectors are summed into one
                // offset.
                val offsetA = furthestProjectionOffset(candidatesA, lineA.first, lineA.second)
                val offsetB = furthestProjectionOffset(candidatesB, lineB.first, lineB.second)
                return PointF(offsetA.x + offsetB.x, offsetA.y + offsetB.y)
            }
            1 -> {
                val lineA = Pair(srcRect[1], srcRect[0])
                val lineB = Pair(srcRect[1], srcRect[2])
                val candidatesA = mutableListOf<PointF>()
                val candidatesB = mutableListOf<PointF>()
                for (i in outsideIndices) {
                    val offsetA = perpendicularOffsets(lineA.first, lineA.second, dstRect[i])
                    val offsetB = perpendicularOffsets(lineB.first, lineB.second, dstRect[i])
                    if (offsetA.second != null && offsetA.second!! < 0) candidatesA.add(dstRect[i])
                    // Corner 1 pairs the top edge (candidates with smaller y) with the right edge
                    // ru–rd (candidates with larger x).
                    if (offsetB.first != null && offsetB.first!! > 0) candidatesB.add(dstRect[i])
                }
                val offsetA = furthestProjectionOffset(candidatesA, lineA.first, lineA.second)
                val offsetB = furthestProjectionOffset(candidatesB, lineB.first, lineB.second)
                return PointF(offsetA.x + offsetB.x, offsetA.y + offsetB.y)
            }
            2 -> {
                val lineA = Pair(srcRect[2], srcRect[3])
                val lineB = Pair(srcRect[2], srcRect[1])
                val candidatesA = mutableListOf<PointF>()
                val candidatesB = mutableListOf<PointF>()
                for (i in outsideIndices) {
                    val offsetA = perpendicularOffsets(lineA.first, lineA.second, dstRect[i])
                    val offsetB = perpendicularOffsets(lineB.first, lineB.second, dstRect[i])
                    // Corner 2 pairs the bottom edge rd–ld (candidates with larger y) with the
                    // right edge (candidates with larger x).
                    if (offsetA.second != null && offsetA.second!! > 0) candidatesA.add(dstRect[i])
                    if (offsetB.first != null && offsetB.first!! > 0) candidatesB.add(dstRect[i])
                }
                val offsetA = furthestProjectionOffset(candidatesA, lineA.first, lineA.second)
                val offsetB = furthestProjectionOffset(candidatesB, lineB.first, lineB.second)
                return PointF(offsetA.x + offsetB.x, offsetA.y + offsetB.y)
            }
            3 -> {
                val lineA = Pair(srcRect[3], srcRect[2])
                val lineB = Pair(srcRect[3], srcRect[0])
                val candidatesA = mutableListOf<PointF>()
                val candidatesB = mutableListOf<PointF>()
                for (i in outsideIndices) {
                    val offsetA = perpendicularOffsets(lineA.first, lineA.second, dstRect[i])
                    val offsetB = perpendicularOffsets(lineB.first, lineB.second, dstRect[i])
                    // Corner 3 pairs the bottom edge (candidates with larger y) with the left edge
                    // ld–lu (candidates with smaller x).
                    if (offsetA.second != null && offsetA.second!! > 0) candidatesA.add(dstRect[i])
                    if (offsetB.first != null && offsetB.first!! < 0) candidatesB.add(dstRect[i])
                }
                val offsetA = furthestProjectionOffset(candidatesA, lineA.first, lineA.second)
                val offsetB = furthestProjectionOffset(candidatesB, lineB.first, lineB.second)
                return PointF(offsetA.x + offsetB.x, offsetA.y + offsetB.y)
            }
            else -> return null
        }
    }

    /** Returns the projection offset vector for the point in [pointList] farthest from line [linePoint1]-[linePoint2]. */
    fun furthestProjectionOffset(pointList: List<PointF>, linePoint1: PointF, linePoint2: PointF): PointF {
        // Without candidates there is nothing to move, so a zero vector is returned.
        if (pointList.isEmpty()) return PointF(0f, 0f)
        var maxDistance = 0f
        var bestFoot: PointF? = null
        var bestPoint = pointList[0]
        for (i in pointList.indices) {
            val foot = perpendicularFoot(linePoint1, linePoint2, pointList[i])
            // perpendicularFoot returns null for a point lying on an axis-parallel line, and that
            // point is given distance 0.
            val dist = if (foot == null) 0f else distance(pointList[i], foot)
            // The first point seeds the maximum; later points replace it only when strictly
            // farther, so ties keep the earliest.
            if (i == 0) {
                maxDistance = dist
                bestFoot = foot
                bestPoint = pointList[i]
            } else if (dist > maxDistance) {
                maxDistance = dist
                bestFoot = foot
                bestPoint = pointList[i]
            }
        }
        // The vector runs from the chosen point to its foot, so adding it moves that point onto
        // the line; a null best foot, as when the only points already lie on an axis-parallel
        // line, gives zero.
        return if (bestFoot == null) PointF() else PointF(bestFoot.x - bestPoint.x, bestFoot.y - bestPoint.y)
    }

    // ==================== Vector Projection ====================

    /** Projects [dstVector] onto the direction of [srcVector]. Returns zero vector if [dstVector] is zero. */
    fun projectOntoVector(srcVector: PointF, dstVector: PointF): PointF {
        if (dstVector.x == 0f && dstVector.y == 0f) return PointF()
        // d is the length of srcVector; only a zero dstVector is checked, so a zero srcVector
        // gives NaN components. Example: srcVector (2, 0) and dstVector (3, 4) give scale 6 / 2 =
        // 3 and result (3, 0).
        val d = distance(srcVector, PointF(0f, 0f))
        val scale = (srcVector.x * dstVector.x + srcVector.y * dstVector.y) / d
        val dirX = srcVector.x / d
        val dirY = srcVector.y / d
        return PointF(dirX * scale, dirY * scale)
    }

    // ==================== Edge Snapping ====================

    /**
     * Computes the offset needed to move the corner (0..3) or side (4..7) [cornerIndex] of [dstRect]
     * back inside [srcRect]. Returns null if the first edge of [srcRect] is vertical.
     */
    fun snapOffsetForSide(srcRect: List<PointF>, dstRect: List<PointF>, cornerIndex: Int): PointF? {
        // The tilt of srcRect's lu–ru edge picks the branch in each corner case; a vertical edge
        // has a null slope and the method returns null.
        val (slope, _) = lineCoefficients(srcRect[0], srcRect[1])
        if (slope == null) return null

        // For corners 0 to 3 the x and y offsets each take only one sign, pointing into srcRect:
        // corner 0 gives x ≥ 0 and y ≥ 0, corner 1 x ≤ 0 and y ≥ 0, corner 2 x ≤ 0 and y ≤ 0,
        // corner 3 x ≥ 0 and y ≤ 0. Gaps that are null or of the wrong sign become 0, and where
        // two gaps compete the larger magnitude wins.
        when (cornerIndex) {
            0 -> { // "LT" corner
                // With a negative top-edge slope the x move is fixed first from the ld corner's
                // gap to the left edge; the lu corner is then shifted by it before its vertical
                // gap to the top edge is measured, since on a tilted edge that gap depends on x.
                if (slope < 0) {
                    val xOffset = if (!isPointInPolygon(dstRect[3], srcRect)) {
                        val d = horizontalGap(dstRect[3], srcRect[0], srcRect[3])
                        if (d == null || d <= 0) 0f else d
                    } else 0f
                    val shiftedPoint = PointF(dstRect[0].x + xOffset, dstRect[0].y)
                    val yOffset = verticalGap(shiftedPoint, srcRect[0], srcRect[1])
                    val yOffsetClamped = if (yOffset == null || yOffset <= 0) 0f else yOffset
                    val finalY: Float
                    // If the ru corner is outside, its gaps to the top edge and to the right edge
                    // ru–rd are also measured, and the largest of those and the shifted lu gap
                    // becomes the y offset.
                    if (!isPointInPolygon(dstRect[1], srcRect)) {
                        val d1 = verticalGap(dstRect[1], srcRect[0], srcRect[1])
                        val d2 = verticalGap(dstRect[1], srcRect[1], srcRect[2])
                        val valA = if (d1 == null || d1 <= 0) 0f else d1
                        val valB = if (d2 == null || d2 <= 0) 0f else d2
                        finalY = if (abs(valB) > abs(valA)) valB else valA
                    } else {
                        finalY = 0f
                    }
                    return PointF(xOffset, if (abs(finalY) > abs(yOffsetClamped)) finalY else yOffsetClamped)
                } else if (slope > 0) {
                    // With a positive slope the order is reversed: y first from the ru corner's
                    // gap to the top edge, then x from the lu corner shifted by it and, if the ld
                    // corner is outside, from its gaps to the left and bottom edges.
                    val yOffset = if (!isPointInPolygon(dstRect[1], srcRect)) {
                        val d = verticalGap(dstRect[1], srcRect[0], srcRect[1])
                        if (d == null || d <= 0) 0f else d
                    } else 0f
                    val shiftedPoint = PointF(dstRect[0].x, dstRect[0].y + yOffset)
                    val xOffset = horizontalGap(shiftedPoint, srcRect[0], srcRect[3])
                    val xOffsetClamped = if (xOffset == null || xOffset <= 0) 0f else xOffset
                    var finalX = 0f
                    if (!isPointInPolygon(dstRect[3], srcRect)) {
                        val d1 = horizontalGap(dstRect[3], srcRect[0], srcRect[3])
                        val d2 = horizontalGap(dstRect[3], srcRect[2], srcRect[3])
                        val valA = if (d1 == null || d1 <= 0) 0f else d1
                        val valB = if (d2 == null || d2 <= 0) 0f else d2
                        finalX = if (abs(valA) > abs(valB)) valA else valB
                    }
                    return PointF(if (abs(finalX) > abs(xOffsetClamped)) finalX else xOffsetClamped, yOffset)
                } else {
                    // Unrotated case: both gaps are measured from the lu corner itself to the left
                    // and top edges. Example: srcRect (0,0),(100,0),(100,100),(0,100) and dst lu
                    // (-10, -5) give horizontal gap 10 and vertical gap 5, so (10, 5).
                    val d = horizontalGap(dstRect[0], srcRect[0], srcRect[3])
                    val xOffset = if (d == null || d <= 0) 0f else d
                    var finalY = 0f
                    val yGap = verticalGap(dstRect[0], srcRect[0], srcRect[1])
                    if (yGap != null && yGap > 0) finalY = yGap
                    return PointF(xOffset, finalY)
                }
            }
            1 -> { // "RT" corner
                // Corner 1 mirrors corner 0: with a positive slope x comes first from the rd
                // corner's gap to the right edge, kept only when negative, then y from the ru
                // corner shifted by it and, if lu is outside, from its gaps to the top and left
                // edges.
                if (slope > 0) {
                    val xOffset = if (!isPointInPolygon(dstRect[2], srcRect)) {
                        val d = horizontalGap(dstRect[2], srcRect[1], srcRect[2])
                        if (d == null || d >= 0) 0f else d
                    } else 0f
                    val shiftedPoint = PointF(dstRect[1].x + xOffset, dstRect[1].y)
                    val yOffset = verticalGap(shiftedPoint, srcRect[0], srcRect[1])
                    val yOffsetClamped = if (yOffset == null || yOffset <= 0) 0f else yOffset
                    var finalY = 0f
                    if (!isPointInPolygon(dstRect[0], srcRect)) {
                        val d1 = verticalGap(dstRect[0], srcRect[0], srcRect[1])
                        val d2 = verticalGap(dstRect[0], srcRect[0], srcRect[3])
                        val valA = if (d1 == null || d1 <= 0) 0f else d1
                        val valB = if (d2 == null || d2 <= 0) 0f else d2
                        finalY = if (abs(valB) > abs(valA)) valB else valA
                    }
                    return PointF(xOffset, if (abs(finalY) > abs(yOffsetClamped)) finalY else yOffsetClamped)
                } else if (slope < 0) {
                    // With a negative slope y comes first from the lu corner's gap to the top
                    // edge, then x from the ru corner shifted by it and, if rd is outside, from
                    // its gaps to the right and bottom edges.
                    val yOffset = if (!isPointInPolygon(dstRect[0], srcRect)) {
                        val d = verticalGap(dstRect[0], srcRect[0], srcRect[1])
                        if (d == null || d <= 0) 0f else d
                    } else 0f
                    val shiftedPoint = PointF(dstRect[1].x, dstRect[1].y + yOffset)
                    val xOffset = horizontalGap(shiftedPoint, srcRect[1], srcRect[2])
                    val xOffsetClamped = if (xOffset == null || xOffset >= 0) 0f else xOffset
                    var finalX = 0f
                    if (!isPointInPolygon(dstRect[2], srcRect)) {
                        val d1 = horizontalGap(dstRect[2], srcRect[1], srcRect[2])
                        val d2 = horizontalGap(dstRect[2], srcRect[2], srcRect[3])
                        val valA = if (d1 == null || d1 >= 0) 0f else d1
                        val valB = if (d2 == null || d2 >= 0) 0f else d2
                        finalX = if (abs(valA) > abs(valB)) valA else valB
                    }
                    return PointF(if (abs(finalX) > abs(xOffsetClamped)) finalX else xOffsetClamped, yOffset)
                } else {
                    val d = horizontalGap(dstRect[1], srcRect[1], srcRect[2])
                    val xOffset = if (d == null || d >= 0) 0f else d
                    var finalY = 0f
                    val yGap = verticalGap(dstRect[1], srcRect[0], srcRect[1])
                    if (yGap != null && yGap > 0) finalY = yGap
                    return PointF(xOffset, finalY)
                }
            }
            2 -> { // "RB" corner
                // In corner 2 the value named yOffset is the ru corner's horizontal gap to the
                // right edge and is returned as the x component; the value named xOffset is the
                // vertical gap from the shifted rd corner to the bottom edge and, with the ld
                // corner's gaps to the bottom and left edges, sets the y component.
                if (slope < 0) {
                    val yOffset = if (!isPointInPolygon(dstRect[1], srcRect)) {
                        val d = horizontalGap(dstRect[1], srcRect[1], srcRect[2])
                        if (d == null || d >= 0) 0f else d
                    } else 0f
                    val shiftedPoint = PointF(dstRect[2].x + yOffset, dstRect[2].y)
                    val xOffset = verticalGap(shiftedPoint, srcRect[2], srcRect[3])
                    val xOffsetClamped = if (xOffset == null || xOffset >= 0) 0f else xOffset
                    var finalX = 0f
                    if (!isPointInPolygon(dstRect[3], srcRect)) {
                        val d1 = verticalGap(dstRect[3], srcRect[2], srcRect[3])
                        val d2 = verticalGap(dstRect[3], srcRect[0], srcRect[3])
                        val valA = if (d1 == null || d1 >= 0) 0f else d1
                        val valB = if (d2 == null || d2 >= 0) 0f else d2
                        finalX = if (abs(valB) > abs(valA)) valB else valA
                    }
                    return PointF(yOffset, if (abs(finalX) > abs(xOffsetClamped)) finalX else xOffsetClamped)
                } else if (slope > 0) {
                    // Here xOffset is the ld corner's vertical gap to the bottom edge and is
                    // returned as y; yOffset is the horizontal gap from the rd corner, shifted by
                    // that y, to the right edge, compared with the ru corner's gaps to the right
                    // and top edges for the x component.
                    val xOffset = if (!isPointInPolygon(dstRect[3], srcRect)) {
                        val d = verticalGap(dstRect[3], srcRect[2], srcRect[3])
                        if (d == null || d >= 0) 0f else d
                    } else 0f
                    val shiftedPoint = PointF(dstRect[2].x, dstRect[2].y + xOffset)
                    val yOffset = horizontalGap(shiftedPoint, srcRect[1], srcRect[2])
                    val yOffsetClamped = if (yOffset == null || yOffset >= 0) 0f else yOffset
                    var finalY = 0f
                    if (!isPointInPolygon(dstRect[1], srcRect)) {
                        val d1 = horizontalGap(dstRect[1], srcRect[1], srcRect[2])
                        val d2 = horizontalGap(dstRect[1], srcRect[0], srcRect[1])
                        val valA = if (d1 == null || d1 >= 0) 0f else d1
                        val valB = if (d2 == null || d2 >= 0) 0f else d2
                        finalY = if (abs(valA) > abs(valB)) valA else valB
                    }
                    return PointF(if (abs(finalY) > abs(yOffsetClamped)) finalY else yOffsetClamped, xOffset)
                } else {
                    val d = horizontalGap(dstRect[2], srcRect[1], srcRect[2])
                    val xOffset = if (d == null || d >= 0) 0f else d
                    var finalY = 0f
                    val yGap = verticalGap(dstRect[2], srcRect[2], srcRect[3])
                    if (yGap != null && yGap < 0) finalY = yGap
                    return PointF(xOffset, finalY)
                }
            }
            3 -> { // "LB" corner
                // Corner 3 with a positive slope: yOffset is the lu corner's horizontal gap to the
                // left edge, returned as x; after ld is shifted by it, xOffset is its vertical gap
                // to the bottom edge, compared with the rd corner's gaps to the bottom and right
                // edges for y.
                if (slope > 0) {
                    val yOffset = if (!isPointInPolygon(dstRect[0], srcRect)) {
                        val d = horizontalGap(dstRect[0], srcRect[0], srcRect[3])
                        if (d == null || d <= 0) 0f else d
                    } else 0f
                    val shiftedPoint = PointF(dstRect[3].x + yOffset, dstRect[3].y)
                    val xOffset = verticalGap(shiftedPoint, srcRect[2], srcRect[3])
                    val xOffsetClamped = if (xOffset == null || xOffset >= 0) 0f else xOffset
                    var finalX = 0f
                    if (!isPointInPolygon(dstRect[2], srcRect)) {
                        val d1 = verticalGap(dstRect[2], srcRect[2], srcRect[3])
                        val d2 = verticalGap(dstRect[2], srcRect[1], srcRect[2])
                        val valA = if (d1 == null || d1 >= 0) 0f else d1
                        val valB = if (d2 == null || d2 >= 0) 0f else d2
                        finalX = if (abs(valB) > abs(valA)) valB else valA
                    }
                    return PointF(yOffset, if (abs(finalX) > abs(xOffsetClamped)) finalX else xOffsetClamped)
                } else if (slope < 0) {
                    // With a negative slope xOffset is the rd corner's vertical gap to the bottom
                    // edge, returned as y; the ld corner shifted by it gives the horizontal gap to
                    // the left edge, compared with the lu corner's gaps to the left and top edges
                    // for x.
                    val xOffset = if (!isPointInPolygon(dstRect[2], srcRect)) {
                        val d = verticalGap(dstRect[2], srcRect[2], srcRect[3])
                        if (d == null || d >= 0) 0f else d
                    } else 0f
                    val shiftedPoint = PointF(dstRect[3].x, dstRect[3].y + xOffset)
                    val yOffset = horizontalGap(shiftedPoint, srcRect[0], srcRect[3])
                    val yOffsetClamped = if (yOffset == null || yOffset <= 0) 0f else yOffset
                    var finalY = 0f
                    if (!isPointInPolygon(dstRect[0], srcRect)) {
                        val d1 = horizontalGap(dstRect[0], srcRect[0], srcRect[3])
                        val d2 = horizontalGap(dstRect[0], srcRect[0], srcRect[1])
                        val valA = if (d1 == null || d1 <= 0) 0f else d1
                        val valB = if (d2 == null || d2 <= 0) 0f else d2
                        finalY = if (abs(valA) > abs(valB)) valA else valB
                    }
                    return PointF(if (abs(finalY) > abs(yOffsetClamped)) finalY else yOffsetClamped, xOffset)
                } else {
                    val d = horizontalGap(dstRect[3], srcRect[0], srcRect[3])
                    val xOffset = if (d == null || d <= 0) 0f else d
                    var finalY = 0f
                    val yGap = verticalGap(dstRect[3], srcRect[2], srcRect[3])
                    if (yGap != null && yGap < 0) finalY = yGap
                    return PointF(xOffset, finalY)
                }
            }
            // Side cases move along one axis only. For the left side, each outside left corner is
            // slid along its own horizontal frame edge to the nearest point where that edge
            // crosses srcRect, and the larger move is kept. Example: srcRect (0,0)-(100,100) and
            // dstRect (-10,20),(40,20),(40,60),(-10,60) give hits at x 0 for both edges and the
            // result (10, 0).
            4 -> { // "L" side (left)
                var externalOffset = 0f
                if (!isPointInPolygon(dstRect[0], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[0], dstRect[1], srcRect)
                    // If the frame edge misses srcRect entirely there are no hits, and that corner
                    // adds nothing.
                    val closest = hits.minByOrNull { abs(it.x - dstRect[0].x) }
                    if (closest != null) externalOffset = closest.x - dstRect[0].x
                }
                if (!isPointInPolygon(dstRect[3], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[3], dstRect[2], srcRect)
                    val closest = hits.minByOrNull { abs(it.x - dstRect[3].x) }
                    if (closest != null && abs(externalOffset) < abs(closest.x - dstRect[3].x)) {
                        externalOffset = closest.x - dstRect[3].x
                    }
                }
                return PointF(externalOffset, 0f)
            }
            // Top side: the lu and ru corners slide along the frame's left and right edges, and
            // the move is in y.
            5 -> { // "T" side (top)
                var externalOffset = 0f
                if (!isPointInPolygon(dstRect[0], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[0], dstRect[3], srcRect)
                    val closest = hits.minByOrNull { abs(it.y - dstRect[0].y) }
                    if (closest != null) externalOffset = closest.y - dstRect[0].y
                }
                if (!isPointInPolygon(dstRect[1], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[1], dstRect[2], srcRect)
                    val closest = hits.minByOrNull { abs(it.y - dstRect[1].y) }
                    if (closest != null && abs(externalOffset) < abs(closest.y - dstRect[1].y)) {
                        externalOffset = closest.y - dstRect[1].y
                    }
                }
                return PointF(0f, externalOffset)
            }
            // Right side: the ru and rd corners slide along the top and bottom frame edges,
            // measured from their own x.
            6 -> { // "R" side (right)
                var externalOffset = 0f
                if (!isPointInPolygon(dstRect[1], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[0], dstRect[1], srcRect)
                    val closest = hits.minByOrNull { abs(it.x - dstRect[1].x) }
                    if (closest != null) externalOffset = closest.x - dstRect[1].x
                }
                if (!isPointInPolygon(dstRect[2], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[3], dstRect[2], srcRect)
                    val closest = hits.minByOrNull { abs(it.x - dstRect[2].x) }
                    if (closest != null && abs(externalOffset) < abs(closest.x - dstRect[2].x)) {
                        externalOffset = closest.x - dstRect[2].x
                    }
                }
                return PointF(externalOffset, 0f)
            }
            // Bottom side: the ld and rd corners slide along the left and right frame edges, and
            // the move is in y.
            7 -> { // "B" side (bottom)
                var externalOffset = 0f
                if (!isPointInPolygon(dstRect[3], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[0], dstRect[3], srcRect)
                    val closest = hits.minByOrNull { abs(it.y - dstRect[3].y) }
                    if (closest != null) externalOffset = closest.y - dstRect[3].y
                }
                if (!isPointInPolygon(dstRect[2], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[1], dstRect[2], srcRect)
                    val closest = hits.minByOrNull { abs(it.y - dstRect[2].y) }
                    if (closest != null && abs(externalOffset) < abs(closest.y - dstRect[2].y)) {
                        externalOffset = closest.y - dstRect[2].y
                    }
                }
                return PointF(0f, externalOffset)
            }
            else -> {}
        }
        // Indices outside 0..7 fall through to a zero offset.
        return PointF(0f, 0f)
    }

    /** Returns the index of the point in [pointList] nearest to [point], or -1 if the list is empty. */
    fun nearestPointIndex(point: PointF, pointList: List<PointF>): Int {
        // An empty list gives -1, which cornerCorrection's when maps to null; ties keep the lower
        // index because only a strictly smaller distance replaces the current one.
        if (pointList.isEmpty()) return -1
        var nearestIndex = 0
        var nearestDistance = distance(point, pointList[0])
        for (i in 1 until pointList.size) {
            val d = distance(point, pointList[i])
            if (d < nearestDistance) {
                nearestIndex = i
                nearestDistance = d
            }
        }
        return nearestIndex
    }

    /**
     * Returns slope and intercept of the line through [linePoint1] and [linePoint2].
     * For a vertical line the slope is null and the second value is its x.
     */
    fun lineCoefficients(linePoint1: PointF, linePoint2: PointF): Pair<Float?, Float> {
        // The vertical test comes first, so two equal points count as a vertical line. A
        // horizontal line returns exactly 0f, which callers compare against directly.
        if (linePoint1.x == linePoint2.x) return Pair(null, linePoint1.x)
        if (linePoint1.y == linePoint2.y) return Pair(0f, linePoint1.y)
        // Example: (0, 0) and (2, 4) give slope 2 and intercept 0.
        val slope = (linePoint1.y - linePoint2.y) / (linePoint1.x - linePoint2.x)
        val yIntercept = linePoint1.y - linePoint1.x * slope
        return Pair(slope, yIntercept)
    }

    /** Returns the x of the line with [slope] and [intercept] at [y], or null for a horizontal line. */
    fun xFromY(slope: Float?, intercept: Float, y: Float): Float? {
        // For a vertical line the stored intercept is the line's x, so it is returned for every y.
        return if (slope == null) intercept else if (slope == 0f) null else (y - intercept) / slope
    }

    /** Returns the y of the line with [slope] and [intercept] at [x], or null for a vertical line. */
    fun yFromX(slope: Float?, intercept: Float, x: Float): Float? {
        // For a horizontal line the intercept is its y, returned for every x.
        return if (slope == null) null else if (slope == 0f) intercept else slope * x + intercept
    }

    /** Horizontal distance from [point] to the line through [linePoint1] and [linePoint2]; null for a horizontal line. */
    fun horizontalGap(point: PointF, linePoint1: PointF, linePoint2: PointF): Float? {
        val (slope, yIntercept) = lineCoefficients(linePoint1, linePoint2)
        if (slope == null) return linePoint1.x - point.x
        if (slope == 0f) return null
        // The result is the line's x at point.y minus point.x, positive when the line lies at
        // larger x. Example: the line through (0, 0) and (2, 4) with point (0, 2) gives 2 / 2 − 0
        // = 1.
        return (point.y - yIntercept) / slope - point.x
    }

    /** Vertical distance from [point] to the line through [linePoint1] and [linePoint2]; null for a vertical line. */
    fun verticalGap(point: PointF, linePoint1: PointF, linePoint2: PointF): Float? {
        val (slope, yIntercept) = lineCoefficients(linePoint1, linePoint2)
        if (slope == null) return null
        if (slope == 0f) return linePoint1.y - point.y
        // The result is the line's y at point.x minus point.y, positive when the line lies at
        // larger y. Example: the same line with point (1, 0) gives 2 + 0 − 0 = 2.
        return point.x * slope + yIntercept - point.y
    }

    /** Signed angle in degrees from [vector1] to [vector2]; positive when their cross product is positive. */
    fun angleBetween(vector1: PointF, vector2: PointF): Float {
        val dot = vector1.x * vector2.x + vector1.y * vector2.y
        var cos = dot / (sqrt(vector1.x.pow(2) + vector1.y.pow(2)) * sqrt(vector2.x.pow(2) + vector2.y.pow(2)))
        // Float rounding can push the normalized dot product just past ±1, where acos would return
        // NaN, so it is clamped.
        if (cos > 1) {
            cos = 1f
        } else if (cos < -1) {
            cos = -1f
        }
        // The sign comes from the 2D cross product: (1, 0) to (0, 1) has cross 1 and gives 90, the
        // reverse gives -90. Opposite vectors have zero cross and give -180.
        val crossPositive = vector1.x * vector2.y - vector1.y * vector2.x > 0
        var degrees = Math.toDegrees(acos(cos.toDouble())).toFloat()
        // A zero-length vector makes cos NaN, which passes the clamp unchanged and comes out of
        // acos as NaN; it is reported as 0.
        if (degrees.isNaN()) degrees = 0f
        return if (crossPositive) degrees else -degrees
    }

    /** Returns the intersection of the two segments, or null if they are parallel or don't meet. */
    fun segmentIntersection(line1Point1: PointF, line1Point2: PointF, line2Point1: PointF, line2Point2: PointF): PointF? {
        // Each segment is turned into its infinite line first; the crossing point is computed from
        // the two lines and then tested against both segments' boxes.
        val (slope1, intercept1) = lineCoefficients(line1Point1, line1Point2)
        val (slope2, intercept2) = lineCoefficients(line2Point1, line2Point2)
        val x: Float
        val y: Float
        // Two vertical lines return null. When one line is vertical its x is taken straight from
        // its intercept, so the point lands exactly in that segment's zero-width x range.
        if (slope1 == null) {
            if (slope2 == null) return null
            x = intercept1
            y = slope2 * intercept1 + intercept2
        } else if (slope2 != null) {
            // Two horizontal lines never meet here, even when they overlap. When only the first is
            // horizontal its y is used exactly, matching its zero-height range check.
            if (slope1 == 0f) {
                if (slope2 == 0f) return null
                y = intercept1
                x = (y - intercept2) / slope2
            } else if (slope2 == 0f) {
                if (slope1 == 0f) return null
                y = intercept2
                x = (y - intercept1) / slope1
            } else {
                // Equal non-zero slopes divide by zero and give an infinite or NaN x, which fails
                // every range check below, so parallel and collinear segments return null.
                x = (intercept2 - intercept1) / (slope1 - slope2)
                y = slope1 * x + intercept1
            }
        } else {
            if (slope1 == null) return null
            x = intercept2
            y = slope1 * intercept2 + intercept1
        }
        // Ranges are closed, so segments meeting at an endpoint count as intersecting.
        val xRange1 = if (line1Point1.x < line1Point2.x) line1Point1.x..line1Point2.x else line1Point2.x..line1Point1.x
        val xRange2 = if (line2Point1.x < line2Point2.x) line2Point1.x..line2Point2.x else line2Point2.x..line2Point1.x
        val yRange1 = if (line1Point1.y < line1Point2.y) line1Point1.y..line1Point2.y else line1Point2.y..line1Point1.y
        val yRange2 = if (line2Point1.y < line2Point2.y) line2Point1.y..line2Point2.y else line2Point2.y..line2Point1.y
        if (x in xRange1 && x in xRange2 && y in yRange1 && y in yRange2) {
            return PointF(x, y)
        }
        return null
    }

    /**
     * Computes the offset along the diagonal of [aspectRatio] that moves the corner (0..3) or side (4..7)
     * [cornerIndex] of [dstRect] back inside [srcRect].
     */
    fun diagonalSnapOffset(srcRect: List<PointF>, dstRect: List<PointF>, cornerIndex: Int, aspectRatio: Float): PointF {
        // The slope is divided here directly rather than through lineCoefficients, so a vertical
        // lu–ru edge gives an infinite slope, which still falls into the positive or negative
        // branch.
        val slope = (srcRect[0].y - srcRect[1].y) / (srcRect[0].x - srcRect[1].x)
        // cornerDistance is used only by the side cases 4 to 7.
        var cornerDistance = 0f
        when (cornerIndex) {
            0 -> { // "LT" corner
                val xOffset: Float
                val yOffset: Float
                // Gaps are chosen with the same edges and sign clamps as in snapOffsetForSide,
                // except that no corner is shifted by the first offset before the second is
                // measured.
                if (slope < 0) {
                    xOffset = if (!isPointInPolygon(dstRect[3], srcRect)) {
                        val d = horizontalGap(dstRect[3], srcRect[0], srcRect[3])
                        if (d == null || d <= 0) 0f else d
                    } else 0f
                    yOffset = if (!isPointInPolygon(dstRect[1], srcRect)) {
                        val d1 = verticalGap(dstRect[1], srcRect[0], srcRect[1])
                        val d2 = verticalGap(dstRect[1], srcRect[1], srcRect[2])
                        val valA = if (d1 == null || d1 <= 0) 0f else d1
                        val valB = if (d2 == null || d2 <= 0) 0f else d2
                        if (abs(valB) > abs(valA)) valB else valA
                    } else 0f
                } else if (slope > 0) {
                    yOffset = if (!isPointInPolygon(dstRect[1], srcRect)) {
                        val d = verticalGap(dstRect[1], srcRect[0], srcRect[1])
                        if (d == null || d <= 0) 0f else d
                    } else 0f
                    xOffset = if (isPointInPolygon(dstRect[3], srcRect)) 0f else {
                        val d1 = horizontalGap(dstRect[3], srcRect[0], srcRect[3])
                        val d2 = horizontalGap(dstRect[3], srcRect[2], srcRect[3])
                        val valA = if (d1 == null || d1 <= 0) 0f else d1
                        val valB = if (d2 == null || d2 <= 0) 0f else d2
                        if (abs(valA) > abs(valB)) valA else valB
                    }
                } else {
                    val d = horizontalGap(dstRect[0], srcRect[0], srcRect[3])
                    xOffset = if (d == null || d <= 0) 0f else d
                    val yGap = verticalGap(dstRect[0], srcRect[0], srcRect[1])
                    yOffset = if (yGap == null || yGap <= 0) 0f else yGap
                }
                // Each axis gap is turned into the length along the frame's diagonal that covers
                // it, and the larger one wins; squaring drops the gap's sign, which is reapplied
                // when the vector is returned.
                var maxDistance = max(diagonalForWidth(xOffset, aspectRatio), diagonalForHeight(yOffset, aspectRatio))
                // For a tilted srcRect an outside lu corner is also measured along the diagonal
                // lu–rd to its nearest crossing with srcRect. minDistanceToPoints returns -1 when
                // there is no crossing, so max leaves maxDistance unchanged.
                if (slope != 0f && !isPointInPolygon(dstRect[0], srcRect)) {
                    maxDistance = max(minDistanceToPoints(dstRect[0], intersectionsWithRect(dstRect[0], dstRect[2], srcRect)), maxDistance)
                }
                val offset = diagonalVector(maxDistance, aspectRatio)
                // The vector points from lu toward rd; corners 1 to 3 flip signs so each points
                // toward its opposite corner.
                return PointF(offset.x, offset.y)
            }
            1 -> { // "RT" corner
                val xOffset: Float
                val yOffset: Float
                if (slope > 0) {
                    xOffset = if (!isPointInPolygon(dstRect[2], srcRect)) {
                        val d = horizontalGap(dstRect[2], srcRect[1], srcRect[2])
                        if (d == null || d >= 0) 0f else d
                    } else 0f
                    yOffset = if (!isPointInPolygon(dstRect[0], srcRect)) {
                        val d1 = verticalGap(dstRect[0], srcRect[0], srcRect[1])
                        val d2 = verticalGap(dstRect[0], srcRect[0], srcRect[3])
                        val valA = if (d1 == null || d1 <= 0) 0f else d1
                        val valB = if (d2 == null || d2 <= 0) 0f else d2
                        if (abs(valB) > abs(valA)) valB else valA
                    } else 0f
                } else if (slope < 0) {
                    yOffset = if (!isPointInPolygon(dstRect[0], srcRect)) {
                        val d = verticalGap(dstRect[0], srcRect[0], srcRect[1])
                        if (d == null || d <= 0) 0f else d
                    } else 0f
                    xOffset = if (isPointInPolygon(dstRect[2], srcRect)) 0f else {
                        val d1 = horizontalGap(dstRect[2], srcRect[1], srcRect[2])
                        val d2 = horizontalGap(dstRect[2], srcRect[2], srcRect[3])
                        val valA = if (d1 == null || d1 >= 0) 0f else d1
                        val valB = if (d2 == null || d2 >= 0) 0f else d2
                        if (abs(valA) > abs(valB)) valA else valB
                    }
                } else {
                    val d = horizontalGap(dstRect[1], srcRect[1], srcRect[2])
                    xOffset = if (d == null || d >= 0) 0f else d
                    val yGap = verticalGap(dstRect[1], srcRect[0], srcRect[1])
                    yOffset = if (yGap == null || yGap <= 0) 0f else yGap
                }
                var maxDistance = max(diagonalForWidth(xOffset, aspectRatio), diagonalForHeight(yOffset, aspectRatio))
                if (slope != 0f && !isPointInPolygon(dstRect[1], srcRect)) {
                    maxDistance = max(minDistanceToPoints(dstRect[1], intersectionsWithRect(dstRect[1], dstRect[3], srcRect)), maxDistance)
                }
                val offset = diagonalVector(maxDistance, aspectRatio)
                return PointF(-offset.x, offset.y)
            }
            2 -> { // "RB" corner
                val xOffset: Float
                val yOffset: Float
                if (slope < 0) {
                    xOffset = if (!isPointInPolygon(dstRect[1], srcRect)) {
                        val d = horizontalGap(dstRect[1], srcRect[1], srcRect[2])
                        if (d == null || d >= 0) 0f else d
                    } else 0f
                    yOffset = if (!isPointInPolygon(dstRect[3], srcRect)) {
                        val d1 = verticalGap(dstRect[3], srcRect[2], srcRect[3])
                        val d2 = verticalGap(dstRect[3], srcRect[0], srcRect[3])
                        val valA = if (d1 == null || d1 >= 0) 0f else d1
                        val valB = if (d2 == null || d2 >= 0) 0f else d2
                        if (abs(valB) > abs(valA)) valB else valA
                    } else 0f
                } else if (slope > 0) {
                    yOffset = if (!isPointInPolygon(dstRect[3], srcRect)) {
                        val d = verticalGap(dstRect[3], srcRect[2], srcRect[3])
                        if (d == null || d >= 0) 0f else d
                    } else 0f
                    xOffset = if (isPointInPolygon(dstRect[1], srcRect)) 0f else {
                        val d1 = horizontalGap(dstRect[1], srcRect[1], srcRect[2])
                        val d2 = horizontalGap(dstRect[1], srcRect[0], srcRect[1])
                        val valA = if (d1 == null || d1 >= 0) 0f else d1
                        val valB = if (d2 == null || d2 >= 0) 0f else d2
                        if (abs(valA) > abs(valB)) valA else valB
                    }
                } else {
                    val d = horizontalGap(dstRect[2], srcRect[1], srcRect[2])
                    xOffset = if (d == null || d >= 0) 0f else d
                    val yGap = verticalGap(dstRect[2], srcRect[2], srcRect[3])
                    yOffset = if (yGap == null || yGap >= 0) 0f else yGap
                }
                var maxDistance = max(diagonalForWidth(xOffset, aspectRatio), diagonalForHeight(yOffset, aspectRatio))
                if (slope != 0f && !isPointInPolygon(dstRect[2], srcRect)) {
                    maxDistance = max(minDistanceToPoints(dstRect[2], intersectionsWithRect(dstRect[2], dstRect[0], srcRect)), maxDistance)
                }
                val offset = diagonalVector(maxDistance, aspectRatio)
                return PointF(-offset.x, -offset.y)
            }
            3 -> { // "LB" corner
                val xOffset: Float
                val yOffset: Float
                if (slope > 0) {
                    xOffset = if (!isPointInPolygon(dstRect[0], srcRect)) {
                        val d = horizontalGap(dstRect[0], srcRect[0], srcRect[3])
                        if (d == null || d <= 0) 0f else d
                    } else 0f
                    yOffset = if (!isPointInPolygon(dstRect[2], srcRect)) {
                        val d1 = verticalGap(dstRect[2], srcRect[2], srcRect[3])
                        val d2 = verticalGap(dstRect[2], srcRect[1], srcRect[2])
                        val valA = if (d1 == null || d1 >= 0) 0f else d1
                        val valB = if (d2 == null || d2 >= 0) 0f else d2
                        if (abs(valB) > abs(valA)) valB else valA
                    } else 0f
                } else if (slope < 0) {
                    yOffset = if (!isPointInPolygon(dstRect[2], srcRect)) {
                        val d = verticalGap(dstRect[2], srcRect[2], srcRect[3])
                        if (d == null || d >= 0) 0f else d
                    } else 0f
                    xOffset = if (isPointInPolygon(dstRect[0], srcRect)) 0f else {
                        val d1 = horizontalGap(dstRect[0], srcRect[0], srcRect[3])
                        val d2 = horizontalGap(dstRect[0], srcRect[0], srcRect[1])
                        val valA = if (d1 == null || d1 <= 0) 0f else d1
                        val valB = if (d2 == null || d2 <= 0) 0f else d2
                        if (abs(valA) > abs(valB)) valA else valB
                    }
                } else {
                    val d = horizontalGap(dstRect[3], srcRect[0], srcRect[3])
                    xOffset = if (d == null || d <= 0) 0f else d
                    val yGap = verticalGap(dstRect[3], srcRect[2], srcRect[3])
                    yOffset = if (yGap == null || yGap >= 0) 0f else yGap
                }
                var maxDistance = max(diagonalForWidth(xOffset, aspectRatio), diagonalForHeight(yOffset, aspectRatio))
                if (slope != 0f && !isPointInPolygon(dstRect[3], srcRect)) {
                    maxDistance = max(minDistanceToPoints(dstRect[3], intersectionsWithRect(dstRect[3], dstRect[1], srcRect)), maxDistance)
                }
                val offset = diagonalVector(maxDistance, aspectRatio)
                return PointF(offset.x, -offset.y)
            }
            // Side numbering differs from snapOffsetForSide: here 4 is the right side. Its outside
            // ru and rd corners slide along the frame's right edge to srcRect, giving a y move,
            // and outside lu or ld corners add their distance along the diagonals to srcRect; the
            // larger diagonal length is returned pointing toward positive x and y.
            4 -> { // "R" side (right)
                var externalOffset = 0f
                if (!isPointInPolygon(dstRect[1], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[1], dstRect[2], srcRect)
                    val closest = hits.minByOrNull { abs(it.y - dstRect[1].y) }
                    if (closest != null) externalOffset = closest.y - dstRect[1].y
                }
                if (!isPointInPolygon(dstRect[2], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[1], dstRect[2], srcRect)
                    val closest = hits.minByOrNull { abs(it.y - dstRect[2].y) }
                    if (closest != null && abs(externalOffset) < abs(closest.y - dstRect[2].y)) {
                        externalOffset = closest.y - dstRect[2].y
                    }
                }
                if (!isPointInPolygon(dstRect[0], srcRect)) {
                    cornerDistance = minDistanceToPoints(dstRect[0], intersectionsWithRect(dstRect[0], dstRect[2], srcRect))
                }
                if (!isPointInPolygon(dstRect[3], srcRect)) {
                    cornerDistance = max(minDistanceToPoints(dstRect[3], intersectionsWithRect(dstRect[3], dstRect[1], srcRect)), cornerDistance)
                }
                val offset = diagonalVector(max(diagonalForHeight(externalOffset, aspectRatio), cornerDistance), aspectRatio)
                return PointF(offset.x, offset.y)
            }
            // Bottom side: rd and ld slide along the frame's bottom edge for an x move, outside lu
            // or ru corners add diagonal distances, and the vector again points toward positive x
            // and y.
            5 -> { // "B" side (bottom)
                var externalOffset = 0f
                if (!isPointInPolygon(dstRect[2], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[2], dstRect[3], srcRect)
                    val closest = hits.minByOrNull { abs(it.x - dstRect[2].x) }
                    if (closest != null) externalOffset = closest.x - dstRect[2].x
                }
                if (!isPointInPolygon(dstRect[3], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[2], dstRect[3], srcRect)
                    val closest = hits.minByOrNull { abs(it.x - dstRect[3].x) }
                    if (closest != null && abs(externalOffset) < abs(closest.x - dstRect[3].x)) {
                        externalOffset = closest.x - dstRect[3].x
                    }
                }
                if (!isPointInPolygon(dstRect[0], srcRect)) {
                    cornerDistance = minDistanceToPoints(dstRect[0], intersectionsWithRect(dstRect[0], dstRect[2], srcRect))
                }
                if (!isPointInPolygon(dstRect[1], srcRect)) {
                    cornerDistance = max(minDistanceToPoints(dstRect[1], intersectionsWithRect(dstRect[1], dstRect[3], srcRect)), cornerDistance)
                }
                val offset = diagonalVector(max(diagonalForWidth(externalOffset, aspectRatio), cornerDistance), aspectRatio)
                return PointF(offset.x, offset.y)
            }
            // Left side: lu and ld slide along the frame's left edge for a y move, outside ru or
            // rd corners add diagonal distances, and the vector points toward negative x and y.
            6 -> { // "L" side (left)
                var externalOffset = 0f
                if (!isPointInPolygon(dstRect[0], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[0], dstRect[3], srcRect)
                    val closest = hits.minByOrNull { abs(it.y - dstRect[0].y) }
                    if (closest != null) externalOffset = closest.y - dstRect[0].y
                }
                if (!isPointInPolygon(dstRect[3], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[0], dstRect[3], srcRect)
                    val closest = hits.minByOrNull { abs(it.y - dstRect[3].y) }
                    if (closest != null && abs(externalOffset) < abs(closest.y - dstRect[3].y)) {
                        externalOffset = closest.y - dstRect[3].y
                    }
                }
                if (!isPointInPolygon(dstRect[1], srcRect)) {
                    cornerDistance = minDistanceToPoints(dstRect[1], intersectionsWithRect(dstRect[1], dstRect[3], srcRect))
                }
                if (!isPointInPolygon(dstRect[2], srcRect)) {
                    cornerDistance = max(minDistanceToPoints(dstRect[2], intersectionsWithRect(dstRect[2], dstRect[0], srcRect)), cornerDistance)
                }
                val offset = diagonalVector(max(diagonalForHeight(externalOffset, aspectRatio), cornerDistance), aspectRatio)
                return PointF(-offset.x, -offset.y)
            }
            // Top side: lu and ru slide along the frame's top edge for an x move, outside rd or ld
            // corners add diagonal distances, and the vector points toward negative x and y.
            7 -> { // "T" side (top)
                var externalOffset = 0f
                if (!isPointInPolygon(dstRect[0], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[0], dstRect[1], srcRect)
                    val closest = hits.minByOrNull { abs(it.x - dstRect[0].x) }
                    if (closest != null) externalOffset = closest.x - dstRect[0].x
                }
                if (!isPointInPolygon(dstRect[1], srcRect)) {
                    val hits = intersectionsWithRect(dstRect[0], dstRect[1], srcRect)
                    val closest = hits.minByOrNull { abs(it.x - dstRect[1].x) }
                    if (closest != null && abs(externalOffset) < abs(closest.x - dstRect[1].x)) {
                        externalOffset = closest.x - dstRect[1].x
                    }
                }
                if (!isPointInPolygon(dstRect[2], srcRect)) {
                    cornerDistance = minDistanceToPoints(dstRect[2], intersectionsWithRect(dstRect[2], dstRect[0], srcRect))
                }
                if (!isPointInPolygon(dstRect[3], srcRect)) {
                    cornerDistance = max(minDistanceToPoints(dstRect[3], intersectionsWithRect(dstRect[3], dstRect[1], srcRect)), cornerDistance)
                }
                val offset = diagonalVector(max(diagonalForWidth(externalOffset, aspectRatio), cornerDistance), aspectRatio)
                return PointF(-offset.x, -offset.y)
            }
            else -> {}
        }
        // Indices outside 0..7 give a zero offset.
        return PointF(0f, 0f)
    }

    /** Diagonal length of a box with the given [width] and width/height ratio [aspectRatio]. */
    fun diagonalForWidth(width: Float, aspectRatio: Float): Float {
        // aspectRatio must be non-zero. Example: width 3 and ratio 0.75 give height 4 and diagonal
        // 5.
        val height = width / aspectRatio
        return sqrt(width * width + height * height)
    }

    /** Diagonal length of a box with the given [height] and width/height ratio [aspectRatio]. */
    fun diagonalForHeight(height: Float, aspectRatio: Float): Float {
        // Example: height 4 and ratio 0.75 give width 3 and diagonal 5.
        val width = aspectRatio * height
        return sqrt(width * width + height * height)
    }

    /** Vector of [length] along the diagonal of a box with width/height ratio [aspectRatio]. */
    fun diagonalVector(length: Float, aspectRatio: Float): PointF {
        // xFactor and yFactor form the unit vector along (aspectRatio, 1). Example: ratio 0.75
        // gives factors 0.6 and 0.8, so length 5 becomes (3, 4); a negative length reverses it.
        val xFactor = aspectRatio / diagonalForWidth(aspectRatio, aspectRatio)
        val yFactor = 1 / diagonalForHeight(1f, aspectRatio)
        return PointF(xFactor * length, length * yFactor)
    }

    /** Returns the points where segment [linePoint1]-[linePoint2] crosses the four edges of [srcRect]. */
    fun intersectionsWithRect(linePoint1: PointF, linePoint2: PointF, srcRect: List<PointF>): List<PointF> {
        val results = mutableListOf<PointF>()
        // Edges run lu→ru, ru→rd, rd→ld and ld→lu, the last wrapping to index 0; only the first
        // four points of srcRect are read. A segment through a corner of srcRect can report that
        // corner once for each edge meeting there.
        for (i in 0..3) {
            val next = if (i + 1 > 3) srcRect[0] else srcRect[i + 1]
            val hit = segmentIntersection(linePoint1, linePoint2, srcRect[i], next)
            if (hit != null) {
                results.add(hit)
            }
        }
        return results
    }

    /** Returns the smallest distance from [point] to any point in [pointList], or -1 if the list is empty. */
    fun minDistanceToPoints(point: PointF, pointList: List<PointF>): Float {
        // The -1 result for an empty list sits below any real distance, so callers that combine
        // results with max ignore it.
        if (pointList.isEmpty()) return -1f
        var minDistance = Float.MAX_VALUE
        for (other in pointList) {
            val d = distance(point, other)
            if (d < minDistance) {
                minDistance = d
            }
        }
        return minDistance
    }

    /** Maps each point in [pointList] through [matrix] and returns the results. */
    fun mapPointsWithMatrix(pointList: List<PointF>, matrix: Matrix): List<PointF> {
        val results = mutableListOf<PointF>()
        // Points are packed as x, y pairs because Matrix.mapPoints works on an interleaved float
        // array and overwrites it in place; the step-2 loop then builds one new PointF per pair,
        // so the result keeps pointList's length and order and the input objects are left
        // untouched.
        val floats = FloatArray(pointList.size * 2)
        for (i in pointList.indices) {
            floats[2 * i] = pointList[i].x
            floats[2 * i + 1] = pointList[i].y
        }
        matrix.mapPoints(floats)
        for (j in floats.indices step 2) {
            val mapped = PointF()
            mapped.x = floats[j]
            mapped.y = floats[j + 1]
            results.add(mapped)
        }
        return results
    }

    // ==================== Adjustment Offset Computation ====================

    /**
     * Checks each frame corner against the image edge it is paired with and returns the largest ratio
     * by which such an edge has to move away from [anchor] to reach a frame corner lying outside [imgList].
     */
    fun computeAdjustmentOffset(imgList: List<PointF>, frameList: List<PointF>, anchor: PointF): Float {
        // imgList's lu–ru edge must not be vertical, since the null slope from lineCoefficients
        // reaches slope!! below and throws.
        val (slope, _) = lineCoefficients(imgList[0], imgList[1])
        // insideFlags is indexed by frame corner, so frameList needs at least four points; when
        // all are inside, every side check returns early and the result is 0.
        val insideFlags = arePointsInside(imgList, frameList)
        var allInside = true
        for (inside in insideFlags) {
            allInside = allInside && inside
        }
        // maxRatio stays 0 when no outside corner is measured, so a 0 result means none was.
        var maxRatio = 0f

        // checkSide pairs one image edge with one frame corner and, when that corner is outside,
        // raises maxRatio to (anchor distance + corner distance) / anchor distance. Example: an
        // anchor 50 from the edge and a corner 10 from it give 1.2. Both distances are unsigned.
        fun checkSide(lineStart: Int, lineEnd: Int, frameIndex: Int) {
            if (allInside || insideFlags[frameIndex]) return
            val start = imgList[lineStart]
            val end = imgList[lineEnd]
            val anchorDistance = distanceToLine(start, end, anchor)
            // An anchor lying on the edge would divide by zero, so that pair is skipped.
            if (anchorDistance == 0f) return
            val ratio = (anchorDistance + distanceToLine(start, end, frameList[frameIndex])) / anchorDistance
            if (ratio > maxRatio) maxRatio = ratio
        }

        // The pairing depends on the tilt: a negative slope pairs corners 0 to 3 with the top,
        // right, bottom and left edges, while a zero or positive slope pairs them with the left,
        // top, right and bottom edges.
        if (slope!! < 0) {
            checkSide(0, 1, 0)
            checkSide(1, 2, 1)
            checkSide(2, 3, 2)
            checkSide(0, 3, 3)
        } else {
            checkSide(0, 3, 0)
            checkSide(0, 1, 1)
            checkSide(1, 2, 2)
            checkSide(2, 3, 3)
        }
        return maxRatio
    }

    // ==================== Line / Distance Utilities ====================

    /** Returns the perpendicular distance from [point] to the line defined by [linePoint1] and [linePoint2]. */
    fun distanceToLine(linePoint1: PointF, linePoint2: PointF, point: PointF): Float {
        // A null foot, from equal line points or a point lying on an axis-parallel line, gives 0;
        // in the latter case that is the true distance.
        val foot = perpendicularFoot(linePoint1, linePoint2, point) ?: return 0f
        return distance(foot, point)
    }

    /**
     * Reorders the four corners (lu, ru, rd, ld) by the quadrant of |[angle]|:
     * 0-90=[lu,ru,rd,ld], 90-180=[ru,rd,ld,lu], 180-270=[rd,ld,lu,ru], 270-360=[ld,lu,ru,rd].
     */
    fun rotatedCorners(lu: PointF, ru: PointF, rd: PointF, ld: PointF, angle: Float): List<PointF> {
        // The absolute value makes a negative angle map like its positive counterpart. Each
        // further quarter turn rotates the list left by one, and angles of 360 or more, or NaN,
        // fall to the unrotated default.
        val normalizedAngle = abs(angle)
        return when {
            normalizedAngle >= 0f && normalizedAngle < 90f -> listOf(lu, ru, rd, ld)
            normalizedAngle >= 90f && normalizedAngle < 180f -> listOf(ru, rd, ld, lu)
            normalizedAngle >= 180f && normalizedAngle < 270f -> listOf(rd, ld, lu, ru)
            normalizedAngle >= 270f && normalizedAngle < 360f -> listOf(ld, lu, ru, rd)
            else -> listOf(lu, ru, rd, ld)
        }
    }

    /**
     * Reorders the four corners by the quadrant of |[angle]| using an alternate ordering:
     * 0-90=[lu,ru,rd,ld], 90-180=[ru,rd,ld,lu], 180-270=[lu,ru,rd,ld], 270-360=[ld,lu,ru,rd].
     */
    fun rotatedCornersAlt2(lu: PointF, ru: PointF, rd: PointF, ld: PointF, angle: Float): List<PointF> {
        val normalizedAngle = abs(angle)
        return when {
            normalizedAngle >= 0f && normalizedAngle < 90f -> listOf(lu, ru, rd, ld)
            normalizedAngle >= 90f && normalizedAngle < 180f -> listOf(ru, rd, ld, lu)
            // Unlike rotatedCorners, the 180 to 270 range keeps the unrotated order.
            normalizedAngle >= 180f && normalizedAngle < 270f -> listOf(lu, ru, rd, ld)
            normalizedAngle >= 270f && normalizedAngle < 360f -> listOf(ld, lu, ru, rd)
            else -> listOf(lu, ru, rd, ld)
        }
    }

    /** Returns true if every edge of [rect1] is within [tolerance] of the corresponding edge of [rect2]. */
    fun rectsAlmostEqual(rect1: RectF, rect2: RectF, tolerance: Float): Boolean {
        // The comparison is strict, so a tolerance of 0 never matches, even for equal rects.
        return abs(rect1.left - rect2.left) < tolerance && abs(rect1.top - rect2.top) < tolerance && abs(rect1.right - rect2.right) < tolerance && abs(rect1.bottom - rect2.bottom) < tolerance
    }

    /** Returns true if every corresponding pair of points in [pointList1] and [pointList2] is within [tolerance]. */
    fun pointListsClose(pointList1: List<PointF>, pointList2: List<PointF>, tolerance: Float): Boolean {
        // Only pointList1's size is walked, so pointList2 must be at least as long and its extra
        // points are ignored; an empty pointList1 gives true. A difference exactly equal to
        // tolerance still counts as close.
        val n = pointList1.size
        for (i in 0 until n) {
            val p1 = pointList1[i]
            val p2 = pointList2[i]
            if (abs(p2.x - p1.x) > tolerance || abs(p2.y - p1.y) > tolerance) return false
        }
        return true
    }

    /**
     * Finds the maximum [SizeF] that fits within [safeRect] while maintaining the desired [aspectRatio]
     * (width/height). Chooses the largest scale that fits both dimensions.
     */
    fun fitSizeToAspect(safeRect: RectF, aspectRatio: Float): SizeF {
        var width = safeRect.width()
        var height = safeRect.height()
        // Example: a 200 by 100 rect with ratio 1 keeps height 100 and width becomes 100; ratio 4
        // exceeds 2, so width stays 200 and height becomes 50.
        if (aspectRatio > width / height) {
            height = width / aspectRatio
        } else {
            width = height * aspectRatio
        }
        return SizeF(width, height)
    }

    /** Returns a rect of size [maxDisplaySize] centered within [safeRect]. */
    fun centerSizeInRect(safeRect: RectF, maxDisplaySize: SizeF): RectF {
        // A size larger than safeRect gives a negative margin, so the result overhangs equally on
        // both sides.
        val x = safeRect.left + (safeRect.width() - maxDisplaySize.width) / 2f
        val y = safeRect.top + (safeRect.height() - maxDisplaySize.height) / 2f
        return RectF(x, y, x + maxDisplaySize.width, y + maxDisplaySize.height)
    }

    /**
     * Returns the ratio of the distance from [anchor] to the [lu]-[ld] edge (relative to the full [lu]-[ru] width)
     * and the distance from [anchor] to the [lu]-[ru] edge (relative to the full [lu]-[ld] height).
     */
    fun anchorRatio(lu: PointF, ld: PointF, ru: PointF, anchor: PointF): PointF {
        // Both distances are unsigned perpendicular distances, so an anchor outside the quad still
        // yields positive ratios. Example: lu (0,0), ld (0,100), ru (200,0) with anchor (100, 50)
        // give (100 / 200, 50 / 100) = (0.5, 0.5).
        val distLeft = distanceToLine(lu, ld, anchor)
        val distTop = distanceToLine(lu, ru, anchor)
        return PointF(distLeft / distance(lu, ru), distTop / distance(lu, ld))
    }
}
