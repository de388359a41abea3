/*
 * Assembles the Intent that starts MediaSelectorActivity. Each setter or short alias writes one
 * private field and returns the builder. build turns the fields into extras, converting MediaType
 * arrays into lists of their value ints. Unset fields keep their defaults: single selection, at
 * most 20 items, duration limits of Integer.MAX_VALUE, and the image, video and GIF types. The
 * template intent's extras are merged part-way through build, so they override keys written before
 * the merge but not keys written after it.
 */
package com.bytedance.heycan.mediaselector.intent

import android.content.Context
import android.content.Intent
import com.bytedance.heycan.mediaselector.MediaSelectorActivity
import com.bytedance.heycan.mediaselector.config.MediaType

class MediaSelectorBuilder private constructor(private val context: Context) {

	private var intent: Intent? = null
	private var pathKey: String? = null
	private var pathsKey: String? = null
	private var isMulti: Boolean = false
	private var updateSelectedForResult: Boolean = false
	private var tips: String? = null
	private var finishWhenBack = false
	private var maxCount: Int = 20
	private var videoDurationLimit: Int = Integer.MAX_VALUE
	private var gifDurationLimit: Int = Integer.MAX_VALUE
	private var mediaTypes = arrayOf(MediaType.IMAGE, MediaType.VIDEO, MediaType.GIF)
	private var tipsShowTabs: Array<MediaType> = arrayOf()

	/**
	 * The default empty list never reaches the intent, because build only writes a non-empty list.
	 */
	private var disableList = ArrayList<String>()

	/**
	 * 传递回调信息的intent
	 *
	 * @param intent 意图
	 * @return [MediaSelectorBuilder]
	 */
	fun setIntent(intent: Intent): MediaSelectorBuilder {
		this.intent = intent
		return this
	}

	/**
	 * 返回单个选定媒体文件路径键值
	 *
	 * @param pathKey 关键
	 * @return [MediaSelectorBuilder]
	 */
	fun setPathKey(pathKey: String): MediaSelectorBuilder {
		this.pathKey = pathKey
		return this
	}

	/**
	 * 返回一组选定媒体文件路径键值
	 *
	 * @param pathsKey 关键
	 * @return [MediaSelectorBuilder]
	 */
	fun setPathsKey(pathsKey: String): MediaSelectorBuilder {
		this.pathsKey = pathsKey
		return this
	}

	/**
	 * 返回时结束
	 *
	 * @param finish 完成
	 * @return [MediaSelectorBuilder]
	 */
	fun setFinishWhenBack(finish: Boolean): MediaSelectorBuilder {
		finishWhenBack = finish
		return this
	}

	/**
	 * 启用多选
	 *
	 * @return [MediaSelectorBuilder]
	 */
	fun enableMulti(): MediaSelectorBuilder {
		isMulti = true
		return this
	}

	/**
	 * 设置可选择的媒体类型
	 *
	 * @param array 媒体类型
	 * @return [MediaSelectorBuilder]
	 */
	fun setMediaTypes(array: Array<MediaType>): MediaSelectorBuilder {
		this.mediaTypes = array
		return this
	}

	/**
	 *
	 * 设置禁用
	 * @param list 禁用列表
	 * @return [MediaSelectorBuilder]
	 */
	fun setDisableList(list: ArrayList<String>): MediaSelectorBuilder {
		// Only the reference is kept, so later changes to the list before build are included.
		this.disableList = list
		return this
	}

	/**
	 * 设置最大选择数量
	 *
	 * @return [MediaSelectorBuilder]
	 */
	fun setMaxCount(maxCount: Int): MediaSelectorBuilder {
		this.maxCount = maxCount
		return this
	}

	/**
	 * 设置视频时长限制
	 *
	 * @param videoDurationLimit 视频时长限制
	 */
	fun setVideoDurationLimit(videoDurationLimit: Int): MediaSelectorBuilder {
		this.videoDurationLimit = videoDurationLimit
		return this
	}

	/**
	 * 设置gif时长限制
	 *
	 * @param gifDurationLimit gif时长限制
	 */
	fun setGifDurationLimit(gifDurationLimit: Int): MediaSelectorBuilder {
		this.gifDurationLimit = gifDurationLimit
		return this
	}

	/**
	 * 启用更新所选结果
	 *
	 * @return [MediaSelectorBuilder]
	 */
	fun enableUpdateSelectedForResult(): MediaSelectorBuilder {
		updateSelectedForResult = true
		return this
	}

	fun setTips(text: String): MediaSelectorBuilder {
		this.tips = text
		return this
	}

	fun setTipsShowTabs(array: Array<MediaType>): MediaSelectorBuilder {
		tipsShowTabs = array
		return this
	}

	/**
	 * 返回一个指定了MediaSelectorActivity的intent，以intent作为模板
	 *
	 * @return [Intent]
	 */
	fun build(): Intent {
		val intent = Intent(context, MediaSelectorActivity::class.java)
		val templateIntent = this.intent
		intent.putExtra("class", templateIntent?.component)
		intent.putExtra("paths_key", pathsKey)
		intent.putExtra("path", pathKey)
		intent.putExtra("is_multi", isMulti)
		intent.putExtra("max_count", maxCount)
		intent.putExtra("video_duration_limit", videoDurationLimit)
		intent.putExtra("gif_duration_limit", gifDurationLimit)
		intent.putExtra("finish_when_back", finishWhenBack)
		// Each MediaType is reduced to its value, keeping the array order. The default array gives
		// IMAGE.value, VIDEO.value, GIF.value.
		val mediaTypesArrayList = ArrayList<Int>()
		for (mediaType in mediaTypes) {
			mediaTypesArrayList.add(mediaType.value)
		}
		intent.putIntegerArrayListExtra("media_type_list", mediaTypesArrayList)
		// From here on, template extras replace "class", "paths_key", "path", "is_multi",
		// "max_count", both duration limits, "finish_when_back" and "media_type_list". The extras
		// written below still override the template.
		if (templateIntent != null) {
			intent.putExtras(templateIntent)
		}
		// With an empty list nothing is written, so any "disable_list" carried by the template is
		// kept.
		if (disableList.isNotEmpty()) {
			//put disableList
			intent.putStringArrayListExtra("disable_list", disableList)
		}
		intent.putExtra("update_selected_for_result", updateSelectedForResult)
		// "tips" is written even when null, and "tips_show_tabs" is always present, as an empty
		// list when no tabs were set.
		intent.putExtra("tips", tips)
		val tipsShowTabsList = ArrayList<Int>()
		for (mediaType in tipsShowTabs) tipsShowTabsList.add(mediaType.value)
		intent.putIntegerArrayListExtra("tips_show_tabs", tipsShowTabsList)
		return intent
	}

	// The short forms the app's routers call.
	fun intent(intent: Intent) = setIntent(intent)
	fun targetIntent(intent: Intent) = setIntent(intent)
	fun pathsKey(pathsKey: String) = setPathsKey(pathsKey)
	/** The single chosen path goes on to the target intent under this key. */
	fun clipPathKey(key: String) = setPathsKey(key)
	fun maxCount(maxCount: Int) = setMaxCount(maxCount)
	fun videoDurationLimit(limit: Int) = setVideoDurationLimit(limit)
	fun gifDurationLimit(limit: Int) = setGifDurationLimit(limit)
	fun tips(text: String) = setTips(text)
	fun mediaTypes(array: Array<MediaType>) = setMediaTypes(array)
	/**
	 * The JvmName gives the vararg overload its own JVM name, because both overloads would
	 * otherwise compile to the same MediaType[] parameter signature.
	 */
	@JvmName("mediaTypesOf")
	fun mediaTypes(vararg types: MediaType) = setMediaTypes(arrayOf(*types))
	/**
	 * Fills tipsShowTabs, which build writes as "tips_show_tabs".
	 */
	fun showedTabs(vararg types: MediaType) = setTipsShowTabs(arrayOf(*types))
	/**
	 * Unlike enableMulti, this can also turn multi-selection off. singleSelect(false) has the same
	 * effect as enableMulti.
	 */
	fun singleSelect(single: Boolean): MediaSelectorBuilder {
		isMulti = !single
		return this
	}

	companion object {
		/**
		 * 创造
		 */
		fun create(context: Context): MediaSelectorBuilder {
			// The constructor is private, and create, from and builder are equivalent ways to
			// obtain a builder.
			return MediaSelectorBuilder(context)
		}

		fun from(context: Context) = create(context)
		fun builder(context: Context) = create(context)
	}

}
