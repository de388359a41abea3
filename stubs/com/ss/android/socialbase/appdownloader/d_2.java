// Stand-in for the socialbase app-downloader: starts a request on the downloader engine (0 when it
// needs Wi-Fi and there is none), and when asked shows a notification with the progress (its
// percent, then "Download complete"); once done, a click on it goes to the request's click handler.
package com.ss.android.socialbase.appdownloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class d_2 {
    private static final String CHANNEL = "app_downloader";
    private static final d_2 INSTANCE = new d_2();

    private Context context;
    private final Map<Integer, f_2> requests = new ConcurrentHashMap<>();

    public static d_2 b() {
        return INSTANCE;
    }

    public synchronized void a(Context context, Object extra) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter filter = new IntentFilter(clickAction());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                f_2 request = requests.get(intent.getIntExtra("id", 0));
                if (request == null || request.notificationClick == null) {
                    return;
                }
                DownloadInfo info = Downloader.getInstance(c).getDownloadInfo(request.url, request.savePath);
                request.notificationClick.b(info);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    public int a(f_2 request) {
        if (request.needWifi && !onWifi(request.context)) {
            return 0;
        }
        Context ctx = request.context;
        int id = Downloader.with(ctx)
                .url(request.url)
                .savePath(request.savePath)
                .name(request.name)
                .md5(request.md5)
                .mainThreadListener(new AbsDownloadListener() {
                    @Override
                    public void onStart(DownloadInfo info) {
                        showProgress(request, info, false);
                        if (request.listener != null) request.listener.onStart(info);
                    }

                    @Override
                    public void onProgress(DownloadInfo info) {
                        showProgress(request, info, false);
                        if (request.listener != null) request.listener.onProgress(info);
                    }

                    @Override
                    public void onSuccessed(DownloadInfo info) {
                        showProgress(request, info, true);
                        if (request.listener != null) request.listener.onSuccessed(info);
                    }

                    @Override
                    public void onFailed(DownloadInfo info, BaseException e) {
                        cancelNotification(request, info);
                        if (request.listener != null) request.listener.onFailed(info, e);
                    }

                    @Override
                    public void onCanceled(DownloadInfo info) {
                        cancelNotification(request, info);
                        if (request.listener != null) request.listener.onCanceled(info);
                    }
                })
                .download();
        requests.put(id, request);
        return id;
    }

    private String clickAction() {
        return context.getPackageName() + ".appdownloader.CLICK";
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private void showProgress(f_2 request, DownloadInfo info, boolean done) {
        if (!request.showNotification || context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        builder.setContentTitle(request.title != null ? request.title : request.name)
                .setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true);
        // In this stub only a finished download gets a click intent, so b() is the only handler
        // method ever called; a() and c() are never reached, although the handler offers them for
        // clicks while running and after a failure.
        if (done) {
            Intent click = new Intent(clickAction()).setPackage(context.getPackageName()).putExtra("id", info.getId());
            builder.setContentText("Download complete").setAutoCancel(true).setContentIntent(PendingIntent.getBroadcast(context, info.getId(), click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            int percent = info.getTotalBytes() > 0 ? (int) (info.getCurBytes() * 100 / info.getTotalBytes()) : 0;
            builder.setContentText(percent + "%").setOngoing(true).setProgress(100, percent, info.getTotalBytes() <= 0);
        }
        nm.notify(info.getId(), builder.build());
    }

    private void cancelNotification(f_2 request, DownloadInfo info) {
        if (request.showNotification && context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(info.getId());
        }
    }
}
