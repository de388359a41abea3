/*
 * Fetches a URL for the settings component with a GET through the shared NetworkManager client and
 * returns the response body as text.
 */
package com.lm.components.core.settings

import com.lm.components.network.NetworkManager
import com.lm.components.settings.callback.NetworkClient
import java.io.IOException

/**
 * 网络请求
 *
 * @see com.lm.components.core.settings.CoreSettingsConfig.settingsNetwork
 */
class SettingsNetwork : NetworkClient {
    @Throws(IOException::class)
    override fun fetch(url: String): String {
        val resp = NetworkManager.getNetworkClient().executeGet(url)
        // A null response or a null body becomes an empty string instead of null.
        return if (resp?.body() != null) {
            resp.body()
        } else {
            ""
        }
    }
}
