// Stand-in for the announce SDK's view model: the permission groups with their granted state,
// loaded off the main thread.
package com.lm.components.announce.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lm.components.announce.AnnounceManager
import com.lm.components.announce.c.AnnounceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PermissionViewModel : ViewModel() {
    private val items = MutableLiveData<List<AnnounceInfo>>()

    val announcements: LiveData<List<AnnounceInfo>> = items

    suspend fun loadAnnouncements() {
        val checked = withContext(Dispatchers.IO) { AnnounceManager.checkPermissions().toList() }
        items.value = checked
    }
}
