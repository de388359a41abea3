// Stand-in for the push SDK's message receiver service: a start intent carrying "message" (the
// message JSON) and "from" (the channel) is handed to the push core.
package com.ss.android.newmedia.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiverService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent == null ? null : intent.getStringExtra("message");
        if (message != null) {
            try {
                com.bytedance.push.b_2.a().a(this, intent.getIntExtra("from", 2), new JSONObject(message));
            } catch (JSONException e) {
                com.ss.android.common.c.b_2.d("bad push message: " + e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
