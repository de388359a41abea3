/*
 * Holds the URL-related strings and config server list as public mutable fields, exposed directly
 * to Java through @JvmField. The constructor requires every value, and each field can be
 * reassigned afterwards.
 */
package com.lm.components.network.settings

import java.util.Arrays

open class UrlConfig {

    @JvmField
    var hostSuffix: String = ""
    @JvmField
    var apiIHostSuffix: String = ""
    @JvmField
    var apiIHostPrefix: String = ""
    @JvmField
    var httpDnsUrl: String = ""
    @JvmField
    var netLogUrl: String = ""
    @JvmField
    var boeUrl: String = ""
    /**
     * Defaults to an empty array, but the constructor always replaces it.
     */
    @JvmField
    var configServer: Array<String> = emptyArray()

    constructor(hostSuffix: String, apiIHostSuffix: String, apiIHostPrefix: String, httpDnsUrl: String, netLogUrl: String, boeUrl: String, configServer: Array<String>) {
        this.hostSuffix = hostSuffix
        this.apiIHostSuffix = apiIHostSuffix
        this.apiIHostPrefix = apiIHostPrefix
        this.httpDnsUrl = httpDnsUrl
        this.netLogUrl = netLogUrl
        this.boeUrl = boeUrl
        this.configServer = configServer
    }

    /**
     * Arrays.toString prints the configServer elements rather than the array's identity.
     */
    override fun toString(): String {
        return "NetWorkUrlConfig(hostSuffix='$hostSuffix', apiIHostSuffix='$apiIHostSuffix', apiIHostPrefix='$apiIHostPrefix', httpDnsUrl='$httpDnsUrl', netLogUrl='$netLogUrl', boeUrl='$boeUrl', configServer=${Arrays.toString(configServer)})"
    }


}
