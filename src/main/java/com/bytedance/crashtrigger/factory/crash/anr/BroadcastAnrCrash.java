package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.Context;
import android.content.Intent;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

public class BroadcastAnrCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        // ANRBroader sleeps in onReceive, on the main thread, past the broadcast timeout.
        context.sendBroadcast(new Intent(context, ANRBroader.class));
    }
}
