package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.Context;
import android.content.Intent;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

public class ServiceAnrCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        // AnrService sleeps in onStartCommand, on the main thread, past the service timeout.
        context.startService(new Intent(context, AnrService.class));
    }
}
