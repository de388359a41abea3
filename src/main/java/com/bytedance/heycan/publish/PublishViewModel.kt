/*
 * Holds the state of a media publishing screen as LiveData: the media list, the selected index and
 * the agreement checkbox. It also exposes one-shot SingleLiveEvents that the UI observes for
 * navigation and dialogs. Medias are loaded by setMedias, inserted after the selection by
 * insertMedias and dropped by removeCurrent, and onPublish checks titles, tags and agreement
 * before it emits the list. Three flags persist in the "publish" preference store, and upload work
 * goes through a shared SmartTagHelper.
 */
package com.bytedance.heycan.publish

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.smarttag.SmartTagHelper
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.preference.preferenceDelegate
import com.bytedance.heycan.util.thread.MainThreadUtils
import org.json.JSONObject
import java.io.File

/**
 * Publish view model
 */
class PublishViewModel : ViewModel() {
  /**
   * The first value is the selected media index; the second is false after init or insert and true
   * after a removal.
   */
  val selection = MutableLiveData<Pair<Int, Boolean?>>()
  val medias = MutableLiveData<ArrayList<Media>>()
  val agreed = MutableLiveData<Boolean>()
  val enabled = MutableLiveData<Boolean>()

  val pickMedia = SingleLiveEvent<Unit>()
  val pickMoreMedia = SingleLiveEvent<Unit>()
  val mediasInserted = SingleLiveEvent<Pair<Int, List<Media>>>()
  val mediaRemoved = SingleLiveEvent<Int>()
  val publishRequest = SingleLiveEvent<ArrayList<Media>>()
  val openUrl = SingleLiveEvent<String>()
  val invalidMediaFound = SingleLiveEvent<Unit>()
  val agreementRequired = SingleLiveEvent<Unit>()
  val invalidIndex = SingleLiveEvent<Int>()
  val clearEvent = SingleLiveEvent<Unit>()
  val bottomVisible = SingleLiveEvent<Boolean>()
  val editMedia = SingleLiveEvent<Media>()
  val nextStep = SingleLiveEvent<Unit>()
  val mediaEdit = SingleLiveEvent<Unit>()

  var type = 0
  private var hasAgreed: Boolean by preferenceDelegate(
      context = PublishConfig.application,
      storageName = "publish",
      key = "hasAgreed",
      defaultValue = false
  )
  private var hasPublished: Boolean by preferenceDelegate(
      context = PublishConfig.application,
      storageName = "publish",
      key = "hasPublished",
      defaultValue = false
  )
  /**
   * Tri-state: 0 means not chosen yet, 1 means upload, and -1 is what setUploaded stores for
   * false.
   */
  private var hasUploaded: Int by preferenceDelegate(
      context = PublishConfig.application,
      storageName = "publish",
      key = "hasUploaded",
      defaultValue = 0
  )
  /**
   * Created on first use, which also resets and resumes the helper, so older tag state is dropped
   * before this screen touches it.
   */
  private val controller: SmartTagHelper by lazy {
    SmartTagHelper.get().apply{ reset(); resume() }
  }

  init {
    bottomVisible.dispatchValue(true)
    selection.value = 0 to false
  }

  fun currentMedia(): Media? {
    val index = selection.value?.first ?: 0
    return medias.value?.getOrNull(index)
  }

  fun countText(index: Int?): String {
    // With 3 medias and index 1 this yields "2/3"; with one media or none it yields an empty
    // string.
    return if ((medias.value?.size ?: 0) > 1) "${(index ?: 0) + 1}/${medias.value?.size}" else ""
  }

  fun setMedias(paths: ArrayList<String>, titles: ArrayList<String>?, type: Int) {
    this.type = type
    val list = ArrayList<Media>()
    for (i in paths.indices) {
      val media = Media.create(paths[i], type)
      // A non-null titles list must be at least as long as paths, or get(i) throws.
      val title = if (titles?.get(i) != null) {
        titles[i]
      } else {
        File(media.path).nameWithoutExtension
      }
      media.title = title
      if (PublishConfig.useTestPrefixInTitle()) {
        media.title = "[测试]${media.title}"
      }
      list.add(media)
    }
    this.medias.value = list
    // 获取历史勾选状态
    agreed.value = hasAgreed
  }

  fun setMedias(medias: ArrayList<Media>) {
    this.medias.value = medias
    // 获取历史勾选状态
    agreed.value = hasAgreed
  }

  fun cancelUpload() {
    controller.cancel()
  }

  fun insertMedias(paths: ArrayList<String>, titles: ArrayList<String>?) {
    val list = ArrayList<Media>()
    for (i in paths.indices) {
      val media = Media.create(paths[i], type)
      val title = if (titles?.get(i) != null) {
        titles[i]
      } else {
        File(media.path).nameWithoutExtension
      }
      media.title = title
      if (PublishConfig.useTestPrefixInTitle()) {
        media.title = "[测试]${media.title}"
      }
      list.add(media)
    }

    // Inserts right after the selection, e.g. selection 2 puts the new items at 3; with no
    // selection the index is 0, so they go first.
    val index = (selection.value?.first ?: -1) + 1
    medias.value?.addAll(index, list)
    // Reassigning the same list notifies observers, which the in-place addAll does not.
    medias.value = medias.value
    mediasInserted.dispatchValue(index to list)
    // The selection moves to the first inserted item 200 ms after the insertion event is sent.
    MainThreadUtils.postDelayedOnMainThread(200L) {
      selection.value = index to false
    }
  }

  fun onClear() {
    clearEvent.dispatchValue()
  }

  fun onPickMedia() {
    pickMedia.dispatchValue()
  }

  fun onPickMoreMedia() {
    pickMoreMedia.dispatchValue()
  }

  fun removeCurrent() {
    val index = selection.value?.first ?: return
    val list = medias.value ?: return
    list.removeAt(index)
    // Same re-set as in insertMedias, so observers see the shortened list.
    medias.value = medias.value
    mediaRemoved.dispatchValue(index)
    // 如果移除的是最后一张
    val newIndex = if (index >= list.size) index - 1 else index
    selection.value = newIndex to true
  }

  fun onPublish() {
    // Only the first media with an empty title or no tags is reported, even when several fail.
    val invalidIndex = findInvalidIndex()
    if (invalidIndex >= 0) {
      invalidMediaFound.dispatchValue()
      this.invalidIndex.dispatchValue(invalidIndex)
      return
    }
    if (agreed.value != true) {
      agreementRequired.dispatchValue()
      return
    }

    // Both flags persist only when a list exists to publish.
    medias.value?.run {
      publishRequest.dispatchValue(this)
      hasAgreed = true
      hasPublished = true
    }
  }

  fun openAgreement() {
    openUrl.dispatchValue("https://cdn.example/obj/agreement/creator_service_agreement.html")
  }

  fun onNext() {
    if (!controller.enabled) {
      return
    }
    // With -1 neither branch runs, so nothing happens.
    when (hasUploaded) {
      1 -> controller.uploadBatch(medias.value)
      0 -> nextStep.dispatchValue()
    }
  }

  fun startEdit() {
    mediaEdit.dispatchValue()
  }

  fun updateMedia(media: Media?) {
    editMedia.dispatchValue(media)
  }

  /**
   * Drops the smart tags found so far and runs the next step again for the current medias.
   */
  fun reset() {
    controller.reset()
    onNext()
  }

  fun saveTitle() {
    onNext()
  }

  fun forget(media: Media?) {
    if (!controller.enabled) {
      return
    }
    // Passes the media to the helper only when the media is not null.
    media?.run { controller.forgetUpload(media) }
  }

  fun setUploaded(uploaded: Boolean) {
    if (!controller.enabled) {
      return
    }
    // Writes through the preference delegate, so the choice stays after this view model is gone.
    hasUploaded = if (uploaded) 1 else -1
  }

  /**
   * Returns the index of the first media that has an empty title or no tags, or -1 when all pass
   * or there is no list.
   */
  private fun findInvalidIndex(): Int {
    val list = medias.value ?: return -1
    for (i in list.indices) {
      val media = list[i]
      if (media.title.isEmpty()) {
        return i
      }
      if (media.tags.isEmpty()) {
        return i
      }
    }
    return -1
  }

  fun applyEdit(editResult: String) {
    if (editResult.isNotEmpty()) {
      currentMedia()?.run {
        val timeline = Timeline()
        // The edit result is parsed as a JSON object into a fresh Timeline, which replaces the
        // current media's metadata.
        timeline.fromJson(JSONObject(editResult))
        this.metadata = timeline
      }
      // Emitted even when no media is selected, in which case the event carries null.
      editMedia.dispatchValue(currentMedia())
    }
  }
}
