/*
 * Checks that PublishViewModel shows the publishing count LiveData from HomepageConfig as text
 * only between startObserving and stopObserving, with 0 shown as an empty string.
 */
package com.bytedance.heycan.homepage

import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.homepage.api.HomepageConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PublishViewModelTest {

    @Test
    fun showsThePublishingCountOnlyWhileObserving() {
        val publishing = MutableLiveData<Int>()
        HomepageConfig.createBuilder(RuntimeEnvironment.getApplication())
            .withPublishingCountLiveData { publishing }
            .build()
        val viewModel = PublishViewModel()

        viewModel.startObserving()
        publishing.value = 2
        assertEquals("2", viewModel.numberText.value)
        publishing.value = 0
        // A count of 0 clears the text rather than showing "0".
        assertEquals("", viewModel.numberText.value)

        viewModel.stopObserving()
        publishing.value = 5
        // Once observing stops, later counts no longer change the text, which keeps the last shown
        // value.
        assertEquals("", viewModel.numberText.value)
    }
}
