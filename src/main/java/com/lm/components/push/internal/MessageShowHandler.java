/*
 * Shows an incoming push as a system notification, or opens the app directly. `show` posts its
 * work to the main thread. When the push asks for an image but none was supplied, `show` loads it
 * with `ImageLoader` before continuing. `showWithNotification` builds the notification through the
 * channel builder on Android 8.0 and above, or the legacy builder on older versions, with both
 * delegating styling to `NotificationStyleHelper`. It then builds a launch intent that carries the
 * push extras. A pass-through value of 0 starts the activity instead of notifying; otherwise the
 * notification is posted and a "news_notify_show" event is reported. The static
 * `notificationManager` is only assigned in `show`, so the channel builder and `notify` rely on
 * `show` having run first. Channel parameters are read at build time.
 */
package com.lm.components.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.common.utility.m;
import com.bytedance.heycan.R;
import com.lm.components.push.api.BitmapCallback;
import com.lm.components.push.PushConfig;
import com.lm.components.push.common.PushEventReporter;
import com.lm.components.push.common.PushLogger;
import com.lm.components.push.image.ImageLoader;
import com.lm.components.push.message.PushReceiveData;

import org.json.JSONObject;

/**
 * 接收推送消息，根据消息内容显示通知栏消息
 */
public class MessageShowHandler {

    /**
     * Set on every `show` call. It is shared by `buildChannelNotification`, which creates the
     * channel, and by `showWithNotification`, which posts the notification.
     */
    private static NotificationManager notificationManager;

    /**
     * Used for both the channel that is created and the builder's channel id, so changing it
     * routes later notifications to a different channel.
     */
    private static String channelId = "ULike_Channel_Id";

    private static String channelName = "ULike_Channel_Name";

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 定制渠道参数
     *
     * @param cId   channelId
     * @param cName channelName
     */
    public static void setChannelParams(String cId, String cName) {
        // Only affects notifications built after this call, because both values are read again
        // each time a channel notification is built.
        channelId = cId;
        channelName = cName;
        PushLogger.info("yxcore-yxpush", "设置渠道参数 CHANNEL_ID: " + channelId + " & CHANNEL_NAME：" + channelName);
    }


    /**
     * Returns before anything is displayed; the notification is built later on the main looper. A
     * null push is ignored silently.
     */
    public static void show(Context context, final PushReceiveData pushReceiveData, final Bitmap bitmap) {
        if (pushReceiveData == null) {
            return;
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PushLogger.info("yxcore-yxpush", "MessageShowHandler#" + " pushReceiveData received, pushReceiveData is: "
                + pushReceiveData.toString());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 没有传入图片但需要图片时，先加载图片再展示
                if (bitmap == null && pushReceiveData.imageType != 0) {
                    // The loaded bitmap may be null. `NotificationStyleHelper` then resets the
                    // image type to 0 and falls back to the default text style.
                    ImageLoader.loadImage(pushReceiveData.imageUrl, new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            showWithNotification(context, pushReceiveData, bitmap);
                        }
                    });
                } else {
                    showWithNotification(context, pushReceiveData, bitmap);
                }
            }
        });
    }

    public static void showWithNotification(Context context, PushReceiveData pushReceiveData, Bitmap bitmap) {

        // Stays null if the builder caught an exception. In that case the intent and sound setup
        // below are skipped, but `notify` is still reached.
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = buildChannelNotification(context, pushReceiveData, bitmap);
        } else {
            notification = buildLegacyNotification(context, pushReceiveData, bitmap);
        }

        Intent pIntent;
        try {
            Class<?> cls = null;
            // The target activity comes from `PushConfig`. Any failure while creating or filling
            // the intent lands in the catch below, and the push is then dropped without a
            // notification.
            cls = PushConfig.getLaunchActivityClass();
            pIntent = new Intent(context, cls);
            pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pIntent.putExtra("from_notification", true);
            // Adds the push type, sender and source object, so the launched activity can tell
            // which push opened it.
            putPushExtras(pIntent, pushReceiveData);
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_notification", true);
            pIntent.putExtras(bundle);
            PushLogger.info("yxcore-yxpush", "MessageShowHandler#" + " showWithNotification: putExtra MSG_ID id id = " + pushReceiveData.msgId);
            // 透传直接start，无需展示notification
            if (handlePassThrough(pushReceiveData.passThrough, context, pIntent)) {
                // A successful direct launch ends processing here, so neither the notification nor
                // the "news_notify_show" event is produced for this push.
                return;
            }

            // Any non-empty sound value turns on the default sound. The builders additionally set
            // it for the exact value "default", so the result is the same for that case.
            final boolean hasSound = !TextUtils.isEmpty(pushReceiveData.sound);
            if (notification != null) {
                if (hasSound) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                // The request code is derived from `msgId` so that different messages get separate
                // PendingIntents; `FLAG_UPDATE_CURRENT` refreshes the extras when a code repeats.
                // For example, msgId 2147483650 % 2147483647 gives 3.
                notification.contentIntent = PendingIntent.getActivity(context,
                        (int) (pushReceiveData.msgId % Integer.MAX_VALUE), pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        } catch (Exception e) {
            PushLogger.error("yxcore-yxpush", "MessageShowHandler# can not get launch intent: " + e);
            return;
        }

        try {
            // Tag and id together identify the notification, so a second push whose id reduces to
            // the same value replaces the earlier one. The show event is reported only after
            // `notify` returns without throwing.
            notificationManager.notify("app_notify", (int) (pushReceiveData.msgId % Integer.MAX_VALUE), notification);
            JSONObject extraJson = new JSONObject();
            extraJson.put("is_local_push", pushReceiveData.isLocalPush);
            reportEvent(context, "news_notify_show", pushReceiveData.msgId, -1, extraJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first JSON object of the varargs is forwarded; when none is passed, `null` is sent.
     * The event is always sent under the "umeng" category with the "apn" tag.
     */
    private static void reportEvent(Context context, String label, long value, long extValue, JSONObject... extraJson) {
        JSONObject targetJson = extraJson != null && extraJson.length > 0 ? extraJson[0] : null;
        PushLogger.info("yxcore-yxpush", "MessageShowHandler#" + " label: " + label + ", value: " + value + ", extValue: " + extValue + ", extraJson: " + targetJson);
        PushEventReporter.onEvent(context, "umeng", "apn", label, value, extValue, targetJson);
    }

    /**
     * trans data to intent extras for the launch activity
     */
    private static void putPushExtras(Intent intent, PushReceiveData pushReceiveData) {
        if (pushReceiveData == null) {
            return;
        }
        intent.putExtra("from_notification", true);
        // These extra keys are what the launch activity reads to recognise a notification launch
        // and its payload.
        intent.putExtra("type", pushReceiveData.type);
        intent.putExtra("message_from", pushReceiveData.from);
        intent.putExtra("extra_push_body_source", pushReceiveData.sourceObject);

    }


    /**
     * 构建低于 SDK 26的通知
     */
    private static Notification buildLegacyNotification(Context context, PushReceiveData pushReceiveData, Bitmap bitmap) {
        Notification notification = null;
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
            // Unlike the channel path, this writes the application label back into
            // `pushReceiveData.title` whenever `m.a` returns true, so the caller's data is
            // modified.
            if (m.a(pushReceiveData.title)) {
                pushReceiveData.title = pkgManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            }
            Notification.Builder builder = new Notification.Builder(context);
            long when = System.currentTimeMillis();
            builder.setTicker(pushReceiveData.title).setAutoCancel(true);
            builder.setWhen(when);

            // API levels above 20 use the `_l` status icon, and older levels use the plain one.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setSmallIcon(R.drawable.status_icon_l);
            } else {
                builder.setSmallIcon(R.drawable.status_icon);
            }
            if (pushReceiveData.useLed == 1) {
                // Blinks the LED green, on for 1000 ms and off for 2500 ms.
                builder.setLights(Color.GREEN, 1000, 2500);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                // An empty pattern means the builder itself adds no vibration; vibration comes
                // only from the `DEFAULT_VIBRATE` flag set below.
                builder.setVibrate(new long[0]);
            }

            // The style and content are applied by the helper. A null result there throws on the
            // next line, and the outer catch then returns null.
            notification = NotificationStyleHelper.buildNotification(builder, context, pushReceiveData, bitmap);
            if (pushReceiveData.sound.equals("default")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            // 仅在振动或响铃模式下开启振动
            if (pushReceiveData.useVibrator == 1) {
                // If reading the ringer mode fails, the error is swallowed and the notification is
                // returned without vibration.
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    PushLogger.info("yxcore-yxpush", "MessageShowHandler#" + " getRingerMode = " + audioManager.getRingerMode());
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                            || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        PushLogger.info("yxcore-yxpush", "MessageShowHandler#" + " set DEFAULT_VIBRATE ");
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                } catch (Throwable t) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return notification;
    }

    /**
     * 构建 SDK 26 及以上的通知
     */
    private static Notification buildChannelNotification(Context context, PushReceiveData pushReceiveData, Bitmap bitmap) {
        Notification notification = null;
        try {

            // Created with default importance on every build, using the current static channel id
            // and name. This call relies on `notificationManager` having been set by `show`.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(context);

            builder.setChannelId(channelId);

            long when = System.currentTimeMillis();
            // `resolveTitle` falls back to the app label without writing it into
            // `pushReceiveData`, so only the notification sees the substituted title.
            builder.setTicker(NotificationStyleHelper.resolveTitle(context, pushReceiveData)).setAutoCancel(true);
            builder.setWhen(when);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setSmallIcon(R.drawable.status_icon_l);
            } else {
                builder.setSmallIcon(R.drawable.status_icon);
            }
            if (pushReceiveData.useLed == 1) {
                builder.setLights(Color.GREEN, 1000, 2500);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVibrate(new long[0]);
            }

            notification = NotificationStyleHelper.buildNotification(builder, context, pushReceiveData, bitmap);
            if (pushReceiveData.sound.equals("default")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            // 仅在振动或响铃模式下开启振动
            if (pushReceiveData.useVibrator == 1) {
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    PushLogger.info("yxcore-yxpush", "MessageShowHandler#" + " getRingerMode = " + audioManager.getRingerMode());
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                            || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        PushLogger.info("yxcore-yxpush", "MessageShowHandler#" + " set DEFAULT_VIBRATE ");
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                } catch (Throwable t) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return notification;
    }

    /**
     * Returns true only when the pass-through value is 0 and `startActivity` succeeds. If the
     * start throws, it returns false and the caller falls back to showing the notification; any
     * other value always returns false.
     */
    private static boolean handlePassThrough(int pass_through, Context context, Intent intent) {
        PushLogger.info("yxcore-yxpush", "MessageShowHandler#" + " handlePassThrough() called with: pass_through = [" + pass_through + "], context = [" + context + "], intent = [" + intent + "]");
        if (pass_through == 0) {
            //pass_through为0时直接启动页面，不弹出通知
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return false;

    }

}
