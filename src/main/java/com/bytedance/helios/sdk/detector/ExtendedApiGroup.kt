/*
 * Holds data only, read by SensitiveApiDetector through ApiGroup; extraIds keeps the empty
 * default.
 */
package com.bytedance.helios.sdk.detector

/**
 * Group "nw" covers network and radio identifiers: Bluetooth, network interfaces, cell location,
 * Wi-Fi and MAC addresses. Ids pair with apiNames by position.
 */
object ExtendedApiGroup : ApiGroup {
    override val groupId: String = "nw"
    override val groupLabel: String = "Network"
    /**
     * Twenty-six ids in blocks. 100014 to 100018 are Bluetooth and interface listing, 100900 to
     * 100912 cell location and cell info, 101000 and 101001 Wi-Fi networks, 101100 BSSID, 101700
     * and 101701 MAC addresses, and 102300 to 102302 Wi-Fi scans and connection info. The first
     * block sits between the "loc" group's 100012 and 100019.
     */
    override val apiIds: IntArray = intArrayOf(
        100014,
        100015,
        100016,
        100017,
        100018,
        100900,
        100901,
        100902,
        100903,
        100904,
        100905,
        100906,
        100907,
        100908,
        100909,
        100910,
        100911,
        100912,
        101000,
        101001,
        101100,
        101700,
        101701,
        102300,
        102301,
        102302
    )
    /**
     * Names must follow the ids index by index: 100016 is NetworkInterface_getNetworkInterfaces
     * and 101701 is NetworkInterface_getHardwareAddress, so one class appears under two ids.
     */
    override val apiNames: Array<String> = arrayOf(
        "BluetoothDevice_getAddress",
        "BluetoothAdapter_getAddress",
        "NetworkInterface_getNetworkInterfaces",
        "BluetoothAdapter_getBondedDevices",
        "BluetoothAdapter_startDiscovery",
        "TelephonyManager_getCellLocation",
        "CdmaCellLocation_getBaseStationId",
        "CdmaCellLocation_getBaseStationLatitude",
        "CdmaCellLocation_getBaseStationLongitude",
        "CdmaCellLocation_getSystemId",
        "CdmaCellLocation_getNetworkId",
        "GsmCellLocation_getCid",
        "GsmCellLocation_getLac",
        "GsmCellLocation_getPsc",
        "TelephonyManager_getAllCellInfo",
        "TelephonyManager_requestCellInfoUpdate",
        "PhoneStateListener_onCellLocationChanged",
        "PhoneStateListener_onCellInfoChanged",
        "WifiInfo_getSSID",
        "WifiManager_getConfiguredNetworks",
        "WifiInfo_getBSSID",
        "WifiInfo_getMacAddress",
        "NetworkInterface_getHardwareAddress",
        "WifiManager_getScanResults",
        "WifiManager_getConnectionInfo",
        "WifiManager_startScan"
    )
}
