/*
 * Loads upgrade info from a URL. fetchInfo may block, so call it off the main thread.
 */
package com.lemon.upgrade.download

import androidx.annotation.WorkerThread

interface UpgradeInfoFetcher {

    @WorkerThread
    fun fetchInfo(url: String): InfoResponse

}
