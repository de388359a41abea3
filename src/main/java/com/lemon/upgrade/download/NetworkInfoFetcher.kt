/*
 * Fetches upgrade JSON with a new NetworkLoader on each call. Non-null JSON yields a successful
 * response carrying it; null yields the default failed response with no data.
 */
package com.lemon.upgrade.download

class NetworkInfoFetcher : UpgradeInfoFetcher {
    override fun fetchInfo(url: String): InfoResponse {
        val networkLoader = NetworkLoader()
        val jsonData = networkLoader.fetchUpgradeJson(url)
        return if (jsonData != null) {
            InfoResponse.Builder(InfoResponse())
                .setSuccess(true)
                .setData(jsonData)
                .infoResponse
        } else {
            InfoResponse()
        }
    }

}
