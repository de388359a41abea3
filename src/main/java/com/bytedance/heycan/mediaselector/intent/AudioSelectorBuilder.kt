/*
 * Assembles the Intent that starts AudioSelectorActivity. The setters and their short aliases
 * store an optional template intent, two result keys and the already-selected paths. build writes
 * these as extras and then merges the template's own extras over them.
 */
package com.bytedance.heycan.mediaselector.intent

import android.content.Context
import android.content.Intent
import com.bytedance.heycan.mediaselector.audio.AudioSelectorActivity

class AudioSelectorBuilder private constructor(private val context: Context) {

	private var intent: Intent? = null

	private var pathsKey: String? = null

	private var titlesKey: String? = null

	private var selectedPaths: ArrayList<String>? = null

	/**
	 * 返回一个指定了AudioSelectorActivity的intent,以intent作为模板
	 *
	 * @return [Intent]
	 */
	fun build(): Intent {
		val intent = Intent(context, AudioSelectorActivity::class.java)
		// The "class" extra carries the template's component, or null when no template was set.
		intent.putExtra(
			"class",
			this.intent?.component
		)
		intent.putExtra("paths_key", pathsKey)
		intent.putExtra("titles_key", titlesKey)
		intent.putStringArrayListExtra(
			"selected_path_key",
			selectedPaths
		)
		val templateIntent = this.intent
		if (templateIntent != null) {
			// putExtras runs last, so a template extra under "class", "paths_key", "titles_key" or
			// "selected_path_key" overrides the value written above.
			intent.putExtras(templateIntent)
		}
		return intent
	}

	/**
	 * 已选路径列表
	 *
	 * @param selectedPaths 选定路径
	 * @return [AudioSelectorBuilder]
	 */
	fun setSelectedPaths(selectedPaths: ArrayList<String>): AudioSelectorBuilder {
		// Only the reference is kept, so changes made to the list before build show up in the
		// intent.
		this.selectedPaths = selectedPaths
		return this
	}

	/**
	 * 传递回调信息的intent
	 *
	 * @param intent 意图
	 * @return [AudioSelectorBuilder]
	 */
	fun setIntent(intent: Intent): AudioSelectorBuilder {
		this.intent = intent
		return this
	}

	/**
	 * 返回音频路径的key
	 *
	 * @param pathsKey
	 * @return [AudioSelectorBuilder]
	 */
	fun setPathsKey(pathsKey: String): AudioSelectorBuilder {
		this.pathsKey = pathsKey
		return this
	}

	/**
	 * 返回音频资料标题的key
	 *
	 * @param titlesKey
	 * @return [AudioSelectorBuilder]
	 */
	fun setTitlesKey(titlesKey: String): AudioSelectorBuilder {
		this.titlesKey = titlesKey
		return this
	}

	// The short forms the app's routers call.
	fun intent(intent: Intent) = setIntent(intent)
	fun pathsKey(pathsKey: String) = setPathsKey(pathsKey)
	fun titlesKey(titlesKey: String) = setTitlesKey(titlesKey)

	companion object {
		/**
		 * 创建
		 */
		fun create(context: Context): AudioSelectorBuilder {
			// The constructor is private, and create, from and builder are equivalent ways to
			// obtain a builder.
			return AudioSelectorBuilder(context)
		}

		fun from(context: Context) = create(context)
		fun builder(context: Context) = create(context)
	}
}
