// Stand-in for the push SDK's core: keeps the client config, registers the device with the push
// server (POST of the common params to <host>/cloudpush/update_sender/ through the app's network
// client; the answer's token is kept and the result goes to the registration listener), and handles each message the
// receiver service hands it: a pass-through message goes to the app's handler first, and the
// notification the handler builds is posted; a click on it goes to the app's click handler.
package com.bytedance.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bytedance.common.utility.j;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class b_2 implements com.bytedance.push.d.l {
    /** The channel type of the SDK's own push connection, the one channel this stand-in registers. */
    public static final int SELF_PUSH = 0;
    private static final b_2 INSTANCE = new b_2();
    private volatile c_2 client;
    private volatile String token;

    public static b_2 a() {
        return INSTANCE;
    }

    @Override
    public synchronized void a(c_2 pushClient) {
        if (client != null) {
            return;
        }
        client = pushClient;
        Context context = pushClient.application;
        IntentFilter filter = new IntentFilter(context.getPackageName() + ".push.CLICK");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                try {
                    PushBody body = new PushBody(new JSONObject(intent.getStringExtra("body")));
                    if (client.clickHandler != null) {
                        client.clickHandler.a(c, intent.getIntExtra("from", 0), body);
                    }
                } catch (JSONException ignored) {
                    // the SDK wrote this body itself
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void a(Map<String, String> commonParams, boolean force) {
        c_2 c = client;
        if (c == null) {
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> {
            String newToken = null;
            try {
                JSONObject body = new JSONObject(commonParams == null ? new HashMap<>() : commonParams);
                j network = j.a();
                if (network != null) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    String answer = network.a(c.host + "/cloudpush/update_sender/",
                            body.toString().getBytes(StandardCharsets.UTF_8), headers, new j.a_2());
                    newToken = new JSONObject(answer).optString("token", null);
                }
            } catch (Exception e) {
                newToken = null;
            }
            token = newToken;
            if (c.listener != null) {
                c.listener.a(newToken != null, SELF_PUSH);
            }
        });
    }

    /** The token of the last registration, null before one succeeds. */
    public String b() {
        return token;
    }

    /** A message arrived on channel from. */
    public void a(Context context, int from, JSONObject message) {
        c_2 c = client;
        if (c == null || c.messageHandler == null) {
            return;
        }
        PushBody body = new PushBody(message);
        if (body.y == 1) {
            c.messageHandler.a(context, from, body);
        }
        Notification notification = c.messageHandler.a(context, from, body, null);
        if (notification != null) {
            Intent click = new Intent(context.getPackageName() + ".push.CLICK").setPackage(context.getPackageName())
                    .putExtra("body", body.a()).putExtra("from", from);
            notification.contentIntent = PendingIntent.getBroadcast(context, (int) body.id, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify("push", (int) body.id, notification);
        }
    }
}
