/*
 * Routes the module's logs and events to an UpgradeParam.UpgradeLog supplied by the host, and
 * discards them until setLogger installs one. Each log call gets a prefixed tag, and eventReport
 * adds fields from the last VersionInfo passed to setUpgradeInfo.
 */
package com.lemon.upgrade

import com.lemon.upgrade.model.VersionInfo
import java.util.LinkedHashMap

object UpgradeLogger : UpgradeParam.UpgradeLog {

    /**
     * All callers of this object share this logger; it is a plain var that setLogger replaces.
     */
    private var logger: UpgradeParam.UpgradeLog = NoOpLogger()
    private var upgradeInfo: VersionInfo? = null

    fun setLogger(logger: UpgradeParam.UpgradeLog?) {
        // A null logger is ignored, so the current one stays in place.
        if (logger != null) {
            this.logger = logger
        }
    }

    override fun logInfo(tag: String, msg: String, error: Throwable?) {
        // Example: the tag "UpgradeInfoManager" reaches the host as "Upgrade-UpgradeInfoManager".
        logger.logInfo("Upgrade-" + tag, msg, error)
    }

    override fun logError(tag: String, msg: String, error: Throwable?) {
        logger.logError("Upgrade-" + tag, msg, error)
    }

    override fun logDebug(tag: String, msg: String, error: Throwable?) {
        logger.logDebug("Upgrade-" + tag, msg, error)
    }

    override fun logException(msg: String, error: Throwable) {
        // The message is appended directly after "Upgrade-postException", with no separator.
        logger.logException("Upgrade-postException" + msg, error)
    }

    override fun eventReport(event: String, extra: Map<String, String>?) {
        // The LinkedHashMap keeps entries in insertion order, so the caller's entries come before
        // the added ones.
        val params: MutableMap<String, String> = LinkedHashMap()
        if (null != extra) {
            params.putAll(extra)
        }
        val upgradeInfo: VersionInfo? = upgradeInfo
        // These keys are put after the extra entries, so they overwrite caller entries with the
        // same name; the booleans become "1" or "0".
        if (upgradeInfo != null) {
            params["target_version_code"] = upgradeInfo.realVersionCode.toString()
            params["force_update"] = (if (upgradeInfo.forceUpdate) 1 else 0).toString()
            params["pre_download"] = (if (upgradeInfo.preDownload) 1 else 0).toString()
        }
        logger.eventReport(event, params)
    }

    internal fun setUpgradeInfo(upgradeInfo: VersionInfo?) {
        this.upgradeInfo = upgradeInfo
    }

    /**
     * This is the default sink, and every call to it is dropped.
     */
    private class NoOpLogger : UpgradeParam.UpgradeLog {
        override fun logInfo(tag: String, msg: String, error: Throwable?) {}
        override fun logError(tag: String, msg: String, error: Throwable?) {}
        override fun logDebug(tag: String, msg: String, error: Throwable?) {}
        override fun logException(msg: String, error: Throwable) {}
        override fun eventReport(event: String, extra: Map<String, String>?) {
            if (extra != null) {
                val message = "$event : $extra"
            }
        }
    }
}
