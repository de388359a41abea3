/*
 * Keeps the announce component's global setup in one singleton and acts on it. init stores the
 * Application and returns a Builder whose chained setters write the item list, permission flag,
 * display callback and logger straight into the singleton, and start then loads the status bar
 * color. startAnnounce launches AnnounceActivity, openAppSettings sends the user to this app's
 * system settings page, and checkPermissions refreshes each item's shown flag from the current
 * grant state. The lateinit fields must be set through init and the Builder before
 * checkPermissions or start runs.
 */
package com.lm.components.announce

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import androidx.core.content.ContextCompat
import com.bytedance.heycan.R
import com.lm.components.announce.b.AnnounceDisplay
import com.lm.components.announce.b.EventCallback
import com.lm.components.announce.c.AnnounceInfo
import com.lm.components.announce.view.AnnounceActivity

object AnnounceManager {

    /**
     * Returns the same singleton, so AnnounceManager.instance and AnnounceManager refer to one
     * object.
     */
    val instance get() = this

    /**
     * Set by init; reading this field or any of the three lateinit fields below before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var application: Application
    lateinit var items: List<AnnounceInfo>
    lateinit var announceCallback: AnnounceDisplay
    lateinit var log: EventCallback
    /**
     * White until Builder.start replaces it with the yxanc_bg resource color.
     */
    var statusBarColor: Int = Color.WHITE
    /**
     * Defaults to true; Builder.permissionCheck changes it.
     */
    var permissionCheckEnabled: Boolean = true

    /**
     * Must be the first call, because the returned Builder keeps no state of its own and writes
     * every setting into this object.
     */
    fun init(application: Application): Builder {
        this.application = application
        return Builder()
    }

    fun startAnnounce(activity: Activity) {
        val intent = Intent(activity, AnnounceActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * 打开App设置界面
     */
    fun openAppSettings(activity: Activity) {
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Builds a package:<packageName> URI so the settings screen opens on this app's detail
        // page.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    /**
     * Mutates items in place and returns that same list. Each item whose permissionGroup equals
     * one of nine group names gets shown set to whether one permission from that group is granted,
     * and the outcome is logged through log. For example, a CAMERA item while camera access is
     * denied ends with shown false. Items with any other group keep their previous shown value.
     * Requires application, items and log to be set.
     */
    fun checkPermissions(): List<AnnounceInfo> {
        for (info in items) {
            // Each group is judged by a single permission, here READ_CALENDAR, so a grant of only
            // WRITE_CALENDAR still yields false.
            if (info.permissionGroup == Manifest.permission_group.CALENDAR) {
                // 日历
                var result =
                    ContextCompat.checkSelfPermission(application, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                log.onEvent("yxanounce-", "用户拥有该权限 CALENDAR（日历）：$result")
                info.shown = result
            }
            if (info.permissionGroup == Manifest.permission_group.STORAGE) {
                var result =
                    ContextCompat.checkSelfPermission(application, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                log.onEvent("yxanounce-", "用户拥有该权限 STORAGE（存储卡）：$result")
                info.shown = result
            }
            if (info.permissionGroup == Manifest.permission_group.LOCATION) {
                var result =
                    ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                log.onEvent("yxanounce-", "用户拥有该权限 LOCATION（位置）：$result")
                info.shown = result
            }
            if (info.permissionGroup == Manifest.permission_group.CAMERA) {
                var result =
                    ContextCompat.checkSelfPermission(application, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                log.onEvent("yxanounce-", "用户拥有该权限 CAMERA（摄像头）：$result")
                info.shown = result
            }
            if (info.permissionGroup == Manifest.permission_group.MICROPHONE) {
                var result =
                    ContextCompat.checkSelfPermission(application, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                log.onEvent("yxanounce-", "用户拥有该权限 MICROPHONE（麦克风）：$result")
                info.shown = result
            }
            if (info.permissionGroup == Manifest.permission_group.CONTACTS) {
                var result =
                    ContextCompat.checkSelfPermission(application, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                log.onEvent("yxanounce-", "用户拥有该权限 CONTACTS（联系人）：$result")
                info.shown = result
            }
            if (info.permissionGroup == Manifest.permission_group.PHONE) {
                var result =
                    ContextCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                log.onEvent("yxanounce-", "用户拥有该权限 PHONE（手机）：$result")
                info.shown = result
            }
            if (info.permissionGroup == Manifest.permission_group.SENSORS) {
                var result =
                    ContextCompat.checkSelfPermission(application, Manifest.permission.BODY_SENSORS) == PackageManager.PERMISSION_GRANTED
                log.onEvent("yxanounce-", "用户拥有该权限 SENSORS（传感器）：$result")
                info.shown = result
            }
            // For SMS the check covers SEND_SMS alone, not the read or receive permissions.
            if (info.permissionGroup == Manifest.permission_group.SMS) {
                var result =
                    ContextCompat.checkSelfPermission(application, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                log.onEvent("yxanounce-", "用户拥有该权限 SMS（短信）：$result")
                info.shown = result
            }
        }
        return items
    }

    class Builder {
        fun items(items: List<AnnounceInfo>): Builder {
            AnnounceManager.items = items
            return this
        }

        fun permissionCheck(enabled: Boolean): Builder {
            permissionCheckEnabled = enabled
            return this
        }

        fun announceCallback(announceCallback: AnnounceDisplay): Builder {
            AnnounceManager.announceCallback = announceCallback
            return this
        }

        fun log(log: EventCallback): Builder {
            AnnounceManager.log = log
            return this
        }


        fun start() {
            if (application == null) throw java.lang.IllegalArgumentException("must set application")
            if (log == null) throw java.lang.IllegalArgumentException("must set log")
            if (announceCallback == null) throw java.lang.IllegalArgumentException("must set announceCallback")
            // Loads the color from the application's resources, so application must already be set
            // by init.
            statusBarColor = application.resources.getColor(R.color.yxanc_bg)
        }

    }
}
