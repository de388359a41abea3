package com.bytedance.heycan.homepage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.homepage.api.HomepageConfig

/**
 * The upload page's count of publishes in progress, shown beside the publish list button.
 */
class PublishViewModel : ViewModel() {

    /** The count as text, empty while nothing is being published. */
    val numberText = MutableLiveData<String>()

    private var publishingCount: LiveData<Int>? = null

    private val countObserver = Observer<Int> { count ->
        numberText.value = if (count != null && count > 0) count.toString() else ""
    }

    fun startObserving() {
        val liveData = HomepageConfig.getPublishingCountLiveData()
        publishingCount = liveData
        liveData.observeForever(countObserver)
    }

    fun stopObserving() {
        publishingCount?.removeObserver(countObserver)
        publishingCount = null
    }
}
