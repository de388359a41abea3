/*
 * Pairs an app version with a device platform. Both are set once through the constructor but stay
 * mutable afterwards.
 */
package com.ss.ugc.effectplatform.artistapi.model

class LokiOptionalModel {
    var app_version: String?
    var device_platform: String?

    constructor(
            app_version: String?,
            device_platform: String?
    ) {
        this.app_version = app_version
        this.device_platform = device_platform
    }
}
