/*
 * Shows an icon in a bottom image view and puts a MaterialButton on top of it, used only for its
 * ripple and for clicks. The constructor reads the corner radius, icon and ripple color from XML
 * attributes. The button is inflated inside a posted callback, so `rippleView` exists only after
 * that callback runs. Clicks on it are passed on to whatever listener `setOnClickListener` has
 * stored. Because the button is added after `iconView`, it draws above the icon.
 */
package com.bytedance.heycan.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.bytedance.heycan.R
import com.google.android.material.button.MaterialButton

class MaterialIconButton(context: Context, attributes: AttributeSet?) : FrameLayout(context, attributes)
{
	private val iconView = AppCompatImageView(context) // 底层展示图标的iconView

	val rippleColor: ColorStateList? // rippleView使用的ripple颜色
	lateinit var rippleView: MaterialButton // 最上层展示ripple的原生按钮
	/**
	 * The getter reads `iconView.drawable`, so the backing field is written but never read back.
	 */
	var icon: Drawable? = null // 设置和获取图标drawable
		get() = iconView.drawable
		set(value)
		{
			field = value
			iconView.setImageDrawable(value)
		}

	init
	{
		addView(iconView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
		// The read indices follow this array's order: 0 is `cornerRadius`, 1 is `icon`, 2 is
		// `rippleColor`.
		val typedArray = context.obtainStyledAttributes(attributes, intArrayOf(R.attr.cornerRadius, R.attr.icon, R.attr.rippleColor))
		rippleColor = typedArray.getColorStateList(2)
		val cornerRadius = typedArray.getDimension(0, 0f)
		val icon = typedArray.getDrawable(1)
		typedArray.recycle()

		iconView.setImageDrawable(icon)
		iconView.scaleType = ImageView.ScaleType.FIT_CENTER

		// This runs after construction, so touching the lateinit `rippleView` before it runs
		// throws.
		post {
			rippleView = LayoutInflater.from(context).inflate(R.layout.layout_material_button, this@MaterialIconButton, false) as MaterialButton
			// `clickListener` is read at click time, so a listener set after inflation still
			// receives clicks.
			rippleView.setOnClickListener { clickListener?.onClick(this@MaterialIconButton) }
			// 只有存在rippleColor资源时，才设置原生MaterialButton的RippleColor，
			// 不存在rippleColor设置资源时，直接跳过。
			rippleColor?.let { rippleView.rippleColor = it }
			rippleView.cornerRadius = cornerRadius.toInt()
			addView(rippleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
		}
	}

	fun setIconResource(@DrawableRes resId: Int)
	{
		icon = ResourcesCompat.getDrawable(resources, resId, null)
	}

	private var clickListener: OnClickListener? = null
	/**
	 * This stores the listener without calling super, so only clicks on `rippleView` reach it.
	 */
	override fun setOnClickListener(listener: OnClickListener?)
	{
		clickListener = listener
	}
}
