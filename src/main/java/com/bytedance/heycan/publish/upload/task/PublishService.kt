/*
 * Runs a foreground service whose notification mirrors the upload progress kept by
 * PublishTaskManager. Broadcasts sent with RECEIVER_ACTION and an "action" extra switch it on and
 * off. Show subscribes listChangedListener and starts the foreground notification; hide
 * unsubscribes and removes it. Each later status change calls refreshNotification, which rebuilds
 * the notification under the same id 10010, so the shown entry is replaced rather than duplicated.
 * Once status reaches 2, the service leaves the foreground state but keeps the notification on
 * screen.
 */
package com.bytedance.heycan.publish.upload.task

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.bytedance.helios.sdk.utils.ServiceLifecycle
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.publish.upload.PublishUploadActivity

class PublishService : Service() {

    /**
     * Gates refreshNotification, so status changes post nothing while the notification is hidden.
     */
    var foregroundShown: Boolean = false
    /**
     * Ignores its Int argument and rebuilds from the manager's current state. The same lambda
     * instance is passed to add and remove, so removal finds it.
     */
    var listChangedListener: (Int) -> Unit = {
        refreshNotification()
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLogger.log(TAG, "onReceive: intent")

            // A null intent, or an action other than the two constants, does nothing.
            intent ?: return
            when (intent.getStringExtra(ACTION)) {
                ACTION_HIDE_NOTIFICATION -> {
                    PublishTaskManager.instance.removeStatusListener(listChangedListener)
                    stopForeground(true)
                    foregroundShown = false
                }
                ACTION_SHOW_NOTIFICATION -> {
                    PublishTaskManager.instance.addStatusListener(listChangedListener)
                    startForeground(10010, buildNotification())
                    foregroundShown = true
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported, so only
            // broadcasts from this app reach it.
            registerReceiver(receiver, IntentFilter(RECEIVER_ACTION), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, IntentFilter(RECEIVER_ACTION))
        }
    }

    fun buildNotification(): Notification {

        // 获取通知管理器
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(this, PublishUploadActivity::class.java)
        // Tapping the notification opens PublishUploadActivity.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        // 这个builer用于设置通知消息的图标、标题、信息
        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Built on every refresh. Creating a channel whose id already exists does not create a
            // second channel.
            val channel = NotificationChannel(
                "com.bytedance.heycan",
                getString(R.string.default_text),
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(channel)
            NotificationCompat.Builder(this, "Heycan")
                .setChannelId("com.bytedance.heycan")
        } else {
            NotificationCompat.Builder(this, "Heycan")
        }
        val status = PublishTaskManager.instance.status
        // Status 0, 1 and 2 map to uploading, failed and success. Any other value gives an empty
        // title.
        val title = when (status) {
            0 -> {
                getString(R.string.uploading_tips_short)
            }
            1 -> {
                getString(R.string.upload_failed_tips)
            }
            2 -> {
                getString(R.string.upload_success_tips)
            }
            else -> {
                ""
            }
        }
        // The text reads as the progress label followed by successCount/totalCount, e.g. 3/5 after
        // three of five tasks succeed.
        notificationBuilder.setContentTitle(title)
            .setContentText("${getString(R.string.progress)}${PublishTaskManager.instance.successCount}/${PublishTaskManager.instance.totalCount}")
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentIntent(pendingIntent).build()
        return notificationBuilder.build()
    }

    fun refreshNotification() {
        AppLogger.log(TAG, "registerListChangedListener: listChanged")
        if (foregroundShown) {
            val status = PublishTaskManager.instance.status
            // stopForeground(false) releases foreground state but leaves the notification, which
            // the notify below then updates to the success title.
            if (status == 2) {
                stopForeground(false)
            }
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(10010, buildNotification())
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Forwards the start to ServiceLifecycle before returning the default start mode.
        ServiceLifecycle.onStartCommand(this, intent, flags, startId)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Unsubscribes before unregistering the receiver, so no status callback arrives during
        // teardown.
        PublishTaskManager.instance.removeStatusListener(listChangedListener)
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {

        const val TAG = "PublishService"

        const val RECEIVER_ACTION = "com.bytedance.heycan.publish.Receiver"

        private const val ACTION = "action"
        const val ACTION_HIDE_NOTIFICATION = "ACTION_HIDE_NOTIFICATION"
        const val ACTION_SHOW_NOTIFICATION = "ACTION_SHOW_NOTIFICATION"
    }
}
