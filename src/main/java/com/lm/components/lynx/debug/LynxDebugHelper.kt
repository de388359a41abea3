/*
 * Adds debug overlays and debug data to a LynxContainerView. attachDebugTag places a version tag
 * at the bottom start and a reload button at the bottom end. The tag opens DebugToolActivity only
 * after generateLynxDebugData has stored lynxDebugData, which it does only when viewConfig.isDebug
 * is set. drawAnchor paints corner brackets and a centre mark on any view's canvas with one
 * shared, lazily built paint. Whether the inspector class can be loaded is checked once and cached
 * for isInspectorAvailable.
 */
package com.lm.components.lynx.debug

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.g.a.c.f
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.f.LynxUriParser
import com.lm.components.lynx.view.LynxContainerView
import org.json.JSONObject

/**
 * Each call adds another pair of TextViews to the container, so it should run once per container.
 */
fun LynxContainerView.attachDebugTag() {
    TextView(context).apply {
        text = "LynxView(${LynxRuntimeInitializer.getSdkVersion()})"
        setTextColor(Color.WHITE)
        setBackgroundColor(0xA5FE2C55.toInt())
        setPadding(10, 10, 10, 10)
        setOnClickListener {
            val openIntent = Intent(this.context, DebugToolActivity::class.java)
            openIntent.putExtra("com.lm.components.lynx.debug.container_id", containerID)
            val moduleProvider = LynxRuntimeInitializer.instance.dependencies.moduleProvider
            // The property is copied into a local val so the null check smart-casts and the value
            // sent is the one that was checked.
            val debugData = lynxDebugData
            // Only open the tool once debug data has been generated
            if (debugData != null) {
                // The module provider serializes the data object to a string so it can travel as
                // an Intent extra.
                openIntent.putExtra(
                    "com.lm.components.lynx.debug.lynx_debug_data",
                    moduleProvider.serialize(debugData)
                )
                this.context.startActivity(openIntent)
            }
        }
        // TextView has no addView, so this resolves to the enclosing container, while this is the
        // TextView being configured.
        addView(
            this, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // START rather than LEFT, so the tag moves to the right edge in right-to-left
                // layouts.
                gravity = Gravity.START or Gravity.BOTTOM
            }
        )
    }

    TextView(context).apply {
        text = "reload"
        setTextColor(Color.WHITE)
        setBackgroundColor(0xA5FE2C55.toInt())
        setPadding(10, 10, 10, 10)
        // The elevation draws the button above sibling views with lower elevation.
        elevation = 10F
        setOnClickListener {
            reload()
        }
        addView(
            this, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.END or Gravity.BOTTOM
                setMargins(10, 10, 10, 10)
            }
        )
    }
}

private object AnchorPaintFactory {
    fun createPaint(): Paint = Paint().apply {
        color = 0xA5FE2C55.toInt()
        isAntiAlias = true
        strokeWidth = 4F
        style = Paint.Style.STROKE
    }
}

private object InspectorPresenceCheck {
    /**
     * runCatching turns a failed class lookup into a failure result, so a missing class yields
     * false instead of throwing.
     */
    fun isLynxInspectorPresent(): Boolean = kotlin
        .runCatching { Class.forName("com.zenlafen.devtool.LynxInspectorOwner") }
        .isSuccess
}

/**
 * Lazy, so the reflective lookup runs at most once and every later call reuses the result.
 */
private val inspectorAvailable: Boolean by lazy { InspectorPresenceCheck.isLynxInspectorPresent() }

/**
 * One paint shared by every drawAnchor call, so nothing is allocated during drawing.
 */
private val anchorPaint: Paint by lazy { AnchorPaintFactory.createPaint() }

/**
 * drawLines reads four floats per segment, giving ten segments: 30 px brackets inset 30 px from
 * each corner and a diagonal X at the centre. For a 200x100 view, the top-left bar runs from
 * (30,30) to (60,30) and the X runs from (85,35) to (115,65) and from (85,65) to (115,35). width /
 * 2 is integer division, so a width of 201 also centres at 100.
 */
fun View.drawAnchor(canvas: Canvas) {
    canvas.drawLines(
        floatArrayOf(
            30F, 30F, 60F, 30F, // 左上角横线
            30F, 30F, 30F, 60F, // 左上角竖线
            this.width - 30F, 30F, this.width - 60F, 30F, // 右上角横线
            this.width - 30F, 30F, this.width - 30F, 60F, // 右上角竖线
            this.width - 30F, this.height - 30F, this.width - 60F, this.height - 30F, // 右下角横线
            this.width - 30F, this.height - 30F, this.width - 30F, this.height - 60F, // 右下角竖线
            30F, this.height - 30F, 60F, this.height - 30F, // 左下角横线
            30F, this.height - 30F, 30F, this.height - 60F, // 左下角竖线
            this.width / 2 - 15F, this.height / 2 - 15F, this.width / 2 + 15F, this.height / 2 + 15F, // 中心十字
            this.width / 2 - 15F, this.height / 2 + 15F, this.width / 2 + 15F, this.height / 2 - 15F, // 中心十字
        ), anchorPaint
    )
}

fun isInspectorAvailable(): Boolean = inspectorAvailable

fun LynxContainerView.generateLynxDebugData(schemaInfo: LynxUriParser.LynxSchemaInfo?) {
    if (LynxRuntimeInitializer.instance.dependencies.viewConfig.isDebug) {
        // org.json drops a key whose value is null, so a null schemaInfo leaves out the channel,
        // link and schema entries. isSourceUrlEmpty == true picks the first resource label, and
        // both false and null pick the second.
        lynxDebugData = LynxDebugData(
            cardEnv = JSONObject()
                .put("Lynx版本", f.b.d())
                .put("Inspect", isInspectorAvailable())
                .put("containerID", containerID)
                .put("channel", schemaInfo?.groupId)
                .put(
                    "卡片资源",
                    if (schemaInfo?.isSourceUrlEmpty == true) {
                        "【Gecko】"
                    } else "【本地服务】"
                )
                .put("资源链接", schemaInfo?.url)
                .put(
                    "Gecko环境",
                    if (LynxRuntimeInitializer.instance.dependencies.envInfo.isDevMode)
                        "【内测】" else "【线上】"
                )
                .put("Gecko泳道", LynxRuntimeInitializer
                    .instance.dependencies.envInfo.geckoLane())
                .put("卡片Schema", schemaInfo?.scheme)
                .put("自定义数据", customInfo)
                .toString(),
            queryProps = queryItemsParams.toString(),
            globalProps = globalProps.toString()
        )
    }
}
