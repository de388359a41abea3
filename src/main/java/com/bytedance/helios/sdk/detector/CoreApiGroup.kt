/*
 * Declares data only, read through ApiGroup by SensitiveApiDetector; extraIds keeps the interface
 * default, so the group adds no ids of other kinds.
 */
package com.bytedance.helios.sdk.detector

/**
 * Group "loc" covers location reads: LocationManager, the WebView geolocation prompt, and the
 * location kept in photos and videos (ExifInterface, MediaMetadataRetriever). Ids pair with
 * apiNames by position.
 */
object CoreApiGroup : ApiGroup {
    override val groupId: String = "loc"
    override val groupLabel: String = "Location"
    /**
     * Eighteen ids, 100000 to 100012 and then 100019 to 100023; 100014 to 100018 belong to the
     * "nw" group. Both arrays must keep the same length and order.
     */
    override val apiIds: IntArray = intArrayOf(
        100000,
        100001,
        100002,
        100003,
        100004,
        100005,
        100006,
        100007,
        100008,
        100009,
        100010,
        100011,
        100012,
        100019,
        100020,
        100021,
        100022,
        100023
    )
    /**
     * Index 12 pairs 100012 with GeolocationPermissions_Callback_invoke, and index 13 pairs 100019
     * with ExifInterface_getLatLong; inserting a name shifts every later pairing.
     */
    override val apiNames: Array<String> = arrayOf(
        "LocationManager_getLastKnownLocation",
        "LocationManager_requestLocationUpdates",
        "LocationManager_requestSingleUpdate",
        "WebChromeClient_onGeolocationPermissionsShowPrompt",
        "LocationManager_getCurrentLocation",
        "LocationManager_addGpsStatusListener",
        "LocationManager_addNmeaListener",
        "LocationManager_addProximityAlert",
        "LocationManager_registerAntennaInfoListener",
        "LocationManager_registerGnssMeasurementsCallback",
        "LocationManager_registerGnssNavigationMessageCallback",
        "LocationManager_registerGnssStatusCallback",
        "GeolocationPermissions_Callback_invoke",
        "ExifInterface_getLatLong",
        "ExifInterface_getAttribute",
        "ExifInterface_getAttributeDouble",
        "ExifInterface_getAttributeInt",
        "MediaMetadataRetriever_extractMetadata"
    )
}
