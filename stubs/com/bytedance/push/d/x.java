// Stand-in for the push SDK's text fallback, which the app implements.
package com.bytedance.push.d;

import android.content.Context;

public interface x {
    String a(Context context, String text);
}
