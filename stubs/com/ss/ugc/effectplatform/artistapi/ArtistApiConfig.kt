// Stands in for the artist API's config: where effects and resources are kept and the network
// client to fetch them with.
package com.ss.ugc.effectplatform.artistapi

import com.ss.ugc.effectplatform.network.http.INetworkClient

class ArtistApiConfig(private val effectDir: String, private val resDir: String, private val networkClient: INetworkClient) {
    fun getEffectDir(): String = effectDir

    fun getResDir(): String = resDir

    fun getNetworkClient(): INetworkClient = networkClient
}
