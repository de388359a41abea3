// Stands in for the crash tool library's crash base type: one crash the trigger dialog can set off.
package com.bytedance.crashtrigger.factory.crash;

import android.content.Context;

public abstract class BaseCrash {
    public abstract void trigger(Context context);
}
