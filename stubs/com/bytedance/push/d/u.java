// Stand-in for the push SDK's message handler, which the app implements: a(ctx, from, body)
// takes a pass-through message, a(ctx, from, body, icon) builds its notification (null: none),
// b() handles a message the SDK would drop.
package com.bytedance.push.d;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.bytedance.push.PushBody;

public interface u {
    boolean a(Context context, int from, PushBody body);

    Notification a(Context context, int from, PushBody body, Bitmap smallIcon);

    boolean b(Context context, int from, PushBody body);
}
