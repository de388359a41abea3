/*
 * Declares the "ps" group, labelled "PhoneState", listing telephony, subscription, build serial,
 * settings and cell identity APIs. SensitiveApiDetector turns each id and the name at the same
 * index into one ApiConfig.
 */
package com.bytedance.helios.sdk.detector

object PhoneStateApiGroup: ApiGroup {
    override val groupId: String = "ps"
    override val groupLabel: String = "PhoneState"
    /**
     * These 26 ids are not in ascending order, and position alone decides each name. So 102013
     * pairs with TelephonyManager_getNetworkType, 102012 with TelecomManager_getLine1Number, and
     * the last id, 100913, with TelephonyManager_listen.
     */
    override val apiIds: IntArray = intArrayOf(
        101400,
        101500,
        101600,
        101601,
        101602,
        101900,
        102000,
        102001,
        102013,
        102012,


        102005,
        102006,
        102007,
        102008,
        102009,
        102010,
        102011,
        102014,

        101200,
        102002,
        102003,
        102004,
        102015,
        102016,
        102017,
        100913
    )
    /**
     * Must keep the same length and order as apiIds; the trailing comma after the last entry adds
     * no element.
     */
    override val apiNames: Array<String> = arrayOf(
        "TelephonyManager_getSimSerialNumber",
        "SubscriptionInfo_getIccId",
        "TelephonyManager_getDeviceId",
        "TelephonyManager_getImei",
        "TelephonyManager_getMeid",
        "TelephonyManager_getSubscriberId",
        "TelephonyManager_getLine1Number",
        "TelephonyManager_getVoiceMailNumber",
        "TelephonyManager_getNetworkType",
        "TelecomManager_getLine1Number",

        "SubscriptionManager_getActiveSubscriptionInfo",
        "SubscriptionManager_getActiveSubscriptionInfoCount",
        "SubscriptionManager_getActiveSubscriptionInfoForSimSlotIndex",
        "SubscriptionManager_getActiveSubscriptionInfoList",
        "SubscriptionManager_getOpportunisticSubscriptions",
        "SubscriptionManager_getSubscriptionsInGroup",
        "SubscriptionManager_isActiveSubscriptionId",
        "TelephonyManager_getSubscriptionId",

        "Build_getSerial",
        "Build_SERIAL",
        "Settings_System_getString",
        "Settings_Secure_getString",
        "TelephonyManager_getDeviceSoftwareVersion",
        "CellIdentityLte_getTac",
        "TelephonyManager_getEsn",
        "TelephonyManager_listen",
    )

}
