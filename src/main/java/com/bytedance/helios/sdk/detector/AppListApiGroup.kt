/*
 * Declares the "ot" group, labelled "Other", which SensitiveApiDetector registers. It lists hooked
 * API ids and API names covering running tasks, installed apps, accounts, screen capture,
 * permission requests, bookmarks and Runtime_exec. registerApis pairs the two arrays by position,
 * so the id at index i gets the name at index i.
 */
package com.bytedance.helios.sdk.detector

object AppListApiGroup: ApiGroup {
    override val groupId: String = "ot"
    override val groupLabel: String = "Other"
    /**
     * There are 30 ids for the 30 names below, but the blank lines here split them 12/16/2 while
     * the names split 12/5/13. Only position links an id to its name: 102100 is the 18th id, so it
     * pairs with MediaProjectionManager_createScreenCaptureIntent.
     */
    override val apiIds: IntArray = intArrayOf(
        101300,
        101301,
        101302,
        101303,
        101304,
        101305,
        101306,
        101307,
        101308,
        101309,
        101310,
        101311,

        102500,
        102501,
        102502,
        102503,
        102504,
        102100,
        102101,
        102102,
        102103,
        102104,
        102105,
        102106,
        102600,
        102601,
        102602,
        102603,

        102800,
        102900
    )
    /**
     * Adding or removing a name without its matching id shifts every later pairing by one.
     */
    override val apiNames: Array<String> = arrayOf(
        "ActivityManager_getRecentTasks",
        "ActivityManager_getRunningTasks",
        "ActivityManager_getRunningServices",
        "ActivityManager_getRunningAppProcesses",
        "PackageManager_getInstalledApplications",
        "PackageManager_getInstalledApplicationsAsUser",
        "AccessibilityManager_getInstalledAccessibilityServiceList",
        "AccessibilityManager_getEnabledAccessibilityServiceList",
        "PackageManager_getInstalledPackagesAsUser",
        "PackageManager_getInstalledPackages",
        "PackageManager_getPackagesForUid",
        "PackageManager_queryIntentActivities",

        "AccountManager_getAccounts",
        "AccountManager_getAccountsByType",
        "AccountManager_getAccountsByTypeAndFeatures",
        "AccountManager_addAccount",
        "AccountManager_addAccountExplicitly",

        "MediaProjectionManager_createScreenCaptureIntent",
        "MediaProjectionManager_getMediaProjection",
        "MediaProjection_stop",
        "VirtualDisplay_release",
        "PixelCopy_request",
        "UiAutomation_takeScreenShot",
        "View_getDrawingCache",
        "Activity_requestPermissions",
        "Fragment_requestPermissions",
        "ActivityCompat_requestPermissions",
        "androidx_Fragment_requestPermissions",
        "Browser_getAllBookmarks",
        "Runtime_exec"
    )
}
