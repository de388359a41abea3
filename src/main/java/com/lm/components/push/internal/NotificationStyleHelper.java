/*
 * Turns a pre-configured `Notification.Builder` into a finished notification, choosing the style
 * from the push's `imageType`. Type 1 gives a big-picture layout, type 2 a large icon only, and
 * every other value a default expandable text layout. Before choosing, a missing or recycled
 * bitmap forces the type to 0, so the image layouts are only built with a usable bitmap. The title
 * comes from the push, or from the application label when the push title is empty. The content is
 * the push text. Settings already made on the builder, such as ticker, icon, lights and priority,
 * are kept, because each style only adds content and style before calling `build()`.
 */
package com.lm.components.push.internal;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.lm.components.push.message.PushReceiveData;

public class NotificationStyleHelper {

    public static Notification buildNotification(Notification.Builder builder,
                                                 Context context,
                                                 PushReceiveData pushReceiveData,
                                                 Bitmap bitmap) {
        // Returns null for any missing argument. Both callers in `MessageShowHandler` then hit a
        // `NullPointerException`, which their catch blocks turn into a null notification.
        if (builder == null || context == null || pushReceiveData == null) {
            return null;
        }

        if (bitmap == null || bitmap.isRecycled()) {
            // Writes to the caller's object, so the reset stays visible afterwards. For example,
            // imageType 1 with a recycled bitmap becomes 0 and is rendered in the default style.
            pushReceiveData.imageType = 0;
        }

        String title = resolveTitle(context, pushReceiveData);
        String content = resolveContent(pushReceiveData);
        switch (pushReceiveData.imageType) {
            case 1:
                return applyBigPictureStyle(builder, context, title, content, bitmap);
            case 2:
                return applyLargeIconStyle(builder, title, content, bitmap);
            case 0:
            default:
                return applyDefaultStyle(builder, context, title, content);
        }
    }

    /**
     * 标题优先顺序 push title > applicationInfo label
     */
    static String resolveTitle(Context context, PushReceiveData pushReceiveData) {
        String title = pushReceiveData.title;

        try {
            if (TextUtils.isEmpty(title)) {
                PackageManager manager = context.getPackageManager();
                PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
                title = manager.getApplicationLabel(packageInfo.applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return title;
    }

    /**
     * Only a null push yields ""; a null text field is passed through unchanged.
     */
    private static String resolveContent(PushReceiveData pushReceiveData) {
        if (pushReceiveData == null) {
            return "";
        }

        return pushReceiveData.text;
    }

    /**
     * The app icon is decoded as the large icon. If decoding fails or returns null, the
     * notification is built without one.
     */
    private static Notification applyDefaultStyle(Notification.Builder builder,
                                                  Context context,
                                                  String title,
                                                  String content) {
        // 指定 large icon，不显示大图
        Bitmap iconBitmap = null;
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
            iconBitmap = BitmapFactory.decodeResource(context.getResources(), packageInfo.applicationInfo.icon);
        } catch (Exception e) {
        }

        builder.setContentTitle(title)
                .setContentText(content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {// Jelly Bean
            // `BigTextStyle` lets content longer than one line show in full when the notification
            // is expanded.
            builder.setStyle(new Notification.BigTextStyle().bigText(content));
        }

        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            builder.setLargeIcon(iconBitmap);
        }
        return builder.build();
    }

    /**
     * The collapsed view shows the pushed bitmap as its large icon. The expanded view shows that
     * bitmap as the big picture, with the app icon as its large icon when it decodes.
     */
    private static Notification applyBigPictureStyle(Notification.Builder builder,
                                                     Context context,
                                                     String title,
                                                     String content,
                                                     Bitmap bitmap) {

        Bitmap iconBitmap = null;
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
            iconBitmap = BitmapFactory.decodeResource(context.getResources(), packageInfo.applicationInfo.icon);

        } catch (Exception ignored) {
        }

        builder.setContentTitle(title)
                .setContentText(content);

        // Big Picture Style
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {// Jelly Bean
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(content)
                    .setBigContentTitle(title);
            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                builder.setStyle(bigPictureStyle.bigLargeIcon(iconBitmap));
            } else {
                builder.setStyle(bigPictureStyle);
            }
            // This is set only inside the Jelly Bean branch, so on older versions the notification
            // shows only title and text.
            builder.setLargeIcon(bitmap);
        }
        return builder.build();
    }

    /**
     * Shows the pushed bitmap as the large icon, with no expanded style and no app icon lookup.
     */
    private static Notification applyLargeIconStyle(Notification.Builder builder, String title, String content, Bitmap bitmap) {
        builder.setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(bitmap);
        return builder.build();
    }
}
