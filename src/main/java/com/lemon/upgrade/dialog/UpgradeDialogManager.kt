/*
 * Decides whether an upgrade dialog may appear and keeps a persisted history of shown dialogs in
 * private preferences. shouldShow lets user-triggered and forced updates through and otherwise
 * checks the per-version decline flag and the per-version, per-day and cooldown limits against
 * that history. show waits 500 ms on the main thread, then hands the dialog to the current
 * UpgradeView if the activity is still alive and UpgradeManager is ready. The view's show callback
 * reports the display and appends a record, which later limit checks count.
 */
package com.lemon.upgrade.dialog

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lemon.upgrade.UpgradeLogger
import com.lemon.upgrade.UpgradeManager
import com.lemon.upgrade.model.DialogParams
import com.lemon.upgrade.model.PopupLimits
import com.lemon.upgrade.model.PopupRecord
import java.lang.ref.WeakReference
import java.util.Date

class UpgradeDialogManager(context: Context) {

    companion object

    @JvmField
    var handlerRef: WeakReference<UpgradeView>? = null

    fun getHandler() = handlerRef?.get()

    private val prefs: SharedPreferences = context.getSharedPreferences(
        "UpgradeDialogManager",
        Context.MODE_PRIVATE
    )

    fun shouldShow(params: DialogParams): Boolean {
        return params.fromUser
                || params.forceUpdate
                || checkLimits(params.versionName, params.popupLimits, params.scene)
    }

    fun show(
        activity: FragmentActivity,
        handler: UpgradeView,
        params: DialogParams,
        onDismissCallback: ((String) -> Unit)?
    ) {
        handlerRef = WeakReference(handler)
        val activityRef = WeakReference(activity)
        // The delayed task re-checks the activity through a weak reference because it may be
        // destroyed or finishing during the 500 ms wait.
        Handler(activity.mainLooper).postDelayed({
            if (activityRef.get().let { it == null || it.isDestroyed || it.isFinishing }) {
                UpgradeLogger.eventReport(
                    "upgrade_dialog_cancel",
                    mapOf("reason" to "activity_destroy", "scene" to params.scene)
                )
            } else if (UpgradeManager.isReady()) {
                handlerRef?.get()?.show(
                    params.title,
                    params.updateVersion,
                    params.updateContent,
                    params.allowUserDecline,
                    params.scene,
                    params.forceUpdate,
                    params.availableFile,
                    onShowCallback = { scene ->
                        UpgradeManager.reportDialogShow(scene)
                        recordPopup(params.versionName)
                    },
                    onConfirmCallback = UpgradeManager::onConfirmUpgrade,
                    onCancelCallback = UpgradeManager::onDialogDismiss,
                    onAllowUserDeclineCallback = UpgradeManager::onUserDecline,
                    onDismissCallback = onDismissCallback
                )
            }
        }, 500)
    }

    fun recordPopup(versionName: String) {
        // Appends a record, sorts by timestamp and keeps only the newest 100, so with 100 already
        // stored the oldest is dropped before saving as JSON.
        loadRecords().toMutableList().apply {
            add(PopupRecord(versionName, System.currentTimeMillis()))
        }.sortedWith(compareBy(PopupRecord::timestamp)).takeLast(100).apply {
            prefs.edit().putString("popup_record", Gson().toJson(this)).apply()
        }
    }

    private fun loadRecords(): List<PopupRecord> {
        return prefs.getString("popup_record", null)?.let {
            Gson().fromJson<ArrayList<PopupRecord>>(
                it,
                object : TypeToken<ArrayList<PopupRecord>>() {}.type
            )
        } ?: emptyList()
    }

    private fun checkLimits(
        versionName: String,
        limits: PopupLimits,
        scene: String
    ): Boolean {
        val records = loadRecords()
        // With no history at all, showing is allowed before the decline flag or any limit is
        // checked.
        if (records.isEmpty()) {
            return true
        }
        if (isDisabled(versionName)) {
            reportLimit("user_decline", scene)
            return false
        }
        val versionRecords = loadRecords().filter { it.versionName == versionName }
        if (limits.reachesPerVersionLimit(versionRecords.size)) {
            reportLimit("per_version_limit", scene)
            return false
        }
        // Builds local midnight of today and counts records strictly after it; at 15:00, a record
        // from 09:00 counts and one from yesterday at 23:00 does not.
        val todayRecords = Date().let { calendar ->
            Date(calendar.year, calendar.month, calendar.date, 0, 0, 0)
        }.let { date ->
            records.filter {
                it.timestamp > date.time
            }
        }
        if (limits.reachesPerDayLimit(todayRecords.size)) {
            reportLimit("per_day_limit", scene)
            return false
        }
        // Cooldown is measured from the newest record; the list is non-empty here, so maxBy finds
        // one. This rejection is not reported.
        if (limits.isWithinCooldown(System.currentTimeMillis() - records.maxBy { it.timestamp }!!.timestamp)) {
            return false
        }
        return true
    }

    @Synchronized
    fun setDisabled(versionName: String, disabled: Boolean) {
        prefs.edit().putBoolean(keyFor(versionName), disabled).apply()
    }

    @Synchronized
    fun isDisabled(versionName: String): Boolean =
        prefs.getBoolean(keyFor(versionName), false)

    /**
     * Decline flags share the preferences file with the history, e.g. version 1.2.0 uses key
     * ud_1.2.0.
     */
    private fun keyFor(versionName: String) = "ud_" + versionName

    private fun reportLimit(reason: String, scene: String) {
        UpgradeLogger.eventReport(
            "upgrade_dialog_limit",
            mapOf("reason" to reason, "scene" to scene)
        )
    }
}
